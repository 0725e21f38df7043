/*
 * Drives one on-screen popup at a time and holds shared lookup tables and UI state for the game's
 * menus. A show method fills three shared fields (options, slots with a single TextBox, and
 * layout) and sets menuDirection to the popup kind. handleInput then advances that kind by one
 * step and draw paints it, both reading the same layout slots, whose meaning differs from kind to
 * kind. updateAndDraw runs input before drawing, so a popup closed by hide inside handleInput is
 * not painted in that frame. hide sets menuDirection to -1, which makes both switches do nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class GameState {
    public static String[] options = null;
    public static TextBox[] slots = null;
    public static short[] layout = null;
    /**
     * Selects the active popup kind: -1 none, 0 timed message, 1 set by showIconPanel and
     * showLabeledPanel, 2 the hint bar, 3 set by showPanel and showTitledPanel, 4 the menu.
     */
    public static byte menuDirection = -1;
    /**
     * Two rows of ids, 20 and 26 entries long.
     */
    public static final short[][] idTable = {
            {6011, 6012, 6013, 6014, 6015, 6016, 6017, 6018, 6019, 6000, 6001, 6002, 6003, 6004, 6005, 6006, 6007, 6008, 6009, 6010},
            {1001, 2001, 3001, 4001, 5001, 1012, 1009, 1011, 1010, 1013, 1014, 2009, 2011, 2013, 2010, 2012, 2014, 3009, 3011, 3010, 4009, 4011, 4010, 5009, 5010, 5011}
    };
    /**
     * Same row lengths as idTable, 20 and 26, with every entry starting at -1; resetFlags restores
     * that state.
     */
    public static byte[][] flags = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    /**
     * Left edge of a 176 by 204 area centered on the screen; on a 240-wide screen this is (240 -
     * 176) >> 1 = 32, and it goes negative on screens narrower than 176.
     */
    public static final int panelX = (ScreenConfig.screenWidth - 176) >> 1;
    public static final int panelY = (ScreenConfig.screenHeight - 204) >> 1;
    private static ScrollBar leftList = new ScrollBar();
    private static ScrollBar itemIcons = new ScrollBar();
    private static int scrollOffset = 0;
    private static boolean redrawPending = false;
    private static boolean confirmPending = false;
    private static boolean confirmPending2 = false;
    private static boolean confirmFlag = false;
    private static int[] pendingStats = new int[3];
    private static int[] pendingSkills = new int[15];
    public static int pageIndex = 0;
    public static boolean digitSpacingEnabled = false;
    private static int focusedItem = 0, selectedIndex = -1, selectedTab = -1, cursorIndex = -1, bottomBound = -1;
    private static int anchor;
    private static boolean busy = false;
    public static int activeMode = 0;
    public static boolean confirmed = false;
    public static int chosenIndex = -1;
    public static int hoverTab = -1;
    public final static short[] tabIcons = new short[]{
            0, 1, 7, 8, 9, 12
    };
    public static final short[] classIds = new short[]{3, 4, 5, 6};
    public static final short[] arrowIconIds = new short[]{42, 43};
    public static final short[] buttonIcons = new short[]{10, 11};
    public final static String[][] categoryNames = new String[][]{
            {"\u0110\u1ed3ng", "Thau", "Gang", "Wrought s\u1eaft", "Th\u00e9p kh\u00f4ng g\u1ec9", "Bin Rail", "L\u1ea1nh s\u1eaft", "Xu\u00e2n Tie", "Siderite"},
            {"C\u00e2y gai", "C\u00e2y \u0111ay", "V\u1ea3i th\u00f4", "Canvas", "B\u00f4ng", "Silk", "Golden t\u1eb1m", "Ice t\u1eb1m", "Antheraea"},
            {"\u00c1nh s\u00e1ng da", "Trong da", "Double da", "B\u00eca c\u1ee9ng", "Con l\u01a1\u0323n", "Fox", "Gi\u00f4\u0341ng ch\u00f4\u0340n nho\u0309 con", "Leopard da", "Tiger"},
            {"Sa tha\u0323ch", "Granite", "D\u1ee5", "Khoa\u0341ng ch\u00e2\u0341t huy\u0340nh tha\u0323ch", "Ng\u1ecdc \u0111en", "Xa phia", "C\u00e2\u0309m tha\u0323ch", "White", "C\u00e2\u0309m tha\u0323ch"}};
    /**
     * Four labels, one for each row of categoryNames; each of those rows holds nine names.
     */
    public final static String[] menuLabels = {"Metal", "V\u1ea3i", "Da", "Qu\u1eb7ng"};

    public static int arrowOffset = 0;
    public static int menuRow;
    public static int menuColumn;
    private static int scrollStart;
    private static int scrollEnd;
    private static boolean firstDraw = true;
    public static int tabIndex = 0;
    public static byte[][] itemSlots = new byte[10][2];
    /**
     * Item index for each of the 12 cells on the two grid pages, -1 where a cell holds no item;
     * across both pages the indices 0 to 14 each appear exactly once.
     */
    public static int[][] gridItemIndex = new int[][]{{-1, 0, 1, 3, 2, -1, 5, 4, 6, -1, -1, 7}, {-1, 8, -1, 10, 9, -1, -1, -1, 11, 14, 12, 13}};
    /**
     * Parallel to gridItemIndex: -1 falls on exactly the same cells, the others hold 0 or 1, and
     * those same -1 cells have empty lists in gridNeighbors.
     */
    public static byte[][] gridItemKinds = new byte[][]{{-1, 0, 1, 0, 0, -1, 0, 0, 1, -1, -1, 1}, {-1, 1, -1, 0, 1, -1, -1, -1, 1, 0, 1, 1}};
    // Neighbouring cells of each grid cell in four directions, -1 where there is none
    public static byte[][][] gridNeighbors = new byte[][][]{{new byte[0], {-1, 4, -1, 2}, {-1, 8, 1, -1}, {-1, 6, -1, 4}, {1, 7, 3, -1}, new byte[0],
            {3, -1, -1, 7}, {4, -1, 6, 8}, {2, 11, 7, -1}, new byte[0], new byte[0], {8, -1, -1, -1}},
            {new byte[0], {-1, 4, -1, -1}, new byte[0], {-1, 9, -1, 4}, {1, 10, 3, -1}, new byte[0], new byte[0],
            new byte[0], {-1, 11, -1, -1}, {3, -1, -1, 10}, {4, -1, 9, 11}, {8, -1, 10, -1}}};
    /**
     * Picks the first index into the grid tables, which have two rows, so it must stay 0 or 1.
     */
    public static byte gridPage = 0;
    // Pairs of x/y offsets for the eight directions around a point
    public static byte[] directionOffsets = new byte[]{1, -1, 1, 0, 1, 1, 0, 1, -1, 1, -1, 0, -1, -1, 0, -1};
    public static String promptText;
    private static String[] completionLabels = new String[]{"Ho\u00e0n th\u00e0nh", "Ch\u01b0a xong"};

    static {
        short[] extraIconIds = {40, 41};
        byte[] cornerKeys = {1, 3, 7, 9};
    }

    /**
     * Sets up kind 0: one TextBox centered on screen, with layout holding x, y and a frame
     * countdown. The shift binds after the subtraction, so x is (240 - 100) >> 1 = 70 for a
     * 240-wide screen and 100-wide text. handleInput decrements layout[2] once per call and closes
     * the popup when it drops below 0, so a timeout of 30 closes on the 31st call and 0 closes on
     * the first, unless the confirm key closes it sooner.
     */
    public static void showMessage(String text, int timeout) {
        menuDirection = 0;
        slots = new TextBox[1];
        slots[0] = new TextBox(1, ScreenConfig.screenWidth - 10, 50, -1, -16777216, -16774617, 3);
        slots[0].setText(text);
        layout = new short[]{(short) (ScreenConfig.screenWidth - slots[0].textWidth >> 1), (short) (ScreenConfig.screenHeight - slots[0].viewHeight >> 1), (short) timeout};
    }

    /**
     * Sets up kind 3 centered from the box's measured text size; x and y go to the TextBox
     * constructor, not to the position. Passing visible as false turns scrolling off on the box,
     * and the color is OR-ed with 0xFF000000 so its top byte is always set.
     */
    public static void showPanel(String text, int x, int y, int color, boolean visible) {
        menuDirection = 3;
        slots = new TextBox[1];
        slots[0] = new TextBox(0, x, y, color | 0xFF000000, -16777216, 14406321, 2);
        slots[0].setText(text);
        if (!visible) {
            slots[0].scrollable = false;
        }
        layout = new short[]{(short) ((ScreenConfig.screenWidth - slots[0].textWidth) >> 1), (short) ((ScreenConfig.screenHeight - slots[0].viewHeight) >> 1)};
    }

    /**
     * Sets up kind 1 at the position given by layoutX and layoutY, with the title kept in
     * options[0] and the substitute stored on the box before its text is set.
     */
    private static void showIconPanel(String title, String subtitle, String substitute, int layoutX, int layoutY, int x, int y, int color, boolean visible) {
        menuDirection = 1;
        options = new String[]{title};
        slots = new TextBox[1];
        slots[0] = new TextBox(2, x, y, color | 0xFF000000, -16777216, 14406321, 0);
        slots[0].substitute = substitute;
        slots[0].setText(subtitle);
        if (!visible) {
            slots[0].scrollable = false;
        }
        layout = new short[]{(short) layoutX, (short) layoutY};
    }

    /**
     * Kind 3 again, but positioned as given rather than centered, with the title placed ahead of
     * the body in one text: it is wrapped in the backtick sequences shown and followed by a
     * newline.
     */
    public static void showTitledPanel(String title, String text, int layoutX, int layoutY, int x, int y, int color, boolean visible) {
        menuDirection = 3;
        slots = new TextBox[1];
        slots[0] = new TextBox(0, x, y, color | 0xFF000000, -16777216, 0, 2);
        slots[0].setText(new StringBuffer().append("`sH").append(title).append("`d\n").append(text).toString());
        if (!visible) {
            slots[0].scrollable = false;
        }
        layout = new short[]{(short) layoutX, (short) layoutY};
    }

    /**
     * Same as showIconPanel without a substitute value: kind 1, title in options[0], position
     * taken as given.
     */
    private static void showLabeledPanel(String title, String text, int layoutX, int layoutY, int x, int y, int color, boolean visible) {
        menuDirection = 1;
        options = new String[]{title};
        slots = new TextBox[1];
        slots[0] = new TextBox(2, x, y, color | 0xFF000000, -16777216, 14406321, 0);
        slots[0].setText(text);
        if (!visible) {
            slots[0].scrollable = false;
        }
        layout = new short[]{(short) layoutX, (short) layoutY};
    }

    /**
     * Builds kind 2, a full-width bar along the bottom edge. With a font height of 12, the row
     * height is 16, the text area 2 * 12 + 4 = 28 and the panel 44 high, so on a 320-high screen
     * the panel starts at y 276 and the text at 284. The box is 14 narrower than the screen,
     * matching the 7-pixel inset in layout[0]. The local panelY hides the static field of that
     * name inside this method.
     */
    public static void showHint(String title, String text, int delay) {
        menuDirection = 2;
        options = new String[]{title};
        slots = new TextBox[1];
        int rowHeight = GfxUtil.fontHeight + 4;
        int textY;
        int panelHeight = (textY = GfxUtil.fontHeight * 2 + 4) + 16;
        int panelWidth = ScreenConfig.screenWidth - 0;
        int panelY = ScreenConfig.screenHeight - panelHeight;
        slots[0] = new TextBox(1, panelWidth - 14, textY, 16777215, -16777216, -16774617, 2, 4);
        slots[0].setText(text);
        slots[0].setHighlight(1);
        // Layout order: text x, text y, panel x, panel y, panel width, panel height, the delay
        // argument (used by drawHint as an icon value), row height (the title tab's height).
        layout = new short[]{7, (short) (panelY + 8), 0, (short) panelY, (short) panelWidth, (short) panelHeight, (short) delay, (short) rowHeight};
    }

    /**
     * Builds kind 4, a vertical list centered on screen. layout[0] starts as x but is then used as
     * the selected item index; layout[3] is the widest item plus 4; layout[1] and layout[2] place
     * the title; layout[4] and layout[5] place the first item. A null title gives an empty box
     * whose height is left out of the vertical sums.
     */
    public static void showMenu(String title, String[] items, int x, int y) {
        menuDirection = 4;
        layout = new short[6];
        layout[3] = 0;
        options = items;
        for (int i = 0; i < options.length; i++) {
            int width = GfxUtil.textWidth(options[i]);
            if (layout[3] < width + 4)
                layout[3] = (short) (width + 4);
        }
        slots = new TextBox[1];
        // The title box is four fifths of the screen wide, for example (240 << 2) / 5 = 192.
        slots[0] = new TextBox(0, (ScreenConfig.screenWidth << 2) / 5, 0, -2394368, -16777216, -16777216, 5);
        if (title != null)
            slots[0].setText(new StringBuffer().append(title).append("\n").toString());
        else
            slots[0].setText("");
        final int n = 0;
        layout[0] = (short) x;
        layout[1] = (short) (n + (ScreenConfig.screenWidth - slots[0].textWidth >> 1));
        // Centers one extra font height, plus the title, plus one row per item: with screen height
        // 320, font height 12, no title and 3 items, this gives (320 - 12 - 36) >> 1 = 136.
        layout[2] = (short) (n + (ScreenConfig.screenHeight - GfxUtil.fontHeight - (((title != null) ? slots[0].viewHeight : 0) + options.length * GfxUtil.fontHeight) >> 1));
        layout[4] = (short) (n + (ScreenConfig.screenWidth - layout[3] >> 1));
        // Items start right below the title, or at the title's position when there is none.
        layout[5] = (short) (layout[2] + ((title != null) ? slots[0].viewHeight : 0));
    }

    /**
     * Returns to the no-popup state; every case in handleInput and draw is skipped while
     * menuDirection is -1.
     */
    public static void hide() {
        GameState.menuDirection = -1;
        GameState.options = null;
        GameState.slots = null;
        GameState.layout = null;
    }

    public static void updateAndDraw(Graphics graphics) {
        handleInput();
        draw(graphics);
    }

    /**
     * Returns the menu's selection index as it was before this call's key handling, or -1 for
     * every other kind and when nothing is shown. Each branch breaks, so at most one key action is
     * taken per call, checked in the order up, down, confirm, cancel.
     */
    public static short handleInput() {
        short result = -1;
        switch (GameState.menuDirection) {
            case 0:
                GameState.layout[2]--;
                // Stays open only while the countdown is 0 or more and the key is not pressed;
                // either condition alone closes it.
                if (!GameCanvas.wasKeyPressed(65568) && GameState.layout[2] >= 0) {
                    break;
                }
                GameCanvas.clearKeys();
                GameCanvas.hasFlagB = false;
                GameCanvas.hasFlagC = false;
                GameState.hide();
                break;
            case 1:
                GameState.slots[0].updateScroll();
                break;
            case 2:
                // Kind 2 closes only once updateScroll reports true. hide runs before the
                // pending-view checks, so fields the view openers set afterwards are not wiped by
                // it.
                if (GameState.slots[0].updateScroll()) {
                    GameCanvas.clearKeys();
                    GameState.hide();
                    // For these two level values, B and C are cleared and each pending flag D, E
                    // and F is consumed in that order, so more than one view opener can run in a
                    // single call; for any other level only B is cleared.
                    if (GameCanvas.currentLevelIndex == -300 || GameCanvas.currentLevelIndex == -101) {
                        GameCanvas.hasFlagB = false;
                        GameCanvas.hasFlagC = false;
                        if (GameCanvas.hasFlagD) {
                            GameCanvas.hasFlagD = false;
                            openMainView();
                        }
                        if (GameCanvas.hasFlagE) {
                            GameCanvas.hasFlagE = false;
                            openAltView();
                        }
                        if (GameCanvas.hasFlagF) {
                            GameCanvas.hasFlagF = false;
                            openSubView();
                        }
                        break;
                    }
                    GameCanvas.hasFlagB = false;
                    break;
                }
                break;
            case 3:
                GameState.slots[0].updateScroll();
                break;
            case 4:
                // Read before the up and down keys move the index, so after a move the returned
                // value lags the highlighted row by one call.
                result = (short) GameState.layout[0];
                if (GameCanvas.wasKeyPressed(16388)) {
                    GameState.layout[0]--;
                    // Moving up from the first item wraps to the last, and the next branch wraps
                    // moving down from the last item to the first.
                    if (GameState.layout[0] < 0) {
                        GameState.layout[0] = (short) (GameState.options.length - 1);
                    }
                    break;
                }
                if (GameCanvas.wasKeyPressed(33024)) {
                    GameState.layout[0]++;
                    if (GameState.layout[0] >= GameState.options.length) {
                        GameState.layout[0] = 0;
                    }
                    break;
                }
                // Either of these keys confirms: the index goes to ShopScreen.selectItem and the
                // menu closes.
                if (GameCanvas.wasKeyPressed(65568) || GameCanvas.wasKeyPressed(131072)) {
                    GameCanvas.clearKeys();
                    ShopScreen.selectItem(GameState.layout[0]);
                    GameState.hide();
                    break;
                }
                // This key closes without selecting anything, setting firstRun and calling
                // ShopScreen.stopRedraw instead.
                if (GameCanvas.wasKeyPressed(262144)) {
                    GameCanvas.firstRun = true;
                    ShopScreen.stopRedraw();
                    GameState.hide();
                    break;
                }
        }
        return result;
    }


    /**
     * Paints the active popup from the layout written by its show method; it changes no state, so
     * it may run any number of times between input steps.
     */
    public static void draw(Graphics graphics) {
        switch (GameState.menuDirection) {
            case 0:
                // Kind 0 gets a filled backdrop reaching 3 pixels beyond the text on every side
                // before the text is painted over it.
                drawButton(graphics, GameState.layout[0] - 3, GameState.layout[1] - 3, GameState.slots[0].textWidth + 6, GameState.slots[0].viewHeight + 6, 2599);
                GameState.slots[0].paint(graphics, GameState.layout[0], GameState.layout[1]);
                break;
            case 1:
            case 3:
                GameState.slots[0].paint(graphics, GameState.layout[0], GameState.layout[1]);
                break;
            case 2:
                drawHint(graphics);
                break;
            case 4:
                // Title at layout[1], layout[2]; row i sits fontHeight * i below layout[5], and
                // the selected row gets a filled highlight and a different text color.
                GameState.slots[0].paint(graphics, GameState.layout[1], GameState.layout[2]);
                for (int i = 0; i < GameState.options.length; i++) {
                    final short n = GameState.layout[4];
                    final int n2 = GameState.layout[5] + GfxUtil.fontHeight * i;
                    if (i == GameState.layout[0]) {
                        GfxUtil.fillRectColor(graphics, n, n2, GameState.layout[3], GfxUtil.fontHeight, -2563282);
                    }
                    GfxUtil.drawAlignedString(graphics, GameState.options[i], (i == GameState.layout[0]) ? -16777216 : -1, -16777216, n, n2, GameState.layout[3], GfxUtil.fontHeight, 0, 3);
                }
                break;
        }
    }

    /**
     * Draws the optional title tab, then the bar's border and text. The tab is textW + 10 wide and
     * ends at the bar's right edge: with a 240-wide bar and a 40-wide title, boxX is 0 + 240 - 40
     * - 10 = 190. Its bottom is one pixel above the bar at layout[3] - 1, and its top is rowHeight
     * + 6 above that.
     */
    private static void drawHint(Graphics graphics) {
        int borderColor = -16774617;
        if (GameState.options[0] != null) {
            // Sprite2.setFullClip runs first, since the tab is drawn outside the bar's own
            // rectangle.
            Sprite2.setFullClip(graphics);
            int textW = GfxUtil.textWidth(GameState.options[0]);
            int boxX = GameState.layout[2] + GameState.layout[4] - textW - 10;
            int baseY;
            int boxY = (baseY = GameState.layout[3] - 1) - GameState.layout[7] - 6;
            graphics.setColor(2599);
            graphics.fillRect(boxX + 3, boxY + 3, textW + 4, GameState.layout[7]);
            drawThinBox(graphics, boxX + 1, boxY + 1, textW + 10 - 2, GameState.layout[7] + 6 - 2, 3944485);
            drawThinBox(graphics, boxX + 2, boxY + 2, textW + 10 - 4, GameState.layout[7] + 6 - 4, 14076091);
            graphics.setColor(16777215);
            graphics.setFont(GameCanvas.menuFont);
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so y is the text's bottom edge; with
            // row height 16 and font height 12 it sits (20 - 12) / 2 = 4 pixels above baseY.
            graphics.drawString(GameState.options[0], boxX + 5, baseY - (GameState.layout[7] + 4 - GfxUtil.fontHeight) / 2, 36);
            // layout[6], the delay argument of showHint, is forwarded as the icon value together
            // with the panel's top edge.
            drawIcon(graphics, GameState.layout[6], 0, GameState.layout[3]);
        }
        // Border and text are drawn whether or not there is a title.
        drawFramedBorder(graphics, GameState.layout[2], GameState.layout[3], GameState.layout[4], GameState.layout[5], borderColor);
        GameState.slots[0].paint(graphics, GameState.layout[0], GameState.layout[1]);
    }

    public static final String[] menuLabels2 = new String[]{"C\u1eeda h\u00e0ng", "B\u1ea3o qu\u1ea3n", "\u00c2m nh\u1ea1c", "Thu h\u1ed3i"};

    /**
     * Draws nothing when x is below 0; otherwise x goes to drawHudIcon with y next, w + 4 after
     * it, and anchor 36.
     */
    private static void drawIcon(Graphics graphics, int x, int y, int w) {
        if (x > -1) {
            GameCanvas.drawHudIcon(graphics, x, y, w + 4, 0, 36);
        }
    }

    private static void drawBar(Graphics graphics, int x, int y, int w) {
        GameCanvas.drawHudIcon(graphics, 0, x, y, 0, w);
    }

    /**
     * Puts every entry of both flags rows back to -1, the value they hold when the class loads.
     */
    public static void resetFlags() {
        for (int i = 0; i < GameState.flags.length; i++) {
            for (int j = 0; j < GameState.flags[i].length; j++) {
                GameState.flags[i][j] = -1;
            }
        }
    }

    /**
     * Maps an effect kind to its display name. Several kinds share a name (1 and 18; 6, 14 and 17;
     * 24, 26 and 28, among others), and any kind not listed returns null, so callers must handle
     * null.
     */
    private static String effectName(int kind) {
        String name;
        switch (kind) {
            case 1:
            case 18:
                name = "T\u1ea5n c\u00f4ng";
                break;
            case 2:
            case 19:
                name = "Qu\u1ed1c ph\u00f2ng";
                break;
            case 3:
                name = "S\u1ee9c m\u1ea1nh th\u1ec3 ch\u1ea5t";
                break;
            case 4:
                name = "Force";
                break;
            case 5:
                name = "Agile";
                break;
            case 6:
            case 14:
            case 17:
                name = "Cu\u1ed9c s\u1ed1ng";
                break;
            case 12:
                name = "L\u01b0\u1ee3t";
                break;
            case 9:
                name = "Crit l\u1ef1c";
                break;
            case 11:
                name = "Tra\u0341nh";
                break;
            case 8:
                name = "Crit";
                break;
            case 41:
                name = "\u0110\u00f4\u0340 trang \u0111i\u00ea\u0309m";
                break;
            case 10:
                name = "Ma ca\u0340 r\u00f4\u0340ng";
                break;
            case 13:
                name = "Versus";
                break;
            case 30:
                name = "Lucky";
                break;
            case 20:
                name = "Ng\u1ed9 \u0111\u1ed9c";
                break;
            case 26:
            case 28:
                name = "Kh\u00f4i ph\u1ee5c l\u1ea1i cu\u1ed9c s\u1ed1ng";
                break;
            case 24:
                name = "Kh\u00f4i ph\u1ee5c l\u1ea1i cu\u1ed9c s\u1ed1ng";
                break;
            case 21:
                name = "Cho\u00e1ng v\u00e1ng";
                break;
            case 27:
            case 29:
                name = "Kh\u00f4i ph\u1ee5c l\u1ea1i vindictiveness";
                break;
            case 25:
                name = "Kh\u00f4i ph\u1ee5c l\u1ea1i vindictiveness";
                break;
            case 22:
                name = "Gi\u1ea3m t\u00e1c h\u1ea1i";
                break;
            case 15:
                name = "N\u0103ng l\u01b0\u1ee3ng ph\u1ee5c h\u1ed3i";
                break;
            case 23:
                name = "Duy tr\u00ec thi\u1ec7t h\u1ea1i";
                break;
            case 16:
                name = "Kinh nghi\u00ea\u0323m";
                break;
            default:
                name = null;
                break;
        }
        return name;
    }

    /**
     * Adds a percent sign for the listed kinds and prints the plain number for all others; kind 8
     * with value 15 gives "15%", kind 3 with value 15 gives "15".
     */
    private static String formatValue(int kind, int value) {
        switch (kind) {
            case 8:
            case 11:
            case 12:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 26:
            case 27:
            case 28:
            case 29:
                return new StringBuffer().append(value).append("%").toString();
            default:
                return new StringBuffer().append("").append(value).toString();
        }
    }


    /**
     * Moves the top down by 8 and shrinks the height by 8, leaving the bottom edge in place: y 10
     * and height 100 become y 18 and height 92. That area is then clipped and filled, and four
     * outlines are drawn, each one pixel further in.
     */
    private static void drawPanelFrame(Graphics graphics, int x, int y, int w, int h) {
        y += 8;
        h -= 8;
        Sprite2.setClip(graphics, x, y, w, h);
        GfxUtil.fillRectColor(graphics, x + 1, y + 1, w - 2, h - 2, -11971469);
        drawThinBox(graphics, x, y, w, h, 3944485);
        drawThinBox(graphics, x + 1, y + 1, w - 2, h - 2, 14076091);
        drawThinBox(graphics, x + 2, y + 2, w - 4, h - 4, 9203541);
        drawThinBox(graphics, x + 3, y + 3, w - 6, h - 6, 0);
    }

    /**
     * Shortcut for drawFramedBox with a fixed border color and fill color.
     */
    private static void drawDefaultPanel(Graphics graphics, int x, int y, int w, int h) {
        drawFramedBox(graphics, x, y, w, h, 1052688, 2599);
    }

    /**
     * Clips to the box, fills everything inside its one-pixel border with the fill color (top byte
     * forced on), then draws the border on top.
     */
    public static void drawFramedBox(Graphics graphics, int x, int y, int w, int h, int borderColor, int fillColor) {
        Sprite2.setClip(graphics, x, y, w, h);
        GfxUtil.fillRectColor(graphics, x + 1, y + 1, w - 2, h - 2, fillColor | 0xFF000000);
        drawThinBox(graphics, x, y, w, h, borderColor);
    }

    public static String statusText;
    public static byte selectedMenu = 0;
    private static short lineSpacing = 10;
    public static short[] costs;
    public static int itemCount2 = 1;
    public static int mapCount = 1;
    public static int pageSize;
    public static boolean canConfirm = false;
    public static boolean cancelable = false;
    public static boolean showDetails = false;
    public static boolean isReadOnly = false;
    public static int frameCounter = 0;

    /**
     * Rows differ in length, so code indexing a row must check that row's own length.
     */
    public static short[][] iconGrid = {{0, 1, 2, 3, 4, 1000, 1001, 1002, 2000, 2001, 2002, 3000, 3001, 3002, 4000, 4001, 4002, 5000, 5001, 5002, 6011, 6012, 6013}, {0, 1, 2, 3, 4, 1002, 1003, 1004, 2002, 2003, 2004, 3002, 3003, 3004, 4002, 4003, 4004, 5002, 5003, 5004, 6011, 6012, 6013}, {0, 1, 2, 3, 4, 1004, 1005, 1006, 2004, 2005, 2006, 3004, 3005, 3006, 4004, 4005, 4006, 5004, 5005, 5006, 6011, 6012, 6013}, {0, 1, 2, 3, 4, 1006, 1007, 1008, 2006, 2007, 2008, 3006, 3007, 3008, 4006, 4007, 4008, 5006, 5007, 5008, 6011, 6012, 6013}, {5, 6, 7, 8, 14, 15, 16, 17, 23, 24, 25, 26, 32, 33, 34, 35, 6000, 6001, 6002, 6003, 6004, 6007}, {9, 10, 11, 12, 13, 18, 19, 20, 21, 22, 27, 28, 29, 30, 31, 36, 37, 38, 39, 40, 6000, 6001, 6002, 6003, 6004, 6007}, {6014, 6015, 6016, 6017, 6006, 6007, 6008, 6009
    }};
    public static int damage, defense;
    public static int lastRow;
    public static int infoMode;
    public static StringBuffer textBuffer = new StringBuffer();
    /**
     * Each entry pairs a display name with a number stored as text, which callers must parse
     * before using it as a number.
     */
    public final static String[][] regionEntries = new String[][]{{"C\u00e1c l\u0129nh v\u1ef1c m\u1edbi", "0"}, {"Bowang", "3"}, {"M\u1ed9t n\u00fai", "0"}, {"Di\u1ec7n t\u00edch Yamashita", "2"}, {"Th\u1ee9 hai huy\u1ec7n Yamashita", "3"}, {"Mountain", "3"}, {"Cave s\u00e0n", "3"},
            {"T\u1ea7ng th\u1ee9 hai c\u1ee7a hang \u0111\u1ed9ng", "4"}, {"Ba hang \u0111\u1ed9ng", "7"}, {"V\u00f9ng ngo\u1ea1i \u00f4", "6"}, {"\u0110\u01b0\u01a1ng D\u01b0\u01a1ng", "7"}, {"Nagasaka", "8"}, {"Hanjin Di\u1ec7n t\u00edch", "10"}, {"Hanjin Th\u1ee9 hai huy\u1ec7n", "12"}, {"Giang", "0"}, {"Giam", "15"},
            {"Sanjiangkou m\u1ed9t khu v\u1ef1c", "15"}, {"Th\u1ee9 hai huy\u1ec7n Sanjiangkou", "18"}, {"Fankou", "20"}, {"Chaishang", "0"}, {"B\u1ea3y \u0111\u01a1n v\u1ecb", "0"}, {"Tr\u1ea1i qu\u00e2n s\u1ef1", "22"}, {"S\u00f4ng D\u01b0\u01a1ng T\u1eed", "24"}, {"Qu\u1eadn D\u01b0\u01a1ng T\u1eed s\u00f4ng th\u1ee9 hai", "25"},
            {"Red Cliff Di\u1ec7n t\u00edch", "28"}, {"X\u00edch B\u00edch II Qu\u1eadn", "29"}, {"Tra\u0323i", "30"}, {"Di\u1ec7n t\u00edch Wulin", "32"}, {"Th\u1ee9 hai huy\u1ec7n Wulin", "33"},
            {"Hoa Dung", "35"}, {"Riverside", "0"}, {"B\u00ean ngo\u00e0i", "0"}, {"Qu\u00ea h\u01b0\u01a1ng", "0"}, {"Countryside", "0"},
            {"M\u1edf r\u1ed9ng 4", "0"}, {"Gia h\u1ea1n 5", "0"}, {"Gia h\u1ea1n 6", "0"}, {"Gia h\u1ea1n 7", "0"}, {"Extension 8", "0"}, {"Extension 9", "0"}};

}
