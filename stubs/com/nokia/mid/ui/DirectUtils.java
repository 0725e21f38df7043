// Stand-in for Nokia's com.nokia.mid.ui.DirectUtils (the phone's UI extension, served by no
// registry): only the member the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
