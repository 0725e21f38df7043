/**
 * Screen size and viewport. The engine sets them from its canvas before any class that reads
 * them in a static initialiser is loaded. viewX and viewY are the viewport's place on screen.
 */
public class ScreenConfig {
    public static int screenWidth;
    public static int screenHeight;
    public static int viewY;
    public static int viewX;
    public static int clipWidth;
    public static int clipHeight;
    public static int centerX;
    public static int centerY;
    public static int tileWidth;
}
