/**
 * Screen size and viewport. The engine sets them from its canvas before any class that reads
 * them in a static initialiser is loaded. offsetY is the viewport's screen x and offsetX its
 * screen y: the files add offsetY to x and offsetX to y.
 */
public class ScreenConfig {
    public static int screenWidth;
    public static int screenHeight;
    public static int offsetX;
    public static int offsetY;
    public static int clipWidth;
    public static int clipHeight;
    public static int centerX;
    public static int centerY;
    public static int tileWidth;
}
