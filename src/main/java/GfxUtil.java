import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Text and fill helpers shared by the screens. */
public class GfxUtil {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight = font.getHeight();

    public static void setFontSize(int size) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        fontHeight = font.getHeight();
    }

    public static int textWidth(String s) {
        return font.stringWidth(s);
    }

    /** Fills with an ARGB colour: alpha 0 draws nothing, 0xFF is opaque, others blend. */
    public static void fillRectColor(Graphics g, int x, int y, int w, int h, int argb) {
        int alpha = argb >>> 24;
        if (alpha == 0 || w <= 0 || h <= 0) {
            return;
        }
        if (alpha == 0xFF) {
            g.setColor(argb);
            g.fillRect(x, y, w, h);
            return;
        }
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    /**
     * Draws s inside the box (x, y, w, h) at the Graphics anchor. style is a 3x3 mask (bit k is the
     * offset k % 3 - 1, k / 3 - 1) of where s is drawn first in backColor: 256 a shadow, 495 an outline.
     */
    public static void drawAlignedString(Graphics g, String s, int textColor, int backColor, int x, int y, int w, int h, int style, int anchor) {
        g.setFont(font);
        int tx = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            tx = x + (w >> 1) - (font.stringWidth(s) >> 1);
        } else if ((anchor & Graphics.RIGHT) != 0) {
            tx = x + w - font.stringWidth(s);
        }
        int ty = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            ty = y + ((h - font.getHeight()) >> 1);
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            ty = y + h - font.getHeight();
        }
        g.setColor(backColor);
        for (int k = 0; k < 9; k++) {
            if ((style & (1 << k)) != 0) {
                g.drawString(s, tx + k % 3 - 1, ty + k / 3 - 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(textColor);
        g.drawString(s, tx, ty, Graphics.TOP | Graphics.LEFT);
    }

    /** Rectangle outline of the given thickness. */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int thickness, int argb) {
        fillRectColor(g, x, y, w, thickness, argb);
        fillRectColor(g, x, y + h - thickness, w, thickness, argb);
        fillRectColor(g, x, y, thickness, h, argb);
        fillRectColor(g, x + w - thickness, y, thickness, h, argb);
    }

    /** cos and sin of whole degrees, times 100. */
    public static int cos(int degrees) {
        return (int) Math.floor(Math.cos(Math.toRadians(degrees)) * 100 + 0.5);
    }

    public static int sin(int degrees) {
        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 100 + 0.5);
    }
}
