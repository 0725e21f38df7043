/*
 * Drives one on-screen popup at a time and holds shared lookup tables and UI state for the game's
 * menus. A show method fills three shared fields (options, slots with a single TextLayout, and
 * layout) and sets popupKind to the popup kind. handleInput then advances that kind by one
 * step and draw paints it, both reading the same layout slots, whose meaning differs from kind to
 * kind. updateAndDraw runs input before drawing, so a popup closed by hide inside handleInput is
 * not painted in that frame. hide sets popupKind to -1, which makes both switches do nothing.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState {
    public static String[] options = null;
    public static TextLayout[] slots = null;
    public static short[] layout = null;
    /**
     * Selects the active popup kind: -1 none, 0 timed message, 1 set by showIconPanel and
     * showLabeledPanel, 2 the hint bar, 3 set by showPanel and showTitledPanel, 4 the menu.
     */
    public static byte popupKind = -1;
    /** The level of the current stage (its header unit), and whether the level has a header. */
    public static int stageLevel;
    public static boolean startFlag;
    /** The NPC or quest a script works on, the script's speaker, and the unit its effects use. */
    public static int pendingTarget;
    public static int dialogIndex;
    public static int heroSlot;
    /** Item rewards a script has shown, for the engine to put in the bag: {category, index, qty}. */
    public static java.util.Vector pendingRewards = new java.util.Vector();
    private static final String[] characterNames = {"Anh h\u00f9ng", "Tr\u01b0\u1edfng l\u00e0ng", "Th\u1ee3 r\u00e8n", "L\u00e3o nh\u00e2n"};

    /** The speaker of a script dialog. */
    public static String currentCharacter() {
        return characterNames[dialogIndex % characterNames.length];
    }

    /** The speaker's portrait. */
    public static int speakerPortrait() {
        return dialogIndex;
    }

    /** The skill an NPC or quest id teaches. */
    public static int skillIdOf(int id) {
        return id % SkillTable.skillNames.length;
    }

    /** Unlocks recipe page id (tab * 100 + row). */
    public static void unlockRecipe(int id) {
        Player2.ownedFlags[id / 100][id % 100] = 0;
    }
    /**
     * Two rows of ids, 20 and 26 entries long.
     */
    public static final short[][] recipeIds = {
            {6011, 6012, 6013, 6014, 6015, 6016, 6017, 6018, 6019, 6000, 6001, 6002, 6003, 6004, 6005, 6006, 6007, 6008, 6009, 6010},
            {1001, 2001, 3001, 4001, 5001, 1012, 1009, 1011, 1010, 1013, 1014, 2009, 2011, 2013, 2010, 2012, 2014, 3009, 3011, 3010, 4009, 4011, 4010, 5009, 5010, 5011}
    };
    /**
     * Same row lengths as recipeIds, 20 and 26, with every entry starting at -1; resetCraftCounts restores
     * that state.
     */
    public static byte[][] craftCounts = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    /**
     * Left edge of a 176 by 204 area centered on the screen; on a 240-wide screen this is (240 -
     * 176) >> 1 = 32, and it goes negative on screens narrower than 176.
     */
    public static final int panelX = (ScreenConfig.screenWidth - 176) >> 1;
    /**
     * Centres a 204-pixel-tall panel; a 320-tall screen gives (320 - 204) >> 1 = 58.
     */
    public static final int panelY = (ScreenConfig.screenHeight - 204) >> 1;
    /**
     * Both scroll bars are re-laid through setupScrollBar whenever the tab strip has focus, using
     * sizes that depend on the tab.
     * mainScrollBar is drawn with the item grid's row (selectedIndex / 7), and secondScrollBar with the raw
     * skill entry index.
     */
    private static ScrollBar mainScrollBar = new ScrollBar();
    private static ScrollBar secondScrollBar = new ScrollBar();
    /**
     * Index of the first list row drawn; row r is drawn (r - scrollOffset) * 20 pixels below the
     * list top.
     * First list row on screen. drawSelection subtracts it from selectedIndex to get the visible
     * row, which is 26 pixels tall.
     */
    private static int scrollOffset = 0;
    /**
     * One-shot flag: each draw routine that builds detail text clears it, so the text is rebuilt
     * only when something sets it again.
     * When set, the next drawItemInfo or drawRecipeInfo call rebuilds its text once and clears the
     * flag before building. Every other frame reuses the text already built.
     */
    private static boolean redrawPending = false;
    private static boolean shortcutPickerOpen = false;
    /**
     * Set by updatePendingFlag and updatePendingSkillFlag to true whenever any staged point is
     * above zero.
     */
    private static boolean choicePending = false;
    /**
     * Toggled by adjustPending when the selection is past the three stat rows. It decides whether
     * the apply methods commit or refund, and it is passed to the confirm dialog.
     * Which of the two dialog buttons is chosen; the horizontal keys flip it, and after an
     * enhancement it records whether it succeeded, which picks the side button frame in
     * `drawEnhanceResult`.
     */
    private static boolean confirmFlag = false;
    // Stat points staged during menu (slots 0-2), skill points (slots 0-14).
    private static int[] pendingStats = new int[3];
    /**
     * Indexed the same way as GameCanvas.player.skillLevels, because applyPendingSkills adds entry i to
     * skillLevels[i].
     * Per-skill counters indexed by the values stored in skillIds, so every skillIds entry must
     * lie in 0..14.
     */
    private static int[] pendingSkills = new int[15];
    public static int pageIndex = 0;
    public static boolean digitSpacingEnabled = false;
    /**
     * Index of the menu tab that drawTabStrip highlights and whose icon it shows in the header
     * button.
     * Picks how many list rows visibleRowCount reports, and through it how far scrollIntoView
     * scrolls.
     */
    private static int currentTab = 0;
    /**
     * Row index shared by the stat table (0-2, where any higher value toggles confirmFlag), the
     * skill tables and the item list.
     * -1 means no row or cell is selected. In the item grid it is a slot index with 7 slots per
     * row, so slot 15 is row 2, column 1.
     * -1 means no cell is chosen and focus sits on the tab header; otherwise an index into
     * cellMap[selectedTab] for the main keys or recipeIds[selectedTab] for the submenu keys.
     * -1 means no row has focus; the focus arrow and the detail text are then skipped.
     * Grid cursor, where -1 means nothing is selected; the arrow handlers keep it inside the seven
     * columns and `Player2.bagCapacity / 7` rows.
     */
    private static int selectedIndex = -1;
    /**
     * In the item tab, -2 focuses the five-slot equipment strip and -1 focuses the bag grid. Left
     * and right cycle it through -1..3 when no cell is selected.
     * -1 means no tab is chosen, and drawRecipeList then draws empty row frames only.
     * -1 with a selection means the grid is active, and 0 or more indexes menuLabels and
     * recipeIds. drawSelection also treats values below -1 apart from -1, and only those reach the
     * equip strip.
     */
    private static int selectedTab = -1;
    /**
     * Shared cursor: a row of the action list in mode 15 and a cell 0..7 of the slot grid in mode
     * 7, reset to 0 whenever either is entered.
     */
    private static int cursorIndex = -1;
    /**
     * Equipment slot under the cursor; left and right wrap it within 0..4.
     */
    private static int equipSlot = -1;
    /**
     * Slot index passed to getSlotItem. Grid cells use selectedIndex + 5, equip cells use equipSlot
     * directly, and -1 means there is no item to describe.
     */
    private static int infoSlot;
    /**
     * false means arrows move between tabs; true means input goes to the current tab's handler.
     */
    private static boolean busy = false;
    /**
     * Sub-state of the current tab. 0 is plain navigation, and the other codes are dialogs or
     * pickers handled below, such as 1 for an item picked up for a swap, 15 for the action list
     * and 9 for choosing a sell quantity.
     * Picks the overlay: 8, 12, 13 and 14 in drawSystemPage, 20 in drawCraftingPage, 9 and 10 in
     * drawShopPage; 0 draws none.
     * Modes 0 and 1 draw the sliding cursor, and mode 1 also marks chosenIndex. Modes above 1 draw
     * a fixed border instead. Modes 26, 27 and 29 also change the slot highlight in drawSlotFrame.
     */
    public static int activeMode = 0;
    /**
     * itemPicked and chosenIndex record an item picked up for swapping; chosenIndex is the bag slot
     * it came from.
     */
    public static boolean itemPicked = false;
    public static int chosenIndex = -1;
    /**
     * Bag slot that the action-list operations (equip, use, sell, discard, dismantle) act on. It
     * is copied from selectedIndex when the list opens.
     */
    public static int actionSlot = -1;
    public final static short[] tabIcons = new short[]{
            0, 1, 7, 8, 9, 12
    };
    public static final short[] categoryIcons = new short[]{3, 4, 5, 6};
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

    /**
     * Cycles through 0, 1 and 2 to make the skill-list arrows bounce.
     */
    public static int arrowOffset = 0;
    public static int menuRow;
    public static int menuColumn;
    private static int scrollStart;
    private static int scrollEnd;
    private static boolean firstDraw = true;
    public static int tabIndex = 0;
    // Each row holds an action entry; column 1 is the mode it switches to.
    /**
     * One row per popup entry: [label index, action]. Only the first actionCount rows are read.
     */
    public static byte[][] actionTable = new byte[10][2];
    /**
     * Item index for each of the 12 cells on the two grid pages, -1 where a cell holds no item;
     * across both pages the indices 0 to 14 each appear exactly once.
     * Both skillIds and activeSkillFlags are indexed [selectedTab][selectedIndex]. A activeSkillFlags value of 1
     * marks the entry as active in tryLearnSkill.
     */
    public static int[][] skillIds = new int[][]{{-1, 0, 1, 3, 2, -1, 5, 4, 6, -1, -1, 7}, {-1, 8, -1, 10, 9, -1, -1, -1, 11, 14, 12, 13}};
    /**
     * Parallel to skillIds: -1 falls on exactly the same cells, the others hold 0 or 1, and
     * those same -1 cells have empty lists in cellMap.
     */
    public static byte[][] activeSkillFlags = new byte[][]{{-1, 0, 1, 0, 0, -1, 0, 0, 1, -1, -1, 1}, {-1, 1, -1, 0, 1, -1, -1, -1, 1, 0, 1, 1}};
    // Neighbouring cells of each grid cell in four directions, -1 where there is none
    public static byte[][][] cellMap = new byte[][][]{{new byte[0], {-1, 4, -1, 2}, {-1, 8, 1, -1}, {-1, 6, -1, 4}, {1, 7, 3, -1}, new byte[0],
            {3, -1, -1, 7}, {4, -1, 6, 8}, {2, 11, 7, -1}, new byte[0], new byte[0], {8, -1, -1, -1}},
            {new byte[0], {-1, 4, -1, -1}, new byte[0], {-1, 9, -1, 4}, {1, 10, 3, -1}, new byte[0], new byte[0],
            new byte[0], {-1, 11, -1, -1}, {3, -1, -1, 10}, {4, -1, 9, 11}, {8, -1, 10, -1}}};
    /**
     * Picks the first index into the grid tables, which have two rows, so it must stay 0 or 1.
     */
    public static byte gridPage = 0;
    // Pairs of x/y offsets for the eight directions around a point
    public static byte[] polygonOffsets = new byte[]{1, -1, 1, 0, 1, 1, 0, 1, -1, 1, -1, 0, -1, -1, 0, -1};
    public static String promptText;
    private static String[] questStatusTexts = new String[]{"Ho\u00e0n th\u00e0nh", "Ch\u01b0a xong"};

    static {
        short[] extraIconIds = {40, 41};
        byte[] cornerKeys = {1, 3, 7, 9};
    }

    /**
     * Sets up kind 0: one TextLayout centered on screen, with layout holding x, y and a frame
     * countdown. The shift binds after the subtraction, so x is (240 - 100) >> 1 = 70 for a
     * 240-wide screen and 100-wide text. handleInput decrements layout[2] once per call and closes
     * the popup when it drops below 0, so a timeout of 30 closes on the 31st call and 0 closes on
     * the first, unless the confirm key closes it sooner.
     */
    public static void showMessage(String text, int timeout) {
        popupKind = 0;
        slots = new TextLayout[1];
        slots[0] = new TextLayout(1, ScreenConfig.screenWidth - 10, 50, -1, -16777216, -16774617, 3);
        slots[0].setText(text);
        layout = new short[]{(short) (ScreenConfig.screenWidth - slots[0].textWidth >> 1), (short) (ScreenConfig.screenHeight - slots[0].viewHeight >> 1), (short) timeout};
    }

    /**
     * Sets up kind 3 centered from the box's measured text size; width and height size the
     * TextLayout, not the position. Passing scrollable as false turns scrolling off on the box,
     * and the color is OR-ed with 0xFF000000 so its top byte is always set.
     */
    public static void showPanel(String text, int width, int height, int color, boolean scrollable) {
        popupKind = 3;
        slots = new TextLayout[1];
        slots[0] = new TextLayout(0, width, height, color | 0xFF000000, -16777216, 14406321, 2);
        slots[0].setText(text);
        if (!scrollable) {
            slots[0].scrollable = false;
        }
        layout = new short[]{(short) ((ScreenConfig.screenWidth - slots[0].textWidth) >> 1), (short) ((ScreenConfig.screenHeight - slots[0].viewHeight) >> 1)};
    }

    /**
     * Sets up kind 1 at the position given by layoutX and layoutY, with the title kept in
     * options[0] and the substitute stored on the box before its text is set.
     */
    private static void showIconPanel(String title, String subtitle, String substitute, int layoutX, int layoutY, int width, int height, int color, boolean scrollable) {
        popupKind = 1;
        options = new String[]{title};
        slots = new TextLayout[1];
        slots[0] = new TextLayout(2, width, height, color | 0xFF000000, -16777216, 14406321, 0);
        slots[0].substitute = substitute;
        slots[0].setText(subtitle);
        if (!scrollable) {
            slots[0].scrollable = false;
        }
        layout = new short[]{(short) layoutX, (short) layoutY};
    }

    /**
     * Kind 3 again, but positioned as given rather than centered, with the title placed ahead of
     * the body in one text: it is wrapped in the backtick sequences shown and followed by a
     * newline.
     */
    public static void showTitledPanel(String title, String text, int layoutX, int layoutY, int width, int height, int color, boolean scrollable) {
        popupKind = 3;
        slots = new TextLayout[1];
        slots[0] = new TextLayout(0, width, height, color | 0xFF000000, -16777216, 0, 2);
        slots[0].setText(new StringBuffer().append("`sH").append(title).append("`d\n").append(text).toString());
        if (!scrollable) {
            slots[0].scrollable = false;
        }
        layout = new short[]{(short) layoutX, (short) layoutY};
    }

    /**
     * Same as showIconPanel without a substitute value: kind 1, title in options[0], position
     * taken as given.
     */
    private static void showLabeledPanel(String title, String text, int layoutX, int layoutY, int width, int height, int color, boolean scrollable) {
        popupKind = 1;
        options = new String[]{title};
        slots = new TextLayout[1];
        slots[0] = new TextLayout(2, width, height, color | 0xFF000000, -16777216, 14406321, 0);
        slots[0].setText(text);
        if (!scrollable) {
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
    public static void showHint(String title, String text, int portrait) {
        popupKind = 2;
        options = new String[]{title};
        slots = new TextLayout[1];
        int rowHeight = GfxUtil.fontHeight + 4;
        int textY;
        int panelHeight = (textY = GfxUtil.fontHeight * 2 + 4) + 16;
        int panelWidth = ScreenConfig.screenWidth - 0;
        int panelY = ScreenConfig.screenHeight - panelHeight;
        slots[0] = new TextLayout(1, panelWidth - 14, textY, 16777215, -16777216, -16774617, 2, 4);
        slots[0].setText(text);
        slots[0].setHighlight(1);
        // Layout order: text x, text y, panel x, panel y, panel width, panel height, the portrait
        // argument (drawn by drawHint as a HUD icon), row height (the title tab's height).
        layout = new short[]{7, (short) (panelY + 8), 0, (short) panelY, (short) panelWidth, (short) panelHeight, (short) portrait, (short) rowHeight};
    }

    /**
     * Builds kind 4, a vertical list centered on screen. layout[0] starts as x but is then used as
     * the selected item index; layout[3] is the widest item plus 4; layout[1] and layout[2] place
     * the title; layout[4] and layout[5] place the first item. A null title gives an empty box
     * whose height is left out of the vertical sums.
     */
    public static void showMenu(String title, String[] items, int x, int y) {
        popupKind = 4;
        layout = new short[6];
        layout[3] = 0;
        options = items;
        for (int i = 0; i < options.length; i++) {
            int width = GfxUtil.textWidth(options[i]);
            if (layout[3] < width + 4)
                layout[3] = (short) (width + 4);
        }
        slots = new TextLayout[1];
        // The title box is four fifths of the screen wide, for example (240 << 2) / 5 = 192.
        slots[0] = new TextLayout(0, (ScreenConfig.screenWidth << 2) / 5, 0, -2394368, -16777216, -16777216, 5);
        if (title != null)
            slots[0].setText(new StringBuffer().append(title).append("\n").toString());
        else
            slots[0].setText("");
        layout[0] = (short) x;
        layout[1] = (short) (ScreenConfig.screenWidth - slots[0].textWidth >> 1);
        // Centers one extra font height, plus the title, plus one row per item: with screen height
        // 320, font height 12, no title and 3 items, this gives (320 - 12 - 36) >> 1 = 136.
        layout[2] = (short) (ScreenConfig.screenHeight - GfxUtil.fontHeight - (((title != null) ? slots[0].viewHeight : 0) + options.length * GfxUtil.fontHeight) >> 1);
        layout[4] = (short) (ScreenConfig.screenWidth - layout[3] >> 1);
        // Items start right below the title, or at the title's position when there is none.
        layout[5] = (short) (layout[2] + ((title != null) ? slots[0].viewHeight : 0));
    }

    /**
     * Returns to the no-popup state; every case in handleInput and draw is skipped while
     * popupKind is -1.
     */
    public static void hide() {
        GameState.popupKind = -1;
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
        switch (GameState.popupKind) {
            case 0:
                GameState.layout[2]--;
                // Stays open only while the countdown is 0 or more and the key is not pressed;
                // either condition alone closes it.
                if (!GameCanvas.wasKeyPressed(65568) && GameState.layout[2] >= 0) {
                    break;
                }
                GameCanvas.clearKeys();
                GameCanvas.messageShown = false;
                GameCanvas.messageOpen = false;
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
                    // For these two dialogState values, messageShown and messageOpen are cleared and
                    // pendingShop, pendingAltView and pendingSmith are consumed in that order, so more
                    // than one view opener can run in a single call; otherwise only messageShown is cleared.
                    if (GameCanvas.dialogState == -300 || GameCanvas.dialogState == -101) {
                        GameCanvas.messageShown = false;
                        GameCanvas.messageOpen = false;
                        if (GameCanvas.pendingShop) {
                            GameCanvas.pendingShop = false;
                            openShopView();
                        }
                        if (GameCanvas.pendingAltView) {
                            GameCanvas.pendingAltView = false;
                            openAltView();
                        }
                        if (GameCanvas.pendingSmith) {
                            GameCanvas.pendingSmith = false;
                            openSmithView();
                        }
                        break;
                    }
                    GameCanvas.messageShown = false;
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
                // ShopScreen.hide instead.
                if (GameCanvas.wasKeyPressed(262144)) {
                    GameCanvas.firstRun = true;
                    ShopScreen.hide();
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
        switch (GameState.popupKind) {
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
                    final short rowX = GameState.layout[4];
                    final int rowY = GameState.layout[5] + GfxUtil.fontHeight * i;
                    if (i == GameState.layout[0]) {
                        GfxUtil.fillRectColor(graphics, rowX, rowY, GameState.layout[3], GfxUtil.fontHeight, -2563282);
                    }
                    GfxUtil.drawAlignedString(graphics, GameState.options[i], (i == GameState.layout[0]) ? -16777216 : -1, -16777216, rowX, rowY, GameState.layout[3], GfxUtil.fontHeight, 0, 3);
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
            drawThinBoxEdge(graphics, boxX + 1, boxY + 1, textW + 10 - 2, GameState.layout[7] + 6 - 2, 3944485);
            drawThinBoxEdge(graphics, boxX + 2, boxY + 2, textW + 10 - 4, GameState.layout[7] + 6 - 4, 14076091);
            graphics.setColor(16777215);
            graphics.setFont(GameCanvas.menuFont);
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so y is the text's bottom edge; with
            // row height 16 and font height 12 it sits (20 - 12) / 2 = 4 pixels above baseY.
            graphics.drawString(GameState.options[0], boxX + 5, baseY - (GameState.layout[7] + 4 - GfxUtil.fontHeight) / 2, 36);
            // layout[6], the portrait argument of showHint, is forwarded as the icon value together
            // with the panel's top edge.
            drawIcon(graphics, GameState.layout[6], 0, GameState.layout[3]);
        }
        // Border and text are drawn whether or not there is a title.
        drawThinBox(graphics, GameState.layout[2], GameState.layout[3], GameState.layout[4], GameState.layout[5], borderColor);
        GameState.slots[0].paint(graphics, GameState.layout[0], GameState.layout[1]);
    }

    public static final String[] systemLabels = new String[]{"C\u1eeda h\u00e0ng", "B\u1ea3o qu\u1ea3n", "\u00c2m nh\u1ea1c", "Thu h\u1ed3i"};

    /**
     * Draws nothing when icon is below 0; otherwise draws that HUD icon with its bottom-left corner
     * (anchor 36) at x, y + 4.
     */
    private static void drawIcon(Graphics graphics, int icon, int x, int y) {
        if (icon > -1) {
            GameCanvas.drawHudIcon(graphics, icon, x, y + 4, 0, 36);
        }
    }

    private static void drawBar(Graphics graphics, int x, int y, int anchor) {
        GameCanvas.drawHudIcon(graphics, 0, x, y, 0, anchor);
    }

    /**
     * Puts every entry of both craftCounts rows back to -1, the value they hold when the class loads.
     */
    public static void resetCraftCounts() {
        for (int i = 0; i < GameState.craftCounts.length; i++) {
            for (int j = 0; j < GameState.craftCounts[i].length; j++) {
                GameState.craftCounts[i][j] = -1;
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
        drawThinBoxEdge(graphics, x, y, w, h, 3944485);
        drawThinBoxEdge(graphics, x + 1, y + 1, w - 2, h - 2, 14076091);
        drawThinBoxEdge(graphics, x + 2, y + 2, w - 4, h - 4, 9203541);
        drawThinBoxEdge(graphics, x + 3, y + 3, w - 6, h - 6, 0);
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
        drawThinBoxEdge(graphics, x, y, w, h, borderColor);
    }

    public static String statusText;
    public static byte selectedMenu = 0;
    private static short pageItemCount = 10;
    /**
     * The current page's packed entries, taken from a row of shopPages by loadPageData; each
     * decodes as id / 1000 and id % 1000.
     * Packed entries: `value / 1000` is passed as the item type and `value % 1000` as the second
     * key, so 12034 splits into 12 and 34.
     */
    public static short[] pageItems;
    public static int buyCount = 1;
    /**
     * Sell quantity in mode 9, kept within 1..the item's hp, which serves as its stack count.
     */
    public static int sellCount = 1;
    /**
     * Unit price of the open buy or sell dialog; the mode-9/10 dialog shows it times the count.
     */
    public static int tradePrice;
    public static boolean canConfirm = false;
    /**
     * Gates the coin counter at the bottom of the inventory page.
     * When true, confirm on a bag item opens action list 7 with a quantity of 1, and key 1 no
     * longer picks items up.
     */
    public static boolean shopActive = false;
    public static boolean smithActive = false;
    public static boolean isReadOnly = false;
    public static int shopPage = 0;

    /**
     * Rows differ in length, so code indexing a row must check that row's own length.
     */
    public static short[][] shopPages = {{0, 1, 2, 3, 4, 1000, 1001, 1002, 2000, 2001, 2002, 3000, 3001, 3002, 4000, 4001, 4002, 5000, 5001, 5002, 6011, 6012, 6013}, {0, 1, 2, 3, 4, 1002, 1003, 1004, 2002, 2003, 2004, 3002, 3003, 3004, 4002, 4003, 4004, 5002, 5003, 5004, 6011, 6012, 6013}, {0, 1, 2, 3, 4, 1004, 1005, 1006, 2004, 2005, 2006, 3004, 3005, 3006, 4004, 4005, 4006, 5004, 5005, 5006, 6011, 6012, 6013}, {0, 1, 2, 3, 4, 1006, 1007, 1008, 2006, 2007, 2008, 3006, 3007, 3008, 4006, 4007, 4008, 5006, 5007, 5008, 6011, 6012, 6013}, {5, 6, 7, 8, 14, 15, 16, 17, 23, 24, 25, 26, 32, 33, 34, 35, 6000, 6001, 6002, 6003, 6004, 6007}, {9, 10, 11, 12, 13, 18, 19, 20, 21, 22, 27, 28, 29, 30, 31, 36, 37, 38, 39, 40, 6000, 6001, 6002, 6003, 6004, 6007}, {6014, 6015, 6016, 6017, 6006, 6007, 6008, 6009
    }};
    /**
     * Slot index of the item being enhanced, set when the first confirm dialog is accepted; -1
     * makes the trade dialog draw an empty-slot mark.
     */
    public static int enhanceSlot;
    /**
     * Slot index of the material, set when the second confirm dialog is accepted just before
     * `performEnhance` reads it.
     */
    public static int materialSlot;
    /**
     * Packed `range * 1000 + cooldown` of the enhanced item, shown in the result dialog; -1 hides
     * the icons.
     */
    public static int enhancedItemId;
    public static int materialItemId;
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

    /*
     * Draws the character menu's panels (boxes, buttons, the stat table, the skill tab strip and the
     * item grid and list) with MIDP Graphics calls, and stages the spending of stat and skill points
     * until the player confirms. Every box is built from one-pixel fillRect strips with corner dots,
     * and each helper sets its own clip first. The panel methods lay their parts out from panelX and
     * panelY. Spending runs in a fixed order: adjustPending moves points between the player's pool and
     * pendingStats, then applyPendingStats either commits them or refunds them, depending on
     * confirmFlag. The selection fields (selectedIndex, selectedTab, currentTab, busy) are static and
     * shared by the drawing and spending methods.
     */
    public static int gridX;
    public static int gridY;
    public static byte blinkFrame;

    /**
     * Fills the interior, then draws a one-pixel border whose straight edges stop two pixels short
     * of each corner, with a single dot filling each diagonal corner, which gives rounded corners.
     * The clip is set first so nothing outside w by h is painted.
     */
    private static void drawPanelFrame2(Graphics g, int x, int y, int w, int h) {
        Sprite2.setClip(g, x, y, w, h);
        g.setColor(0x000A27);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0x101010);
        g.fillRect(x + 2, y, w - 4, 1);
        g.fillRect(x + 2, y + h - 1, w - 4, 1);
        g.fillRect(x, y + 2, 1, h - 4);
        g.fillRect(x + w - 1, y + 2, 1, h - 4);
        g.fillRect(x + 1, y + 1, 1, 1);
        g.fillRect(x + w - 2, y + 1, 1, 1);
        g.fillRect(x + 1, y + h - 2, 1, 1);
        g.fillRect(x + w - 2, y + h - 2, 1, 1);
    }

    /**
     * The light top and left edges and the darker bottom and right edges give a raised look. Three
     * corner dots take the light colour and only the bottom-right dot takes the dark one.
     */
    private static void drawFlatBox(Graphics g, int x, int y, int w, int h) {
        Sprite2.setClip(g, x, y, w, h);
        g.setColor(0x000000);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0xC38C68);
        g.fillRect(x + 2, y, w - 4, 1);
        g.fillRect(x, y + 2, 1, h - 4);
        g.fillRect(x + 1, y + 1, 1, 1);
        g.fillRect(x + w - 2, y + 1, 1, 1);
        g.fillRect(x + 1, y + h - 2, 1, 1);
        g.setColor(0x754E2E);
        g.fillRect(x + 2, y + h - 1, w - 4, 1);
        g.fillRect(x + w - 1, y + 2, 1, h - 4);
        g.fillRect(x + w - 2, y + h - 2, 1, 1);
    }

    /**
     * Three outlines, each one pixel further in, surround a fillBox interior.
     */
    private static void drawBevelButton(Graphics g, int x, int y, int w, int h, int fillColor) {
        Sprite2.setClip(g, x, y, w, h);
        drawOutlineBox(g, x, y, w, h, 0x000000);
        drawOutlineBox(g, x + 1, y + 1, w - 2, h - 2, 0xAB8E74);
        drawOutlineBox(g, x + 2, y + 2, w - 4, h - 4, 0x634F3C);
        fillBox(g, x + 3, y + 3, w - 6, h - 6, fillColor, fillColor);
        // fillBox narrowed the clip to the inner area, so it is widened again here; otherwise the
        // corner dots drawn at offsets 1 and 2 would be clipped away.
        Sprite2.setClip(g, x, y, w, h);
        g.setColor(0xCFBFB0);
        g.fillRect(x + 2, y + 1, 1, 1);
        g.fillRect(x + w - 3, y + 1, 1, 1);
        g.fillRect(x + 2, y + h - 2, 1, 1);
        g.fillRect(x + w - 3, y + h - 2, 1, 1);
        g.fillRect(x + 1, y + 2, 1, 1);
        g.fillRect(x + w - 2, y + 2, 1, 1);
        g.fillRect(x + 1, y + h - 3, 1, 1);
        g.fillRect(x + w - 2, y + h - 3, 1, 1);
        g.setColor(0xDCD0C5);
        g.fillRect(x + 2, y + 2, 1, 1);
        g.fillRect(x + w - 3, y + 2, 1, 1);
        g.fillRect(x + 2, y + h - 3, 1, 1);
        g.fillRect(x + w - 3, y + h - 3, 1, 1);
        g.setColor(0xAB8E74);
        g.fillRect(x + 3, y + 2, 1, 1);
        g.fillRect(x + w - 4, y + 2, 1, 1);
        g.fillRect(x + 3, y + h - 3, 1, 1);
        g.fillRect(x + w - 4, y + h - 3, 1, 1);
        g.fillRect(x + 2, y + 3, 1, 1);
        g.fillRect(x + w - 3, y + 3, 1, 1);
        g.fillRect(x + 2, y + h - 4, 1, 1);
        g.fillRect(x + w - 3, y + h - 4, 1, 1);
    }

    /**
     * Sets no clip of its own, so it depends on the clip the caller has already set. It draws only
     * the border and leaves the interior unpainted.
     */
    private static void drawOutlineBox(Graphics g, int x, int y, int w, int h, int borderColor) {
        g.setColor(borderColor);
        g.fillRect(x + 2, y, w - 4, 1);
        g.fillRect(x + 2, y + h - 1, w - 4, 1);
        g.fillRect(x, y + 2, 1, h - 4);
        g.fillRect(x + w - 1, y + 2, 1, h - 4);
        g.fillRect(x + 1, y + 1, 1, 1);
        g.fillRect(x + w - 2, y + 1, 1, 1);
        g.fillRect(x + 1, y + h - 2, 1, 1);
        g.fillRect(x + w - 2, y + h - 2, 1, 1);
    }

    public static void drawButton(Graphics g, int x, int y, int w, int h, int fillColor) {
        drawBevelButton(g, x, y, w, h, fillColor);
    }

    /**
     * Unlike drawOutlineBox, each edge ring starts just one pixel from the corner. Four rings,
     * each inset by one more pixel, surround the fill, and icons are then placed at the top-left
     * and bottom-right corners.
     */
    private static void drawThinBox(Graphics g, int x, int y, int w, int h, int fillColor) {
        Sprite2.setClip(g, x, y, w, h);
        GfxUtil.fillRectColor(g, x + 1, y + 1, w - 2, h - 2, fillColor);
        drawThinBoxEdge(g, x, y, w, h, 0x3C3025);
        drawThinBoxEdge(g, x + 1, y + 1, w - 2, h - 2, 0xD6C8BB);
        drawThinBoxEdge(g, x + 2, y + 2, w - 4, h - 4, 0x8C6F55);
        drawThinBoxEdge(g, x + 3, y + 3, w - 6, h - 6, 0x000000);
        drawDirectionalIcon(g, x, y, false, false, true);
        drawDirectionalIcon(g, x + w, y + h, true, true, false);
    }

    private static void drawThinBoxEdge(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x + 1, y, w - 2, 1);
        g.fillRect(x + 1, y + h - 1, w - 2, 1);
        g.fillRect(x, y + 1, 1, h - 2);
        g.fillRect(x + w - 1, y + 1, 1, h - 2);
        g.fillRect(x + 1, y + 1, 1, 1);
        g.fillRect(x + w - 2, y + 1, 1, 1);
        g.fillRect(x + 1, y + h - 2, 1, 1);
        g.fillRect(x + w - 2, y + h - 2, 1, 1);
    }

    private static void drawHeaderPanel(Graphics g, int titleIcon) {
        int left = panelX;
        // The frame sits one pixel above panelY. The four corner icons are placed 176 pixels apart
        // horizontally and 196 pixels apart vertically.
        int top = panelY - 1;
        drawDirectionalIcon(g, left, top + 9, false, false, true);
        drawDirectionalIcon(g, left + 176, top + 9, true, false, true);
        drawDirectionalIcon(g, left + 176, top + 9 + 196, true, true, false);
        drawDirectionalIcon(g, left, top + 9 + 196, false, true, false);
        Sprite2.setFullClip(g);
        drawBevelButton(g, left + 60, top, 58, 19, 0x100D0A);
        // The icons are anchored at left + 89, the horizontal centre of the 58-wide button that
        // starts at left + 60.
        drawItemIcons(g, titleIcon, left + 60 + 29, top + 4, 1, 17);
    }

    /**
     * Lays the tabs out 15 pixels apart from left + 44, so tab 2 lands at left + 74. Only the
     * focused tab gets a border, and only when not busy. The header button is drawn inside the
     * loop only for the focused tab, showing that entry's value from icons.
     */
    private static void drawTabStrip(Graphics g, short[] icons) {
        int left = panelX;
        int top = panelY - 1;
        drawDirectionalIcon(g, left, top + 9, false, false, true);
        drawDirectionalIcon(g, left + 176, top + 9, true, false, true);
        drawDirectionalIcon(g, left + 176, top + 9 + 196, true, true, false);
        drawDirectionalIcon(g, left, top + 9 + 196, false, true, false);
        Sprite2.setFullClip(g);
        drawPanelFrame2(g, left + 28, top + 17, 120, 15);

        for (int i = 0; i < icons.length; i++) {
            drawTabButton(g, left + 28 + 16 + 15 * i, top + 17 + 2, i);
            if (i == currentTab) {
                if (!busy) {
                    drawPanelBorder(g, left + 28 + 16 + 15 * i, top + 19, 16, 13);
                }
                drawBevelButton(g, left + 60, top, 58, 19, 0x100D0A);
                drawItemIcons(g, icons[i], left + 60 + 29, top + 4, 1, 17);
            }
        }

        // The side arrows bounce while the list is not busy.
        boolean animate = false;
        int offset = 0;
        if (!busy) {
            animate = true;
            // The offset advances once every third counter tick and wraps after 2, giving the
            // sequence 0, 1, 2, 0.
            if (GameCanvas.frameCount % 3 == 0) {
                if (arrowOffset > 1) {
                    arrowOffset = 0;
                } else {
                    arrowOffset++;
                }
            }
            offset = arrowOffset;
        }

        // The offset is subtracted on the left and added on the right, so the two arrows move
        // apart and back together. When busy the offset is 0 and animate is false.
        drawArrowButton(g, left + 40 - offset, top + 20, false, true, animate);
        drawArrowButton(g, left + 135 + offset, top + 20, false, false, animate);
    }

    private static void drawPanelEdge(Graphics g, int left, int top, int w, int h) {
        Sprite2.setClip(g, left, top, w, h);
        drawPanelFrame2(g, left, top, w, h);
        g.setColor(0xA2A8B8);
        g.fillRect(left + 3, top + 3, w - 6, h - 6);
        // Narrows the clip to the 38x41 interior before drawBar is drawn at an offset of -8,
        // so that drawing is cropped to the box.
        Sprite2.setClip(g, left + 3, top + 3, 38, 41);
        drawBar(g, left - 8, top - 8, 20);
    }

    private static void drawEquipSlot(Graphics g, int x, int y, int emptyIcon, int slot) {
        Sprite2.setFullClip(g);
        drawFlatBox(g, x, y, 18, 18);
        // An empty slot shows the placeholder emptyIcon; a filled slot shows its item's icon
        // through drawSlotItemIcon.
        if (GameCanvas.player.getSlotItem(slot) == null) {
            drawIconAtIndex(g, x + 1, y + 1, emptyIcon);
            return;
        }
        drawSlotItemIcon(g, x + 1, y + 1, slot);
    }

    /**
     * Two overlapping rectangles cover everything except the four corner pixels, which gives
     * notched corners. outlineColor then paints the area inset by one pixel, so fillColor shows
     * only as a one-pixel rim. When both colours match, the result is a plain box with notched
     * corners.
     */
    public static void fillBox(Graphics g, int x, int y, int w, int h, int fillColor, int outlineColor) {
        Sprite2.setClip(g, x, y, w, h);
        g.setColor(fillColor);
        g.fillRect(x, y + 1, w, h - 2);
        g.fillRect(x + 1, y, w - 2, h);
        g.setColor(outlineColor);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    private static void drawTabHeader(Graphics g, int x, int y) {
        Sprite2.setFullClip(g);
        fillBox(g, x, y, 31, 9, 0x495473, 0x495473);
    }

    // Stat table: the three base stats with their +/- buttons and the unspent points.
    private static void drawStatRows(Graphics g, int x, int y) {
        // Each of the three rows is 14 pixels below the previous one. Every row has a value box at
        // x + 50 and small boxes at x + 39 and x + 87 for the nav buttons.
        Sprite2.setFullClip(g);
        fillBox(g, x + 50, y + 4, 35, 9, 0x495473, 0x495473);
        fillBox(g, x + 50, y + 4 + 14, 35, 9, 0x495473, 0x495473);
        fillBox(g, x + 50, y + 4 + 28, 35, 9, 0x495473, 0x495473);
        fillBox(g, x + 87 - 48, y + 4, 9, 9, 0x495473, 0x495473);
        fillBox(g, x + 87 - 48, y + 4 + 14, 9, 9, 0x495473, 0x495473);
        fillBox(g, x + 87 - 48, y + 4 + 28, 9, 9, 0x495473, 0x495473);
        fillBox(g, x + 87, y + 4, 9, 9, 0x495473, 0x495473);
        fillBox(g, x + 87, y + 4 + 14, 9, 9, 0x495473, 0x495473);
        fillBox(g, x + 87, y + 4 + 28, 9, 9, 0x495473, 0x495473);
        fillBox(g, x + 125, y + 4 + 28, 30, 9, 0x495473, 0x495473);
        drawItemIcons(g, 19, x + 12, y + 3, 0, 20);
        drawItemIcons(g, 20, x + 12, y + 3 + 14, 0, 20);
        drawItemIcons(g, 21, x + 12, y + 3 + 28, 0, 20);
        drawItemIcons(g, 28, x + 116, y + 3 + 14, 0, 20);
        // Shows the committed stat plus its staged points, so the table previews the result before
        // confirmation.
        drawNumberLarge(g, GameCanvas.player.strength + pendingStats[0], x + 68, y + 5, 0, 7);
        drawNumberLarge(g, GameCanvas.player.vitality + pendingStats[1], x + 68, y + 5 + 14, 0, 7);
        drawNumberLarge(g, GameCanvas.player.energy + pendingStats[2], x + 68, y + 5 + 28, 0, 7);
        drawNavButton(g, x + 95, y + 12 + 0, 2);
        drawNavButton(g, x + 95, y + 12 + 14, 2);
        drawNavButton(g, x + 95, y + 12 + 28, 2);
        drawNavButton(g, x + 95 - 48, y + 12 + 0, 3);
        drawNavButton(g, x + 95 - 48, y + 12 + 14, 3);
        drawNavButton(g, x + 95 - 48, y + 12 + 28, 3);

        // Only rows that currently hold staged points get this extra marker.
        if (pendingStats[0] > 0) {
            drawNavButton(g, x + 102, y + 3, 0);
        }
        if (pendingStats[1] > 0) {
            drawNavButton(g, x + 102, y + 3 + 14, 0);
        }
        if (pendingStats[2] > 0) {
            drawNavButton(g, x + 102, y + 3 + 28, 0);
        }

        drawNumberLarge(g, GameCanvas.player.statPoints, x + 125 + 15, y + 5 + 28, 0, 7);
        // While points remain, the outline is drawn on frames 0-5 and hidden on frames 6-10. At 11
        // the counter resets to 0 and is then incremented to 1, so the cycle repeats.
        if (GameCanvas.player.statPoints > 0) {
            if (blinkFrame > 5) {
                if (blinkFrame > 10) {
                    blinkFrame = 0;
                }
            } else {
                Sprite2.setFullClip(g);
                g.setColor(0xFFD06B);
                g.drawRect(x + 113, y + 14, 49, 29);
            }
            blinkFrame++;
        }

        // Only rows 0-2 can be highlighted, so a selection past the stat rows draws no border
        // here.
        for (int i = 0; i < 3; i++) {
            if (i == selectedIndex) {
                drawPanelBorder(g, x + 50, y + 3 + i * 14, 37, 13);
            }
        }
    }

    /**
     * Keeps statPoints plus the sum of pendingStats constant. For example, with 2 points, two
     * increases leave statPoints at 0 and the pending value at 2, and a third increase does
     * nothing. Beyond row 2, any press toggles confirmFlag whatever the value of increase.
     */
    private static void adjustPending(boolean increase) {
        if (selectedIndex < 3) {
            if (increase) {
                if (GameCanvas.player.statPoints > 0) {
                    GameCanvas.player.statPoints--;
                    pendingStats[selectedIndex]++;
                }
                return;
            }
            if (pendingStats[selectedIndex] > 0) {
                pendingStats[selectedIndex]--;
                GameCanvas.player.statPoints++;
                return;
            }
        } else {
            confirmFlag = !confirmFlag;
        }
    }

    private static void returnPendingPoints() {
        for (int i = 0; i < pendingStats.length; i++) {
            GameCanvas.player.statPoints += pendingStats[i];
            pendingStats[i] = 0;
        }
    }

    /**
     * When confirmFlag is set, the staged points are added to the stats and recalcStats runs, so
     * the derived values include them. Otherwise every staged point goes back to statPoints. In
     * both cases pendingStats ends at all zeros.
     */
    private static void applyPendingStats() {
        if (confirmFlag) {
            GameCanvas.player.strength += pendingStats[0];
            GameCanvas.player.vitality += pendingStats[1];
            GameCanvas.player.energy += pendingStats[2];
            GameCanvas.player.recalcStats();
            for (int i = 0; i < pendingStats.length; i++) {
                pendingStats[i] = 0;
            }
        } else {
            returnPendingPoints();
        }
    }

    private static void updatePendingFlag() {
        for (int i = 0; i < pendingStats.length; i++) {
            if (pendingStats[i] > 0) {
                choicePending = true;
                return;
            }
        }
        choicePending = false;
    }

    private static boolean meetsLevel(int skillId) {
        return SkillTable.skillTypes[skillId] <= GameCanvas.player.power;
    }

    private static boolean isBelowMaxLevel(int skillId) {
        // A level of 9 counts as the maximum; levels below 9 are still raisable.
        return GameCanvas.player.skillLevels[skillId] < 9;
    }

    /**
     * Returns the parent skill id only when a parent exists (any value above -1) and the player
     * has not learned it (level below 1). Otherwise it returns -1.
     */
    private static int findPrerequisite(int skillId) {
        if (SkillTable.skillParents[skillId] > -1 && GameCanvas.player.skillLevels[SkillTable.skillParents[skillId]] < 1) {
            return SkillTable.skillParents[skillId];
        }
        return -1;
    }

    /**
     * Picks a hint code from the skill's current level and its active flag. Learned and below max
     * gives 3 when active, otherwise 4. Unlearned and below max gives 4. At max and active gives
     * 5. Every other case gives 6. All branches switch activeMode to 15.
     */
    private static void tryLearnSkill() {
        int skillId = skillIds[selectedTab][selectedIndex];
        boolean active = activeSkillFlags[selectedTab][selectedIndex] == 1;
        boolean belowMax = isBelowMaxLevel(skillId);
        if (GameCanvas.player.skillLevels[skillId] > 0 && belowMax) {
            if (active) {
                loadOptions(3);
            } else {
                loadOptions(4);
            }
            activeMode = 15;
        } else if (GameCanvas.player.skillLevels[skillId] < 1 && belowMax) {
            loadOptions(4);
            activeMode = 15;
        } else if (GameCanvas.player.skillLevels[skillId] > 0 && !belowMax && active) {
            loadOptions(5);
            activeMode = 15;
        } else {
            loadOptions(6);
            activeMode = 15;
        }
    }

    // Checks whether the selected skill can be learned and shows the reason when it cannot.
    private static boolean checkRequirements() {
        int skillId = skillIds[selectedTab][selectedIndex];
        // The checks run in order (points, then level, then prerequisite), and only the first
        // failure is reported.
        if (GameCanvas.player.skillPoints < 1) {
            GameCanvas.showNotice("Không đủ điểm kỹ năng", 1);
            return false;
        }
        if (!meetsLevel(skillId)) {
            // The message is built around SkillTable.skillTypes for this skill.
            GameCanvas.showNotice(new StringBuffer().append("Y\u00eau c\u1ea7u Level").append(SkillTable.skillTypes[skillId]).append("C\u1ea5p").toString(), 1);
            return false;
        }
        if (findPrerequisite(skillId) > -1) {
            // findPrerequisite is evaluated again here to get the id whose name goes into the
            // message.
            GameCanvas.showNotice(new StringBuffer().append("C\u1ea7n ph\u1ea3i h\u1ecdc").append(SkillTable.skillNames[findPrerequisite(skillId)]).toString(), 1);
            return false;
        }
        return true;
    }

    private static void returnPendingSkills() {
        for (int i = 0; i < pendingSkills.length; i++) {
            GameCanvas.player.skillPoints += pendingSkills[i];
            pendingSkills[i] = 0;
        }
    }

    /**
     * Commits by adding each staged count directly to the matching skillLevels entry, then zeroes
     * the stage. No level cap is applied here. Without confirmFlag, all staged points are refunded
     * to skillPoints.
     */
    private static void applyPendingSkills() {
        if (confirmFlag) {
            for (int i = 0; i < pendingSkills.length; i++) {
                GameCanvas.player.skillLevels[i] += pendingSkills[i];
            }
            for (int i = 0; i < pendingSkills.length; i++) {
                pendingSkills[i] = 0;
            }
        } else {
            returnPendingSkills();
        }
    }

    private static void updatePendingSkillFlag() {
        for (int i = 0; i < pendingSkills.length; i++) {
            if (pendingSkills[i] > 0) {
                choicePending = true;
                return;
            }
        }
        choicePending = false;
    }

    /**
     * Draws the icon of the item that getSlotItem returns for slot; an empty slot draws nothing.
     */
    private static void drawSlotItemIcon(Graphics g, int x, int y, int slot) {
        if (GameCanvas.player.getSlotItem(slot) != null) {
            GameCanvas.drawBuffIcon(g, GameCanvas.player.getSlotItem(slot).iconId, x, y, GameCanvas.player.getSlotItem(slot).category);
        }
    }

    private static void drawStatsPanel(Graphics g) {
        int baseX = panelX;
        int baseY = panelY + 33;
        // Runs before drawing so that choicePending reflects the current staged stat points.
        updatePendingFlag();
        drawPanelEdge(g, baseX + 8, baseY + 1, 44, 47);
        drawDefaultPanel(g, baseX + 54, baseY, 114, 49);
        drawTabHeader(g, baseX + 104, baseY + 5);
        drawItemIcons(g, 13, baseX + 58, baseY + 3, 0, 20);
        drawItemIcons(g, 22, baseX + 58, baseY + 18, 0, 20);
        drawItemIcons(g, 23, baseX + 58, baseY + 34, 0, 20);
        drawNumberLarge(g, GameCanvas.player.power, baseX + 120, baseY + 6, 0, 7);
        drawNumberLarge(g, GameCanvas.player.hp, baseX + 120, baseY + 16, 0, 1);
        drawNumberLarge(g, GameCanvas.player.getMaxHpLimit(), baseX + 120, baseY + 16, 0, 2);
        drawNumberLarge(g, GameCanvas.player.mp, baseX + 120, baseY + 32, 0, 1);
        drawNumberLarge(g, GameCanvas.player.getMaxMpTotal(), baseX + 120, baseY + 32, 0, 2);
        int hpBarX = baseX + 100;
        int hpBarY = baseY + 23;
        int mpBarX = baseX + 100;
        int mpBarY = baseY + 39;
        // The bar fill scales to 44 pixels inside a 46-wide gauge. For example, hp 30 of 120 gives
        // 44 * 30 / 120 = 11 pixels, and integer division truncates the result.
        int hpWidth = 44 * GameCanvas.player.hp / GameCanvas.player.getMaxHpLimit();
        int mpWidth = 44 * GameCanvas.player.mp / GameCanvas.player.getMaxMpTotal();
        GameCanvas.drawGauge(g, hpBarX, hpBarY, 46, 7, hpWidth, 0xFC3331);
        GameCanvas.drawGauge(g, mpBarX, mpBarY, 46, 7, mpWidth, 0x19F80D);
        // The sections stack downward with small gaps: nextY is baseY + 51, yPos is nextY + 46 and
        // goldY is yPos + 49.
        int nextY = baseY + 49 + 2;
        int panelH = 43;
        int skillX = baseX + 7;
        drawDefaultPanel(g, skillX, nextY, 162, panelH);
        drawItemIcons(g, 29, baseX + 12, nextY + 3, 0, 20);
        drawItemIcons(g, 26, baseX + 12, nextY + 16, 0, 20);
        drawItemIcons(g, 30, baseX + 12, nextY + 29, 0, 20);
        drawItemIcons(g, 24, baseX + 90, nextY + 3, 0, 20);
        drawItemIcons(g, 25, baseX + 90, nextY + 16, 0, 20);
        drawNumberLarge(g, GameCanvas.player.getAgility(), baseX + 73, nextY + 6, 0, 1);
        drawNumberLarge(g, GameCanvas.player.getResistance(), baseX + 73, nextY + 19, 0, 1);
        drawNumberLarge(g, GameCanvas.player.getAccuracy(), baseX + 73, nextY + 32, 0, 1);
        drawIconSlot(g, baseX + 74, nextY + 6, 0);
        drawIconSlot(g, baseX + 74, nextY + 19, 0);
        drawIconSlot(g, baseX + 74, nextY + 32, 0);
        drawNumberLarge(g, GameCanvas.player.getAttackPower(), baseX + 156, nextY + 6, 0, 1);
        drawNumberLarge(g, GameCanvas.player.getDefensePower(), baseX + 156, nextY + 19, 0, 1);
        int yellowX = baseX + 7;
        int yPos = nextY + panelH + 3;
        int yellowH = 46;
        drawDefaultPanel(g, yellowX, yPos, 162, yellowH);
        drawStatRows(g, baseX, yPos);
        int goldY = yPos + yellowH + 3;
        int goldH = 19;
        drawDefaultPanel(g, yellowX, goldY, 162, goldH);
        fillBox(g, baseX + 110, goldY + 5, 52, 9, 0x495473, 0x495473);
        drawNumberLarge(g, GameCanvas.player.coins, baseX + 159, goldY + 6, 0, 1);
        drawGoldIcon(g, baseX + 84, goldY + 5);
        // In mode 16 a confirm dialog is drawn on top, centred on screen and sized to eight
        // characters plus 20; a charWidth of 12 gives a width of 116.
        if (activeMode == 16) {
            int dialogW = GameCanvas.charWidth * 8 + 20;
            int dialogX = (ScreenConfig.screenWidth - dialogW) >> 1;
            int dialogY = (ScreenConfig.screenHeight - 82) >> 1;
            drawTwoButtonDialog(g, dialogX, dialogY, dialogW, 82, 23, 22, confirmFlag);
            GfxUtil.drawAlignedString(g, GameCanvas.labels[19], 0xFFFFFF, 0xFFFFA1, dialogX + 5, dialogY + 5, dialogW - 10, 72, 0, 17);
        }
    }

    /**
     * Seven columns and four rows of 18-pixel cells at a 19-pixel pitch come to 7 * 19 - 1 = 132
     * by 4 * 19 - 1 = 75, which matches the clip. gridX and gridY store the origin one pixel up
     * and to the left.
     */
    private static void drawInventoryGrid(Graphics g, int x, int y) {
        gridX = x - 1;
        gridY = y - 1;
        Sprite2.setClip(g, x, y, 132, 75);

        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 7; col++) {
                drawFlatBox(g, x + 19 * col, y + 19 * row, 18, 18);
            }
        }

        drawGridCell(g, x + 1, y + 1);
    }

    private static void drawItemList(Graphics g, int x, int y) {
        g.setFont(GameCanvas.menuFont);

        // Draws visibleRowCount rows starting at scrollOffset, each 24 tall and 26 apart. Row
        // indices past the end of the category list get an empty box with no text.
        for (int i = scrollOffset; i < scrollOffset + visibleRowCount(); i++) {
            int rowY = y + (i - scrollOffset) * 26;
            drawFlatBox(g, x, rowY, 132, 24);
            int color = i == selectedIndex ? 0xFFFFFF : 0x636161;
            if (i < categoryNames[selectedTab].length) {
                GfxUtil.drawAlignedString(g, categoryNames[selectedTab][i], color, 0x495473, x + 3, rowY, 126, 24, 0, 6);
                // Each row's count comes from Player2.materialCounts at the same [selectedTab][i]
                // position as the name.
                GfxUtil.drawAlignedString(
                        g,
                        new StringBuffer().append("x ").append(Player2.materialCounts[selectedTab][i]).append("A").toString(),
                        color,
                        0x495473,
                        x + 3,
                        rowY,
                        126,
                        24,
                        0,
                        10
                );
            }
        }
    }

    /*
     * Draws and drives an inventory and crafting screen inside a 176x204 frame centred on the canvas.
     * Selection state is held in shared statics: selectedIndex, selectedTab, scrollOffset, busy, activeMode
     * and chosenIndex. The selection drawers read that state to place highlight borders and to set
     * infoSlot, which drawItemInfo then uses to find the item whose text it shows. Info text is rebuilt
     * only while redrawPending is set, through buildItemText, buildTemplateText or buildMaterialText, and
     * each of these hands its finished string to showLabeledPanel. Popups are filled by loadOptions
     * and drawn by drawOptionPopup. Crafting checks materials, consumes them, grants the item and
     * refreshes craftCounts, and every step works out each material's need with the same rule.
     */
    private static boolean pendingFlag = false;
    public static int durLife = 0;
    public static boolean consumableSelected = false;
    /**
     * Current x of the animated cursor; cursorY holds its y. moveCursorTowards moves both towards
     * the target cell.
     */
    private static int cursorX;
    private static int cursorY;
    public static boolean showPrice;

    // Slides the cursor 5 pixels per call towards the target cell until it arrives.
    private static void moveCursorTowards(int targetX, int targetY) {
        // A settled cursor follows its target at once, so the slide happens only until the first
        // arrival.
        if (cursorSettled) {
            cursorX = targetX;
            cursorY = targetY;
            return;
        }
        // Snaps to the target once within 5 pixels. For example, from 10 towards 30 the x goes 15,
        // 20, 25; at 25 neither test holds (25 < 25 is false), so it becomes 30.
        if (cursorX < targetX - 5) {
            cursorX += 5;
        } else if (cursorX > targetX + 5) {
            cursorX -= 5;
        } else {
            cursorX = targetX;
        }
        if (cursorY < targetY - 5) {
            cursorY += 5;
        } else if (cursorY > targetY + 5) {
            cursorY -= 5;
        } else {
            cursorY = targetY;
        }
        // Both axes must land on the target before the slide is marked finished.
        if (cursorX == targetX && cursorY == targetY) {
            cursorSettled = true;
        }
    }

    /**
     * Draws the highlight for whichever area holds the selection: the grid cursor, a recipe list
     * row, the tab header or an equip cell. It also records infoSlot so that drawItemInfo shows the
     * matching item.
     */
    private static void drawSelection(Graphics graphics, int x, int y) {
        if (selectedIndex > -1 && selectedTab == -1) {
            infoSlot = selectedIndex + 5;
            int cell;
            // Only 4 rows of 7 (28 cells) are visible, so a slot from 28 up is drawn on the bottom
            // visible row. For example, slot 30 maps to 21 + 30 % 7 = 23, which is row 3, column
            // 2.
            if ((cell = selectedIndex) >= 28) {
                cell = 21 + cell % 7;
            }
            // Cells sit on a 19-pixel pitch, so the 20x20 border overlaps its neighbour by one
            // pixel.
            int cellX = x + cell % 7 * 19;
            int cellY = y + cell / 7 * 19;
            moveCursorTowards(cellX, cellY);
            // The cursor is not drawn over the picked slot itself, and it is drawn only in modes 0
            // and 1.
            if (chosenIndex != selectedIndex && activeMode <= 1) {
                drawPanelBorder(graphics, cursorX, cursorY, 20, 20);
            }
            if (activeMode == 1) {
                int pickedCell;
                int pickedRow;
                // Shifts chosenIndex into visible-cell terms using the same scroll as
                // drawGridCell: the first row shown is selectedIndex/7 - 3 once selectedIndex
                // reaches 28. For example, with selectedIndex 35 the first row is 2 and chosenIndex
                // 16 becomes cell 2. A chosenIndex of 5 gives -9/7 = -1, so the mark is skipped.
                if ((pickedRow = (pickedCell = chosenIndex - ((selectedIndex >= 28 ? selectedIndex / 7 : 3) - 3) * 7) / 7) > -1 && pickedRow < 4) {
                    drawFrameCorners(graphics, gridX + pickedCell % 7 * 19, gridY + pickedCell / 7 * 19, 20, 20);
                    return;
                }
            } else if (activeMode > 1) {
                drawPanelBorder(graphics, cellX, cellY, 20, 20);
                return;
            }
        } else {
            // In the recipe list, rows are 26 pixels apart and the border is 132x24. That leaves a
            // 2-pixel gap between row borders.
            if (selectedIndex > -1 && selectedTab > -1) {
                infoSlot = selectedIndex;
                drawPanelBorder(graphics, x, y + (selectedIndex - scrollOffset) * 26, 132, 24);
                return;
            }
            // Cleared first, so that the header and no-focus cases leave no item to describe.
            infoSlot = -1;
            if (busy) {
                // Any selectedTab of -1 or more outlines the 63x18 tab header 19 pixels above the
                // area. Only values below -1 reach the equip strip.
                if (selectedTab > -2) {
                    drawPanelBorder(graphics, x + 40, y - 19, 63, 18);
                    return;
                }
                if (equipSlot > -1) {
                    infoSlot = equipSlot;
                    // The equip strip holds 5 cells 19 pixels apart, starting 23 pixels in and 46
                    // pixels above the grid's top.
                    drawPanelBorder(graphics, x + 23 + equipSlot % 5 * 19, y - 46, 20, 20);
                }
            }
        }
    }

    /**
     * Grid-only variant of drawSelection that is keyed on busy instead of selectedTab. When
     * the grid is unfocused, it outlines the tab header and clears infoSlot. Otherwise it uses the
     * same cell mapping, cursor slide and picked-slot mark.
     */
    private static void drawGridSelection(Graphics graphics, int x, int y) {
        if (!busy) {
            drawPanelBorder(graphics, x + 40, y - 19, 63, 18);
            infoSlot = -1;
            return;
        }
        infoSlot = selectedIndex + 5;
        int cell;
        if ((cell = selectedIndex) >= 28) {
            cell = 21 + cell % 7;
        }
        int cellX = x + cell % 7 * 19;
        int cellY = y + cell / 7 * 19;
        moveCursorTowards(cellX, cellY);
        if (chosenIndex != selectedIndex && activeMode <= 1) {
            drawPanelBorder(graphics, cursorX, cursorY, 20, 20);
        }
        if (activeMode == 1) {
            int pickedCell;
            int pickedRow;
            if ((pickedRow = (pickedCell = chosenIndex - ((selectedIndex >= 28 ? selectedIndex / 7 : 3) - 3) * 7) / 7) > -1 && pickedRow < 4) {
                drawFrameCorners(graphics, gridX + pickedCell % 7 * 19, gridY + pickedCell / 7 * 19, 20, 20);
                return;
            }
        } else if (activeMode > 1) {
            drawPanelBorder(graphics, cellX, cellY, 20, 20);
        }
    }

    // Fills the popup option table: column 0 is the label index, column 1 the action.
    private static void loadOptions(int optionSet) {
        // Sets 9, 10 and 11 change only actionCount, so their rows are whatever an earlier call
        // left in actionTable. Any other value changes nothing. Every full set ends with the
        // label-39, action-0 row.
        switch (optionSet) {
            case 1:
                actionTable[0][0] = 35;
                actionTable[0][1] = 11;
                actionTable[1][0] = 34;
                actionTable[1][1] = 7;
                actionTable[2][0] = 36;
                actionTable[2][1] = 3;
                actionTable[3][0] = 39;
                actionTable[3][1] = 0;
                actionCount = 4;
                return;
            case 2:
                actionTable[0][0] = 14;
                actionTable[0][1] = 5;
                actionTable[1][0] = 36;
                actionTable[1][1] = 3;
                actionTable[2][0] = 39;
                actionTable[2][1] = 0;
                actionCount = 3;
                return;
            case 3:
                actionTable[0][0] = 37;
                actionTable[0][1] = 16;
                actionTable[1][0] = 34;
                actionTable[1][1] = 7;
                actionTable[2][0] = 16;
                actionTable[2][1] = 2;
                actionTable[3][0] = 39;
                actionTable[3][1] = 0;
                actionCount = 4;
                return;
            case 4:
                actionTable[0][0] = 37;
                actionTable[0][1] = 16;
                actionTable[1][0] = 16;
                actionTable[1][1] = 2;
                actionTable[2][0] = 39;
                actionTable[2][1] = 0;
                actionCount = 3;
                return;
            case 5:
                actionTable[0][0] = 34;
                actionTable[0][1] = 7;
                actionTable[1][0] = 16;
                actionTable[1][1] = 2;
                actionTable[2][0] = 39;
                actionTable[2][1] = 0;
                actionCount = 3;
                return;
            case 6:
                actionTable[0][0] = 16;
                actionTable[0][1] = 2;
                actionTable[1][0] = 39;
                actionTable[1][1] = 0;
                actionCount = 2;
                return;
            case 7:
                actionTable[0][0] = 41;
                actionTable[0][1] = 9;
                actionTable[1][0] = 39;
                actionTable[1][1] = 0;
                actionCount = 2;
                return;
            case 8:
                actionTable[0][0] = 40;
                actionTable[0][1] = 10;
                actionTable[1][0] = 39;
                actionTable[1][1] = 0;
                actionCount = 2;
                return;
            case 9:
                actionCount = 3;
                return;
            case 10:
                actionCount = 2;
                return;
            case 11:
                actionCount = 3;
                return;
            case 12:
                actionTable[0][0] = 36;
                actionTable[0][1] = 3;
                actionTable[1][0] = 39;
                actionTable[1][1] = 0;
                actionCount = 2;
                return;
            case 13:
                actionTable[0][0] = 35;
                actionTable[0][1] = 11;
                actionTable[1][0] = 36;
                actionTable[1][1] = 3;
                actionTable[2][0] = 39;
                actionTable[2][1] = 0;
                actionCount = 3;
                return;
            case 14:
                actionTable[0][0] = 45;
                actionTable[0][1] = 29;
                actionTable[1][0] = 36;
                actionTable[1][1] = 3;
                actionTable[2][0] = 39;
                actionTable[2][1] = 0;
                actionCount = 3;
                return;
            case 15:
                actionTable[0][0] = 14;
                actionTable[0][1] = 5;
                actionTable[1][0] = 18;
                actionTable[1][1] = 19;
                actionTable[2][0] = 36;
                actionTable[2][1] = 3;
                actionTable[3][0] = 39;
                actionTable[3][1] = 0;
                actionCount = 4;
                return;
            case 16:
                actionTable[0][0] = 15;
                actionTable[0][1] = 21;
                actionTable[1][0] = 39;
                actionTable[1][1] = 0;
                actionCount = 2;
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is drawn when there are no options or cursorIndex is negative. The panel is 45
     * pixels wide and 16 pixels per row plus 16 tall, centred on the canvas. For example, 3
     * options give a height of 64, which is top 128 on a 320-pixel canvas.
     */
    private static void drawOptionPopup(Graphics graphics) {
        if (actionCount >= 1 && cursorIndex >= 0) {
            int height = 16 * actionCount + 16;
            int left = ScreenConfig.screenWidth - 45 >> 1;
            int top = ScreenConfig.screenHeight - height >> 1;
            drawButton(graphics, left, top, 45, height, 0);
            for (int row = 0; row < actionCount; row++) {
                // The selected row's bar is filled before its label is drawn, so the label stays
                // visible on top of it.
                if (row == cursorIndex) {
                    Sprite2.setFullClip(graphics);
                    graphics.setColor(4805747);
                    graphics.fillRect(left + 4, top + 7 + row * 16, 37, 13);
                }
                drawItemIcons(graphics, actionTable[row][0], left + 22, top + 8 + row * 16, 0, 17);
            }
            // The arrow sits 9 pixels inside the right edge, level with the selected row.
            drawIconAt(graphics, left + 45 - 9, top + 12 + cursorIndex * 16, false);
            return;
        }
    }

    /**
     * Picks the popup option set for an item. Equippable items get set 15 or set 2, depending on
     * Player2.canDismantle. Category 0 defers to prepareEquipmentOptions. Category 6 gets set 14,
     * and is flagged as a consumable, when index is below 11; otherwise it gets set 12. Any
     * other category loads nothing, so the previous options stay.
     */
    private static void prepareItemOptions(ItemData item) {
        if (ItemData.isEquipmentType(item.category)) {
            if (Player2.canDismantle) {
                loadOptions(15);
                return;
            }
            loadOptions(2);
            return;
        }
        if (item.category == 0) {
            prepareEquipmentOptions(item);
            return;
        }
        if (item.category == 6) {
            if (item.index < 11) {
                // This method only ever sets the flag; it never clears it.
                consumableSelected = true;
                loadOptions(14);
                return;
            }
            loadOptions(12);
        }
    }

    private static void prepareEquipmentOptions(ItemData item) {
        // Items that pass isEarlyStage get the two-row set 12; all others get the four-row set 1.
        if (ItemData.isEarlyStage(item.category, item.index)) {
            loadOptions(12);
            return;
        }
        loadOptions(1);
    }

    /**
     * Draws a 7x4 window of the inventory. Once the selected row passes 3, the window scrolls so
     * that row is the bottom row. For example, selectedIndex 40 is row 5, so the first row is 2 and
     * the window shows slots 14 to 41.
     */
    private static void drawGridCell(Graphics graphics, int x, int y) {
        int firstRow;
        int firstIndex;
        if ((firstRow = selectedIndex / 7) > 3) {
            firstRow -= 3;
            firstIndex = firstRow * 7;
        } else {
            firstIndex = 0;
        }
        int index = firstIndex;
        for (int cell = 0; cell < 28; cell++) {
            // Empty slots draw nothing, but index still advances, so each item stays in its own
            // cell.
            if (GameCanvas.player.getItem(index) != null) {
                short icon = GameCanvas.player.getItem(index).iconId;
                int cellX = x + cell % 7 * 19;
                int cellY = y + cell / 7 * 19;
                drawSlotFrame(graphics, cellX, cellY, GameCanvas.player.getItem(index));
                GameCanvas.drawBuffIcon(graphics, icon, cellX, cellY, GameCanvas.player.getItem(index).category);
                // For counts below 10, a 0 is drawn 4 pixels left of the count's position, so
                // single digits appear with a leading zero (7 shows as 07).
                if (GameCanvas.player.getItem(index).quantity < 10) {
                    drawNumberLarge(graphics, 0, cellX + 19 - 5 + 1, cellY + 11, 0, 1);
                }
                drawNumberLarge(graphics, GameCanvas.player.getItem(index).quantity, cellX + 19, cellY + 11, 0, 1);
            }
            index++;
        }
    }

    /**
     * Draws the slot box, then an extra outline. Modes 27 and 29 outline equippable items and mode
     * 26 outlines usable items; other modes get no outline.
     */
    private static void drawSlotFrame(Graphics graphics, int x, int y, ItemData item) {
        drawFlatBox(graphics, x - 1, y - 1, 18, 18);
        if (activeMode != 27 && activeMode != 29) {
            if (activeMode == 26 && Player2.isMaterial(item)) {
                graphics.setColor(16711680);
                graphics.drawRect(x - 1, y - 1, 17, 17);
            }
        } else if (ItemData.isEquipmentType(item.category)) {
            graphics.setColor(16711680);
            graphics.drawRect(x - 1, y - 1, 17, 17);
            return;
        }
    }

    /**
     * Runs only while a recipe is selected. The title level is selectedIndex + 1, so the first
     * recipe shows level 1. The text is rebuilt only on redrawPending, while the scroll bar and
     * updateAndDraw run every call.
     */
    private static void drawRecipeInfo(Graphics graphics, int x, int y, int width, int height) {
        if (selectedTab >= 0 && selectedIndex >= 0) {
            int textX = x + 8;
            int textY = y + 13;
            if (redrawPending) {
                redrawPending = false;
                int level = selectedIndex + 1;
                String title = new StringBuffer().append("`sH").append(level).append("C\u1ea5p").append(menuLabels[selectedTab]).append("`d")
                        .toString();
                showLabeledPanel(null, new StringBuffer().append(title)
                        .append("\n Thi\u00ean Ch\u00faa c\u1ee7a thi\u1ebft b\u1ecb s\u1ea3n xu\u1ea5t \u0111\u00e1 v\u00e0 v\u1eadt li\u1ec7u c\u1ea7n thi\u1ebft. D")
                        .toString(), textX, textY, width, height, 0, false);
            }
            drawScrollBar(graphics, x, y, 162, 0, true);
            updateAndDraw(graphics);
            return;
        }
    }

    private static void drawItemInfo(Graphics graphics, int x, int y, int width, int height) {
        // Nothing is drawn when infoSlot is -1 or getSlotItem returns no item for it.
        if (infoSlot != -1 && GameCanvas.player.getSlotItem(infoSlot) != null) {
            int textX = x + 8;
            int textY = y + 13;
            if (redrawPending) {
                redrawPending = false;
                buildItemText(GameCanvas.player.getSlotItem(infoSlot), textX, textY, width, height);
            }
            drawScrollBar(graphics, x, y, 162, 0, true);
            updateAndDraw(graphics);
            return;
        }
    }

    /**
     * Builds the description for an item instance and passes it to showLabeledPanel. Upgraded
     * items get a colour from getColorCode and a suffix; for example, level 3 adds " (+3)". The
     * body depends on category: 0, 6 or any other value.
     */
    private static void buildItemText(ItemData item, int x, int y, int width, int height) {
        String text;
        if (item.enhanceLevel > 0) {
            text = new StringBuffer().append("`sH").append(ItemData.getColorCode(item.enhanceLevel)).append(item.name).append(" (+").append(item.enhanceLevel)
                    .append(")").append("`d").toString();
        } else {
            text = new StringBuffer().append("`sH").append(item.name).append("`d").toString();
        }
        String result;
        if (item.category == 0) {
            // For category-0 items with a kind, the grade line appears only when index
            // exceeds 4. The description then comes from getDescription(kind) rather than
            // item.description.
            if (item.kind > -1) {
                String head;
                if (item.index > 4) {
                    head = new StringBuffer().append(text).append("\n").append(item.grade).append("C\u1ea5p").toString();
                } else {
                    head = new StringBuffer().append(text).append("\n").toString();
                }
                result = new StringBuffer().append(head).append(ItemData.getDescription(item.kind)).toString();
            } else {
                result = new StringBuffer().append(text).append("\n").append(item.description).toString();
            }
        } else if (item.category != 6) {
            String levelColor;
            // The class line (requiredLevel) is coloured differently when it exceeds the player's level. It
            // is added only for equippable items.
            if (item.requiredLevel > GameCanvas.player.power) {
                levelColor = "`cff0000";
            } else {
                levelColor = "`d";
            }
            if (ItemData.isEquipmentType(item.category)) {
                text = new StringBuffer().append(text).append("\n").append(levelColor).append("L\u1edbp:").append(item.requiredLevel)
                        .append("`d").toString();
            }
            if (showPrice) {
                text = new StringBuffer().append(text).append("\n Gi\u00e1:").append(Player2.sellPrice(item)).append("`d").toString();
            }
            int effectTotal = item.getEffectTotal();
            // One line per effect, formatted by formatValue. Upgraded items append getUpgradeBonus
            // in brackets after the base value.
            for (int index = 0; index < effectTotal; index++) {
                String line = new StringBuffer().append(text).append("\n").append(effectName(item.getEffectIdAt(index))).toString();
                String valued = new StringBuffer().append(line).append("`sR+").append(formatValue(item.getEffectIdAt(index), item.getEffectValueAt(index))).toString();
                if (item.enhanceLevel > 0) {
                    valued = new StringBuffer().append(valued).append("(+").append(ItemData.computeValue(item.getEffectIdAt(index), item.category, item.grade, item.enhanceLevel))
                            .append(")").toString();
                }
                text = new StringBuffer().append(valued).append("`d").toString();
            }
            String groove = new StringBuffer().append(text).append("\n Groove:").toString();
            short gem;
            // A gemId of -1 means the groove is empty. Otherwise it is a packed id split as type
            // = gem/1000 and id = gem%1000; for example, 3012 gives type 3, id 12.
            if ((gem = item.gemId) == -1) {
                result = new StringBuffer().append(groove).append("Kh\u00f4ng kh\u00ed").toString();
            } else {
                String named = new StringBuffer().append(groove).append("`c9922de").append(ItemData.getNameById(gem)).toString();
                int gemType = gem / 1000;
                int gemId = gem % 1000;
                result = new StringBuffer().append(named).append("\n").append(ItemData.getAltName(gemType, gemId)).toString();
            }
        } else if (item.kind > -1) {
            String head = new StringBuffer().append(text).append("\n").append(item.description).toString();
            result = new StringBuffer().append(head).append("\n`cff0000").append(ItemData.getDescription(item.kind)).toString();
        } else {
            result = new StringBuffer().append(text).append("\n").append(item.description).toString();
        }
        showLabeledPanel(null, result, x, y, width, height, 0, false);
    }

    /**
     * Same text layout as buildItemText but for a template given by type and id, so there is no
     * upgrade level and no gem. The groove line is fixed text. The price comes from getPrice, the
     * class level from getFirstStat, and the equipment test from isEquipmentType.
     */
    private static void buildTemplateText(int type, int id, int x, int y, int width, int height) {
        String text = new StringBuffer().append("`sH").append(ItemData.getName(type, id)).append("`d").toString();
        String result;
        if (type == 0) {
            String head = new StringBuffer().append(text).append("\n").toString();
            if (ItemData.getCategory(type, id) > -1) {
                // Mirrors the cooldown > 4 test in buildItemText: template ids above 4 add the
                // getSecondStat level line.
                if (id > 4) {
                    head = new StringBuffer().append(head).append(ItemData.getSecondStat(type, id)).append("C\u1ea5p").toString();
                }
                result = new StringBuffer().append(head).append(ItemData.getDescription(ItemData.getCategory(type, id))).toString();
            } else {
                result = new StringBuffer().append(head).append(ItemData.getAltName(type, id)).toString();
            }
        } else if (type != 6) {
            String levelColor;
            if (ItemData.getFirstStat(type, id) > GameCanvas.player.power) {
                levelColor = "`cff0000";
            } else {
                levelColor = "`d";
            }
            if (showPrice) {
                text = new StringBuffer().append(text).append("\n Gi\u00e1:").append(ItemData.getPrice(type, id)).append("`d").toString();
            }
            if (ItemData.isEquipmentType(type)) {
                text = new StringBuffer().append(text).append("\n").append(levelColor).append("L\u1edbp:").append(ItemData.getFirstStat(type, id))
                        .append("`d").toString();
            }
            short effectCount = ItemData.getEffectCount(type, id);
            for (int index = 0; index < effectCount; index++) {
                String line = new StringBuffer().append(text).append("\n").append(effectName(ItemData.getEffectType(type, id, index))).toString();
                text = new StringBuffer().append(line).append("`sR+").append(formatValue(ItemData.getEffectType(type, id, index), ItemData.getEffectValue(type, id, index)))
                        .append("`d").toString();
            }
            result = new StringBuffer().append(text).append("\n Groove: H\u1ebft").toString();
        } else if (ItemData.getCategory(type, id) > -1) {
            String head = new StringBuffer().append(text).append("\n").append(ItemData.getAltName(type, id)).toString();
            result = new StringBuffer().append(head).append("\n`cff0000").append(ItemData.getDescription(ItemData.getCategory(type, id))).toString();
        } else {
            result = new StringBuffer().append(text).append("\n").append(ItemData.getAltName(type, id)).toString();
        }
        showLabeledPanel(null, result, x, y, width, height, 0, false);
    }

    // Lists every material of the recipe with owned/needed amounts.
    private static void buildMaterialText(int type, int id, int x, int y, int width, int height) {
        short traitCount = ItemData.getTraitCount(type, id);
        String text = "SH `d` t\u1ed5ng h\u1ee3p v\u1eadt li\u1ec7u c\u1ea7n thi\u1ebft";
        for (int index = 0; index < traitCount; index++) {
            int materialId;
            int needed;
            // Materials that pass isEarlyStage need double the listed amount; for example, a trait value
            // of 3 needs 6. The same rule is repeated in craftSelected, consumeMaterials and
            // refreshCraftableCounts.
            if (!ItemData.isEarlyStage((materialId = ItemData.getTraitId(type, id, index)) / 1000, materialId % 1000)) {
                needed = ItemData.getTraitValue(type, id, index);
            } else {
                needed = ItemData.getTraitValue(type, id, index) * 2;
            }
            short materialType = ItemData.getFirstStatById(materialId);
            short materialLevel = ItemData.getSecondStatById(materialId);
            int owned;
            String line;
            if (ItemData.isEarlyStage(materialId / 1000, materialId % 1000)) {
                // Materials that pass isEarlyStage are counted from Player2.materialCounts, indexed by type
                // and level minus 1, so both values are read as starting at 1. All other materials
                // are counted in the inventory.
                owned = Player2.materialCounts[materialType - 1][materialLevel - 1];
                line = new StringBuffer().append(text).append("\n`sL").append(ItemData.getNameById(materialId)).append("(").append(materialLevel)
                        .append("L\u1edbp) d `").toString();
            } else {
                owned = GameCanvas.player.countItems(materialId / 1000, materialId % 1000);
                line = new StringBuffer().append(text).append("\n`sL").append(ItemData.getNameById(materialId)).append("`d").toString();
            }
            text = new StringBuffer().append(line).append("`sR`c15b62c").append(owned).append("/").append(needed).append("`d")
                    .toString();
        }
        showLabeledPanel(null, text, x, y, width, height, 16777215, false);
    }

    /**
     * Crafts the selected recipe. The recipe value is packed, so 2015 gives type 2 and id 15.
     * Every material is checked without stopping early. Crafting then requires getGold() to be
     * above 0. It consumes the materials, refreshes craftCounts and grants one item. Each
     * outcome sets a message for GameCanvas.showResult.
     */
    private static void craftSelected() {
        boolean enough = true;
        int type = recipeIds[selectedTab][selectedIndex] / 1000;
        int id = recipeIds[selectedTab][selectedIndex] % 1000;
        short traitCount = ItemData.getTraitCount(type, id);
        for (int index = 0; index < traitCount; index++) {
            int materialId;
            int needed;
            if (!ItemData.isEarlyStage((materialId = ItemData.getTraitId(type, id, index)) / 1000, materialId % 1000)) {
                needed = ItemData.getTraitValue(type, id, index);
            } else {
                needed = ItemData.getTraitValue(type, id, index) * 2;
            }
            short materialType = ItemData.getFirstStatById(materialId);
            short materialLevel = ItemData.getSecondStatById(materialId);
            int owned;
            if (ItemData.isEarlyStage(materialId / 1000, materialId % 1000)) {
                owned = Player2.materialCounts[materialType - 1][materialLevel - 1];
            } else {
                owned = GameCanvas.player.countItems(materialId / 1000, materialId % 1000);
            }
            if (owned < needed) {
                enough = false;
            }
        }
        if (enough) {
            if (GameCanvas.player.compactItems() > 0) {
                // Materials are removed before craftCounts is refreshed, so the counts reflect
                // what is left after this craft.
                consumeMaterials(type, id);
                refreshCraftableCounts();
                GameCanvas.player.grantItem(type, id, 1);
                String message = new StringBuffer().append("T\u1ed5ng h\u1ee3p th\u00e0nh c\u00f4ng").append("|")
                        .append(ItemData.getName(type, id)).append("    x").append(1).toString();
                short level = ItemData.getSecondStat(type, id);
                // Built as 6000 + slot, so getNameById names the same type-6 item that grantItem
                // is asked for below.
                int bonusId = 6000 + ItemData.computeSlot(level);
                // 5% chance of a bonus item
                if (GameCanvas.randomRange(0, 100) < 5 && GameCanvas.player.grantItem(6, ItemData.computeSlot(level), 1)) {
                    String lucky = new StringBuffer().append(message).append("| Lucky truy c\u1eadp").toString();
                    message = new StringBuffer().append(lucky).append("|").append(ItemData.getNameById(bonusId)).append("    x").append(1)
                            .toString();
                }
                GameCanvas.showResult(message, 1, 0);
                return;
            }
            GameCanvas.showResult(GameCanvas.labels[11], 1, 0);
            return;
        }
        GameCanvas.showResult("Ch\u1ea5t li\u1ec7u thi\u1ebfu h\u1ee5t", 1, 0);
    }

    /**
     * Removes each material using the same doubling rule as craftSelected's check, so the amount
     * removed matches the amount checked. Materials that pass isEarlyStage are taken from materialCounts;
     * the rest are removed from the inventory.
     */
    private static void consumeMaterials(int type, int id) {
        short traitCount = ItemData.getTraitCount(type, id);
        for (int index = 0; index < traitCount; index++) {
            int materialId;
            int needed;
            if (!ItemData.isEarlyStage((materialId = ItemData.getTraitId(type, id, index)) / 1000, materialId % 1000)) {
                needed = ItemData.getTraitValue(type, id, index);
            } else {
                needed = ItemData.getTraitValue(type, id, index) * 2;
            }
            short materialType = ItemData.getFirstStatById(materialId);
            short materialLevel = ItemData.getSecondStatById(materialId);
            if (ItemData.isEarlyStage(materialId / 1000, materialId % 1000)) {
                Player2.materialCounts[materialType - 1][materialLevel - 1] -= needed;
            } else {
                GameCanvas.player.removeItems(materialId / 1000, materialId % 1000, needed);
            }
        }
    }

    // Recomputes how many of each owned recipe can be crafted (-1 when materials are missing).
    private static void refreshCraftableCounts() {
        for (int group = 0; group < recipeIds.length; group++) {
            for (int slot = 0; slot < recipeIds[group].length; slot++) {
                // Only recipeIds whose ownedFlags entry is not -1 are recomputed; all others keep
                // their earlier craftCounts value.
                if (Player2.ownedFlags[group][slot] != -1) {
                    int type = recipeIds[group][slot] / 1000;
                    int id = recipeIds[group][slot] % 1000;
                    short traitCount = ItemData.getTraitCount(type, id);
                    boolean enough = true;
                    // The result is capped at 99, so a recipe with no materials also gets 99.
                    byte craftable = 99;
                    for (int index = 0; index < traitCount; index++) {
                        int materialId;
                        int needed;
                        if (!ItemData.isEarlyStage((materialId = ItemData.getTraitId(type, id, index)) / 1000, materialId % 1000)) {
                            needed = ItemData.getTraitValue(type, id, index);
                        } else {
                            needed = ItemData.getTraitValue(type, id, index) * 2;
                        }
                        short materialType = ItemData.getFirstStatById(materialId);
                        short materialLevel = ItemData.getSecondStatById(materialId);
                        int owned;
                        if (ItemData.isEarlyStage(materialId / 1000, materialId % 1000)) {
                            owned = Player2.materialCounts[materialType - 1][materialLevel - 1];
                        } else {
                            owned = GameCanvas.player.countItems(materialId / 1000, materialId % 1000);
                        }
                        int times;
                        // The result is the smallest owned/needed ratio across materials. For
                        // example, 7 owned of 2 needed gives 3 and 10 of 4 gives 2, so the count
                        // is 2. Any ratio below 1 marks the recipe -1.
                        if ((times = owned / needed) < 1) {
                            enough = false;
                        } else if (times < craftable) {
                            craftable = (byte) times;
                        }
                    }
                    if (enough) {
                        craftCounts[group][slot] = craftable;
                    } else {
                        craftCounts[group][slot] = -1;
                    }
                }
            }
        }
    }

    /*
     * Holds the static state and per-frame drawing for a centred menu panel: an inventory page with
     * five tabs and a grid or skill list, and a skill page with two 3x4 skill trees. The two page
     * drawers, drawInventoryPage and drawSkillPage, read shared selection fields (selectedTab,
     * selectedIndex, scrollOffset, busy, activeMode and the confirm flags), hand the real drawing to
     * small helpers, and draw overlays last so those cover the page. drawSkillPage rebuilds tipText
     * only while redrawPending is set. The blinking highlights step the shared blinkFrame counter, so
     * they expect one call per frame. assignShortcut writes Player2.shortcutLinks, which drawShortcutRow
     * reads back and clears once a linked item is gone.
     */
    /**
     * Built in drawSkillPage; in mode 2 it holds only the level cost, and in other modes it holds
     * the full tip.
     */
    public static String tipText;

    /**
     * Draws the inventory page from top to bottom: title bar with tab icons, body with the item
     * grid or skill entries, bottom info row, then overlays picked by activeMode.
     */
    private static void drawInventoryPage(Graphics graphics) {
        int baseX = panelX;
        int topY  = panelY + 35;
        int detailY;
        if (selectedTab > -1) {
            // The detail box moves above the list when the selection is not the top visible entry
            // and sits below it otherwise. In grid mode, indices above 6 are past the first row of
            // seven, so index 8 puts the box at topY - 4.
            detailY = selectedIndex - scrollOffset > 0 ? topY - 4 : topY + 96;
        } else {
            detailY = selectedIndex > 6 ? topY - 4 : topY + 96;
        }

        // ── Title bar ─────────────────────────────────────────────────────────
        drawDefaultPanel(graphics, baseX + 36, topY, 104, 40);
        fillBox(graphics, baseX + 38, topY + 14, 100, 24, 0x495473, 0x495473);
        drawItemIcons(graphics, 14, baseX + 88, topY + 1, 0, 17);

        // ── Tab icons ─────────────────────────────────────────────────────────
        for (int i = 0; i < 5; i++) {
            // Five tab icons spaced 19 px apart; each index is passed as both the slot number and
            // the icon choice.
            drawEquipSlot(graphics, baseX + 41 + i * 19, topY + 17, i, i);
        }

        int row2Y = topY + 40 + 2;

        // ── Body panel ────────────────────────────────────────────────────────
        drawDefaultPanel(graphics, baseX + 7, row2Y, 162, 102);
        fillBox(graphics, baseX + 15, row2Y + 17, 138, 81, 0x495473, 0x495473);
        fillBox(graphics, baseX + 154, row2Y + 17, 7, 81, 0x495473, 0x495473);
        fillBox(graphics, baseX + 58, row2Y + 1, 61, 15, 0x495473, 0x495473);
        fillBox(graphics, baseX + 59, row2Y + 2, 59, 13, 2599, 2599);

        // ── Animated scroll arrows ────────────────────────────────────────────
        boolean arrowActive = false;
        int arrowShake = 0;
        // The arrows animate only when no entry is selected. arrowOffset steps 0, 1, 2, 0 once
        // every third frame, and the two arrows move apart by that many pixels.
        if (selectedIndex == -1 && selectedTab > -2) {
            arrowActive = true;
            if (GameCanvas.frameCount % 3 == 0) {
                arrowOffset = arrowOffset > 1 ? 0 : arrowOffset + 1;
            }
            arrowShake = arrowOffset;
        }
        drawArrowButton(graphics, baseX + 70 - arrowShake, row2Y + 4, false, true, arrowActive);
        drawArrowButton(graphics, baseX + 104 + arrowShake, row2Y + 4, false, false, arrowActive);

        // ── Content: skill entries or item grid ───────────────────────────────
        if (selectedTab > -1) {
            drawItemIcons(graphics, categoryIcons[selectedTab], baseX + 88, row2Y + 3, 0, 17);
            drawItemList(graphics, baseX + 18, row2Y + 20);
            secondScrollBar.draw(graphics, baseX + 156, row2Y + 19, selectedIndex);
            drawNumberLarge(graphics, selectedIndex < 0 ? 0 : selectedIndex + 1, baseX + 149, row2Y + 5, 0, 1);
            drawNumberLarge(graphics, 9, baseX + 149, row2Y + 5, 0, 2);
        } else {
            drawItemIcons(graphics, 2, baseX + 88, row2Y + 3, 0, 17);
            drawInventoryGrid(graphics, baseX + 18, row2Y + 20);
            mainScrollBar.draw(graphics, baseX + 156, row2Y + 19, selectedIndex / 7);
            drawNumberLarge(graphics, selectedIndex < 0 ? 0 : selectedIndex + 1, baseX + 149, row2Y + 5, 0, 1);
            drawNumberLarge(graphics, Player2.bagCapacity, baseX + 149, row2Y + 5, 0, 2);
        }
        // The page counter maps selectedTab -1 to 1 and tabs 0..3 to 2..5, shown against a total
        // of 5.
        drawNumberLarge(graphics, selectedTab + 2 > 0 ? selectedTab + 2 : 1, baseX + 20, row2Y + 5, 0, 1);
        drawNumberLarge(graphics, 5, baseX + 20, row2Y + 5, 0, 2);
        drawSelection(graphics, baseX + 18, row2Y + 20);

        int row3Y = row2Y + 102 + 2;

        // ── Bottom info panel (confirm or tip) ───────────────────────────────
        drawDefaultPanel(graphics, baseX + 7, row3Y, 162, 17);
        // Only one bottom element is drawn: a pending confirm shows the shortcut dialog, otherwise
        // the skill info or item detail appears at detailY. The item detail is skipped in mode 28.
        if (shortcutPickerOpen) {
            int dialogX = ScreenConfig.centerX - 59;
            int dialogY = ScreenConfig.centerY - 31;
            drawCenteredMessage(graphics, GameCanvas.labels[18], 118, 62, 0);
            drawHotkeyBar(graphics, dialogX + 6, dialogY + 62 - 9);
        } else if (selectedTab > -1) {
            drawRecipeInfo(graphics, baseX + 7, detailY, 143, 43);
        } else if (activeMode != 28) {
            drawItemInfo(graphics, baseX + 7, detailY, 143, 43);
        }

        // ── Coin counter ──────────────────────────────────────────────────────
        int row4Y = row3Y + 102;
        if (shopActive) {
            fillBox(graphics, baseX + 21, row4Y - 16, 52, 9, 0x6F3400, 0x6F3400);
            drawNumberLarge(graphics, GameCanvas.player.coins, baseX + 70, row4Y - 15, 0, 1);
            drawGoldIcon(graphics, baseX + 8, row4Y - 20);
        }

        // ── Overlay panels by state ───────────────────────────────────────────
        drawOptionPopup(graphics);
        if (activeMode == 9) {
            drawQuantityDialog(graphics, 9, sellCount);
        } else if (activeMode == 19) {
            drawConfirmPanel(graphics);
        } else if (activeMode == 28) {
            drawResultPanel(graphics);
        } else if (activeMode == 3) {
            drawMessagePanel(graphics);
        }
    }

    /**
     * Lays out a 3-column by 4-row skill grid at a 32 px pitch from skillIds[gridIndex], then
     * draws the fixed connectors of that tree and the selection border.
     */
    private static void drawSkillTree(Graphics graphics, int cellX, int cellY, int gridIndex) {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 3; col++) {
                // skillId indexes both GameCanvas.player.skills and skillLevels; -1 leaves the cell
                // empty.
                int skillId = skillIds[gridIndex][row * 3 + col];
                if (skillId != -1) {
                    int x = cellX + col * 32;
                    int y = cellY + row * 32;
                    drawArrowIcon(graphics, x, y, true);
                    // The frame and the level number are drawn even when the skill object is null;
                    // only the icon is skipped.
                    if (GameCanvas.player.skills[skillId] != null) {
                        GameCanvas.drawBuffIcon(graphics, GameCanvas.player.skills[skillId].iconId, x + 2, y + 2, 7);
                    }
                    drawArrowIcon(graphics, x + 12, y + 11, false);
                    drawNumberLarge(graphics, GameCanvas.player.skillLevels[skillId], x + 15, y + 13, 0, 0);
                }
            }
        }

        // Each tree has its own hard-coded connector layout of arrows and edge strips, so changing
        // the grid shape in skillIds means changing these offsets too.
        if (gridIndex == 0) {
            drawArrowButton(graphics, cellX + 26 + 11, cellY + 33, true, true, false);
            drawArrowButton(graphics, cellX + 26 + 11, cellY + 33 + 32, true, true, false);
            drawArrowButton(graphics, cellX + 26 + 43, cellY + 33 + 32, true, true, false);
            drawArrowButton(graphics, cellX + 26 + 43, cellY + 33 + 64, true, true, false);
            drawArrowButton(graphics, cellX + 28, cellY + 37, false, true, false);
            drawArrowButton(graphics, cellX + 28, cellY + 37 + 32, false, true, false);
            // The clip is reset because drawFrameEdge fills with raw fillRect calls, which any
            // clip left by earlier drawing would cut off.
            Sprite2.setFullClip(graphics);
            drawFrameEdge(graphics, cellX + 13 + 26, cellY + 18 + 2, 5, 5, true);
            drawFrameEdge(graphics, cellX + 13 + 26, cellY + 18 + 34, 5, 5, true);
            drawFrameEdge(graphics, cellX + 13 + 58, cellY + 18 + 2, 5, 37, true);
            drawFrameEdge(graphics, cellX + 13 + 58, cellY + 18 + 66, 5, 5, true);
            drawFrameEdge(graphics, cellX + 13 + 14, cellY + 37 + 2, 5, 5, false);
            drawFrameEdge(graphics, cellX + 13 + 14, cellY + 37 + 34, 5, 5, false);
        } else {
            drawArrowButton(graphics, cellX + 26 + 11, cellY + 33, true, true, false);
            drawArrowButton(graphics, cellX + 26 + 11, cellY + 33 + 64, true, true, false);
            drawArrowButton(graphics, cellX + 26 + 43, cellY + 33 + 64, true, true, false);
            drawArrowButton(graphics, cellX + 28, cellY + 37, false, true, false);
            drawArrowButton(graphics, cellX + 28, cellY + 37 + 64, false, true, false);
            Sprite2.setFullClip(graphics);
            drawFrameEdge(graphics, cellX + 13 + 26, cellY + 18 + 2, 5, 5, true);
            drawFrameEdge(graphics, cellX + 13 + 26, cellY + 18 + 34, 5, 37, true);
            drawFrameEdge(graphics, cellX + 13 + 58, cellY + 18 + 66, 5, 5, true);
            drawFrameEdge(graphics, cellX + 13 + 14, cellY + 37 + 2, 5, 5, false);
            drawFrameEdge(graphics, cellX + 13 + 14, cellY + 37 + 66, 5, 5, false);
        }

        // Indices 0..11 map to a grid cell; for example, 7 is column 1, row 2, giving a border at
        // cellX + 31, cellY + 63.
        if (selectedIndex > -1 && selectedIndex < 12) {
            drawPanelBorder(graphics,
                    cellX - 1 + ((selectedIndex % 3) * 32),
                    cellY - 1 + ((selectedIndex / 3) * 32),
                    24, 24);
        } else if (selectedIndex == -1 && busy) {
            // With no cell selected but the tab row focused, the border goes to the right tab
            // (panelX + 93) for tab 1 and to the left tab (panelX + 21) otherwise.
            int tabCenter = panelX + 57;
            int borderX = selectedTab == 1 ? tabCenter + 36 : tabCenter - 36;
            drawPanelBorder(graphics, borderX, panelY + 35 + 2, 65, 18);
        }
    }

    private static void drawFrameEdge(Graphics graphics, int x, int y,
                                      int w, int h, boolean vertical) {
        // Draws a 4-pixel bevelled strip: black lines on both outer edges, then three shades at
        // offsets 1, 2 and 3. With w or h of 5, this fills every column or row.
        if (vertical) {
            graphics.setColor(0x000000);
            graphics.fillRect(x,         y, 1, h);
            graphics.fillRect(x + w - 1, y, 1, h);
            graphics.setColor(0xC4BFB7);
            graphics.fillRect(x + 1, y, 1, h);
            graphics.setColor(0x6C5A56);
            graphics.fillRect(x + 2, y, 1, h);
            graphics.setColor(0x8F8178);
            graphics.fillRect(x + 3, y, 1, h);
        } else {
            graphics.setColor(0x000000);
            graphics.fillRect(x, y,         w, 1);
            graphics.fillRect(x, y + h - 1, w, 1);
            graphics.setColor(0xC4BFB7);
            graphics.fillRect(x, y + 1, w, 1);
            graphics.setColor(0x6C5A56);
            graphics.fillRect(x, y + 2, w, 1);
            graphics.setColor(0x8F8178);
            graphics.fillRect(x, y + 3, w, 1);
        }
    }

    private static void drawSkillPreview(Graphics graphics, int cellX, int cellY) {
        // State 16 is set again on every call. The frame is drawn from frameValue and then
        // advanced, so the preview only moves while this runs each frame.
        GameCanvas.pointerActor.setState(16, false);
        GameCanvas.pointerActor.drawAnimation(graphics, cellX, cellY, false, false,
                GameCanvas.pointerActor.frameValue, 0);
        GameCanvas.pointerActor.advanceFrame();
    }

    /**
     * Highlight box drawn around the hovered shortcut slot in a shortcut row.
     */
    private static void drawHotkeyBar(Graphics graphics, int x, int y) {
        // The red box shows while blinkFrame is 5 or below and hides for 6 to 11, where it wraps
        // to 0. That gives about five frames on and six off. drawSkillPage only steps the same
        // counter when no confirm is pending, so the two never step it in the same frame there.
        if (blinkFrame <= 5) {
            Sprite2.setFullClip(graphics);
            graphics.setColor(0xFF0000);
            graphics.drawRect(x - 1, y - 21, 106, 21);
        } else if (blinkFrame > 10) {
            blinkFrame = 0;
        }
        blinkFrame++;
        // cursorIndex / 4 picks the row of four slots, and cursorIndex % 4 places the border at 24
        // px per slot.
        drawShortcutRow(graphics, x, y, cursorIndex / 4);
        drawPanelBorder(graphics, x + 9 + 24 * (cursorIndex % 4), y - 21, 24, 24);
    }

    /**
     * Link the shortcut slot under the cursor to the selected skill (1) or item (2).
     */
    private static void assignShortcut(int linkType) {
        // Link type 1 stores the skill id from the selected grid cell; any
        // other value stores selectedIndex itself as the bag slot.
        int shortcutSlot = cursorIndex;
        int target = linkType == 1
                ? skillIds[selectedTab][selectedIndex]
                : selectedIndex;
        // The slot's old link is cleared before the new type and id are written into
        // Player2.shortcutLinks.
        GameCanvas.player.clearLinkAt(shortcutSlot);
        Player2.shortcutLinks[shortcutSlot][0] = linkType;
        Player2.shortcutLinks[shortcutSlot][1] = target;
        // For an item that exists, unlinkItem runs first, and only then is the item stamped with
        // the new slot number, cast to byte.
        if (linkType == 2 && GameCanvas.player.getItem(target) != null) {
            Player2.unlinkItem(GameCanvas.player.getItem(target));
            GameCanvas.player.getItem(target).shortcutSlot = (byte) shortcutSlot;
        }
        GameCanvas.showNotice("Thiết lập thành công", 2);
    }

    /**
     * Draw a shortcut bar showing the four linked skills or items of a group.
     */
    public static void drawShortcutRow(Graphics graphics, int x, int y, int group) {
        drawNumberedIcon(graphics, x, y, group);
        Sprite2.setFullClip(graphics);
        for (int i = 0; i < 4; i++) {
            // Group g covers links g*4 to g*4+3; each link holds a type (0 empty, 1 skill, 2 item)
            // and an id.
            int[] link = Player2.shortcutLinks[i + group * 4];
            int type = link[0];
            int linkId = link[1];
            if (type == 2) {
                if (GameCanvas.player.getItem(linkId) != null) {
                    GameCanvas.drawBuffIcon(graphics, GameCanvas.player.getItem(linkId).iconId,
                            x + 12 + i * 24, y - 18,
                            GameCanvas.player.getItem(linkId).category);
                    // While ItemData's timer runs, every item slot shows the shared timer pie; once it is
                    // paused, each slot shows its quantity.
                    if (!ItemData.timerPaused) {
                        drawProgressBar(graphics, x + 12 + i * 24, y - 6,
                                ItemData.elapsed, ItemData.timeout);
                    } else {
                        drawNumberLarge(graphics,
                                GameCanvas.player.getItem(linkId).quantity,
                                x + 12 + i * 24, y - 18, 0, 0);
                    }
                } else {
                    // A link to an item slot that is now empty is reset to type 0 while drawing,
                    // so the slot shows empty from then on.
                    link[0] = 0;
                }
            } else if (type == 1) {
                // Skill links expect GameCanvas.player.skills[linkId] to be non-null. A cooldown pie
                // appears only while the skill is not ready.
                GameCanvas.drawBuffIcon(graphics, GameCanvas.player.skills[linkId].iconId,
                        x + 12 + i * 24, y - 18, 7);
                if (!GameCanvas.player.skills[linkId].ready) {
                    drawProgressBar(graphics, x + 12 + i * 24, y - 6,
                            GameCanvas.player.skills[linkId].elapsedMs,
                            GameCanvas.player.skills[linkId].delayMs);
                }
            }
        }
        drawIcon8(graphics, x, y);
    }

    /**
     * Draw a pie-arc cooldown indicator (partial fill based on time remaining.)
     */
    private static void drawProgressBar(Graphics graphics, int cx, int cy,
                                        long remaining, long total) {
        // Negative totals draw nothing. The long values are cast to int before drawing the pie.
        if (total < 0L) return;
        drawPieProgress(graphics, cx, cy - 12, 16, 16,
                (int) remaining, (int) total);
    }

    /**
     * Fills the part of a w x h box from the phase angle through to the end as up to eight
     * triangles around the centre, so the fill shrinks as phase grows. Callers must pass a nonzero
     * total because the sector math divides by it.
     */
    private static void drawPieProgress(Graphics graphics, int x, int y, int w, int h,
                                        int phase, int total) {
        int cx = x + (w >> 1);
        int cy = y + (h >> 1);
        int px = x, py = y;
        int halfW = w >> 1;
        // k is the eighth where the edge falls, and m is the pixel offset inside it. For w = 16
        // (halfW = 8), phase 5 and total 16, k = 40 / 16 = 2 and m = 320 / 16 - 16 = 4, so sectors 2
        // to 7 are filled and sector 2 starts at (x + w, cy + 4).
        int k = (8 * phase) / total;
        int m = (halfW * 8 * phase) / total - halfW * k;
        if (m < 0) m = 0;
        else if (m > halfW) m = halfW;
        // The clip keeps the triangles inside the box and is not restored afterwards, which is why
        // later drawers call resetClip.
        graphics.setClip(x, y, w, h);
        graphics.setColor(0xD6B0BD);
        for (int sector = k; sector < 8; sector++) {
            // polygonOffsets holds a direction pair per sector, scaled by half the size to give
            // the far corner (ex, ey).
            int ex = cx + (w >> 1) * polygonOffsets[sector * 2];
            int ey = cy + (h >> 1) * polygonOffsets[sector * 2 + 1];
            // Only the first sector starts at the partial offset m; the rest start at their edge's
            // beginning, with s = 0.
            int s = (sector == k) ? m : 0;
            switch (sector) {
                case 0: px = cx + s; py = y; break;
                case 1: px = x + w; py = y + s; break;
                case 2: px = x + w; py = cy + s; break;
                case 3: px = (x + w) - s; py = y + h; break;
                case 4: px = cx - s; py = y + h; break;
                case 5: px = x; py = (y + h) - s; break;
                case 6: px = x; py = cy - s; break;
                case 7: px = x + s; py = y; break;
            }
            graphics.fillTriangle(cx, cy, ex, ey, px, py);
        }
    }

    /**
     * Draws two 18x9 buttons 25 px apart. A choice of 0 or 1 puts a marker on that button, and any
     * other value, such as -1, shows none.
     */
    private static void drawChoiceButtons(Graphics graphics, int x, int y, int choice) {
        fillBox(graphics, x, y, 18, 9, 0x6F3400, 0xFFFFA1);
        fillBox(graphics, x + 25, y, 18, 9, 0x6F3400, 0xFFFFA1);
        drawIndexedIcon(graphics, x + 9, y + 5, 0);
        drawIndexedIcon(graphics, x + 9 + 25, y + 5, 1);
        if (choice == 0) {
            drawIconAt(graphics, x + 9 + 4, y + 5, false);
        } else if (choice == 1) {
            drawIconAt(graphics, x + 9 + 29, y + 5, false);
        }
    }

    /**
     * Draws the skill page: it rebuilds the tip text if flagged, draws the two tabs, row markers,
     * tree, skill points and tip box, and then the confirm or choice overlay.
     */
    private static void drawSkillPage(Graphics graphics) {
        int baseX = panelX;
        int topY = panelY + 35;
        int detailY = topY;
        // Indices above 5 are grid rows 2 and 3, so their tip goes above the tree to avoid
        // covering the selected cell.
        int tipY = selectedIndex > 5 ? topY - 4 : topY + 96;

        // ── Rebuild the tip text of the selected skill ────────────────────────
        updatePendingSkillFlag();
        // The tip text is rebuilt only once per flag, not every frame; clearing the flag first
        // keeps the next frames from rebuilding it.
        if (redrawPending && selectedIndex > -1) {
            redrawPending = false;
            int skillId = skillIds[selectedTab][selectedIndex];
            // activeSkillFlags value 1 marks an active skill, which can go on the shortcut bar.
            int activeSkill = activeSkillFlags[selectedTab][selectedIndex] == 1 ? 1 : 0;
            if (activeMode == 2) {
                String nextLevelInfo = new String();
                // In upgrade mode, an unlearned skill shows the level-1 cost with a next-level
                // header. A learned one shows the cost at its current level, with a different
                // header once the level passes 8 (the maximum shown is 9). The skill id is passed
                // to levelCost plus one.
                if (GameCanvas.player.skillLevels[skillId] < 1) {
                    nextLevelInfo = "`cff0000 cấp độ tiếp theo:`d \n";
                    tipText = "" + SkillTable.levelCost(skillId + 1, 1);
                } else {
                    nextLevelInfo = GameCanvas.player.skillLevels[skillId] > 8
                            ? "`ceb9745 đầu:`d \n"
                            : "Đánh giá hiện tại: `d \n";
                    tipText = "" + SkillTable.levelCost(skillId + 1,
                            GameCanvas.player.skillLevels[skillId]);
                }
                showIconPanel(null, nextLevelInfo + SkillTable.skillDescriptions[skillId],
                        tipText, baseX + 15, tipY + 13, 143, 43, 0, false);
            } else {
                // Outside mode 2, the tip is the name and level out of 9, plus cost and cooldown
                // for active skills, or the passive line otherwise.
                tipText = "";
                tipText = tipText + SkillTable.skillNames[skillId];
                tipText += "`sR`c0aa90a" + GameCanvas.player.skillLevels[skillId] + "/" + 9 + "`d";
                if (activeSkill != 0) {
                    tipText += "\n Tiêu thụ `c0aa90a" +
                            SkillTable.skillCosts[skillId] + "`d";
                    tipText += "Cool `c0aa90a" + SkillTable.skillCooldowns[skillId] / 1000 +
                            "Thứ hai" + "`d";
                    tipText += "\n `cff0000công nghệ hoạt động, bạn có thể đặt thanh shortcut`d";
                } else {
                    tipText += "\n `cff0000Công nghệ thụ động, không thể được đặt vào thanh phím tắt`d";
                }
                showLabeledPanel(null, tipText, baseX + 15, tipY + 13, 143, 43, 0, false);
            }
        }

        // ── Body panel ────────────────────────────────────────────────────────
        drawDefaultPanel(graphics, baseX + 7, topY, 162, 144);
        // The selected tab gets the highlight colour, and the other gets the panel blue. Any
        // selectedTab other than 1 highlights the left tab.
        int tabFill = 16765035, tabOutline = 16765035;
        fillBox(graphics, baseX + 58 - 36, topY + 3, 61, 15,
                selectedTab != 1 ? tabFill : 0x495473,
                selectedTab != 1 ? tabOutline : 0x495473);
        fillBox(graphics, baseX + 59 - 36, topY + 4, 59, 13, 2599, 2599);
        fillBox(graphics, baseX + 58 + 36, topY + 3, 61, 15,
                selectedTab == 1 ? tabFill : 0x495473,
                selectedTab == 1 ? tabOutline : 0x495473);
        fillBox(graphics, baseX + 59 + 36, topY + 4, 59, 13, 2599, 2599);

        drawItemIcons(graphics, arrowIconIds[0], baseX + 88 - 36, topY + 5, 0, 17);
        drawItemIcons(graphics, arrowIconIds[1], baseX + 88 + 36, topY + 5, 0, 17);
        if (selectedTab == 0) {
            drawToggleIcon(graphics, baseX + 88 - 24 - 36, topY + 5 + 1, 1);
        } else if (selectedTab == 1) {
            drawToggleIcon(graphics, baseX + 88 - 24 + 36, topY + 5 + 1, 1);
        }

        // ── Animated arrows ───────────────────────────────────────────────────
        if (selectedIndex == -1 && busy && GameCanvas.frameCount % 3 == 0) {
            arrowOffset = arrowOffset > 1 ? 0 : arrowOffset + 1;
        }
        // Four row markers 32 px apart line up with the four tree rows and carry the fixed numbers
        // 1, 7, 15 and 24.
        drawItemIcons(graphics, 13, baseX + 10, topY + 26, 0, 20);
        drawItemIcons(graphics, 13, baseX + 10, topY + 26 + 32, 0, 20);
        drawItemIcons(graphics, 13, baseX + 10, topY + 26 + 64, 0, 20);
        drawItemIcons(graphics, 13, baseX + 10, topY + 26 + 96, 0, 20);
        fillBox(graphics, baseX + 37, topY + 28, 14, 9, 0x495473, 0x495473);
        fillBox(graphics, baseX + 37, topY + 28 + 32, 14, 9, 0x495473, 0x495473);
        fillBox(graphics, baseX + 37, topY + 28 + 64, 14, 9, 0x495473, 0x495473);
        fillBox(graphics, baseX + 37, topY + 28 + 96, 14, 9, 0x495473, 0x495473);
        drawNumberLarge(graphics, 1, baseX + 37 + 7, topY + 29, 0, 7);
        drawNumberLarge(graphics, 7, baseX + 37 + 7, topY + 29 + 32, 0, 7);
        drawNumberLarge(graphics, 15, baseX + 37 + 7, topY + 29 + 64, 0, 7);
        drawNumberLarge(graphics, 24, baseX + 37 + 7, topY + 29 + 96, 0, 7);

        // ── Skill tree (3 cols × 4 rows) ──────────────────────────────────────
        drawSkillTree(graphics, baseX + 59, topY + 22,
                selectedTab != 1 ? 0 : 1);

        // ── Bottom info row: skill points, blinking while unspent ─────────────
        int bottomY = topY + 144 + 2;
        drawDefaultPanel(graphics, baseX + 7, bottomY, 162, 17);
        drawItemIcons(graphics, 28, baseX + 71, bottomY + 3, 0, 20);
        fillBox(graphics, baseX + 126, bottomY + 4, 21, 9, 0x495473, 0x495473);
        drawNumberLarge(graphics, GameCanvas.player.skillPoints, baseX + 136, bottomY + 5, 0, 7);
        // Unspent skill points make the points row blink with the same 0..11 cycle as
        // drawHotkeyBar, but only when no shortcut confirm is open.
        if (!shortcutPickerOpen && GameCanvas.player.skillPoints > 0) {
            if (blinkFrame <= 5) {
                Sprite2.setFullClip(graphics);
                graphics.setColor(16765035);
                graphics.drawRect(baseX + 68, bottomY, 81, 17);
            } else if (blinkFrame > 10) {
                blinkFrame = 0;
            }
            blinkFrame++;
        }

        // ── Tip box of the selected skill ─────────────────────────────────────
        if (selectedIndex > -1) {
            drawScrollBar(graphics, baseX + 7, tipY, 162, 0, true);
            updateAndDraw(graphics);
            if (activeMode == 2) {
                drawSkillPreview(graphics, baseX + 164, tipY + 22 + 43);
            }
        }

        // ── Confirm / tip overlays ────────────────────────────────────────────
        if (shortcutPickerOpen) {
            int dialogX = ScreenConfig.centerX - 59;
            int dialogY = ScreenConfig.centerY - 31;
            drawCenteredMessage(graphics, GameCanvas.labels[18], 118, 62, 0);
            drawHotkeyBar(graphics, dialogX + 6, dialogY + 62 - 9);
        } else if (choicePending) {
            // The highlighted choice appears only when the selection is in grid row 3 (indices 9
            // to 11); confirmFlag true marks choice 0.
            if (selectedIndex / 3 == 3) {
                drawChoiceButtons(graphics, baseX + 20, detailY + 93, confirmFlag ? 0 : 1);
            } else {
                drawChoiceButtons(graphics, baseX + 20, detailY + 93, -1);
            }
        }

        drawOptionPopup(graphics);
    }

    /**
     * Number of visible rows in the list.
     */
    private static int visibleRowCount() {
        // currentTab 3 shows 4 rows, 1 shows 3, and anything else shows 6.
        if (currentTab == 3) return 4;
        if (currentTab == 1) return 3;
        return 6;
    }

    /**
     * Ensure the hovered row is scrolled into view.
     */
    private static void scrollIntoView(int index) {
        // Scrolls only when the index is past the bottom, making it the last visible row. With 6
        // rows and offset 0, index 8 sets the offset to 3, showing rows 3 to 8.
        if (index - scrollOffset > visibleRowCount() - 1) {
            scrollOffset = index - (visibleRowCount() - 1);
        }
    }

    /**
     * Scroll up so that a row above the current top becomes the top row.
     */
    private static void scrollUpTo(int index) {
        // Changes the offset only for a valid index above the current top, making it the top row.
        if (index >= 0 && index < scrollOffset) {
            scrollOffset = index;
            if (scrollOffset < 0) scrollOffset = 0;
        }
    }

    /**
     * Draws a tab shape: a 2-pixel lip inset by 3 px and the main body outlined in a tan colour.
     * The body and the lip's inner rows are then filled with the border colour so the top edge
     * steps inward.
     */
    private static void drawTabFrame(Graphics graphics, int x, int y, int w, int h, int border) {
        int ix = x + 3;
        int iy = y + 2;
        graphics.setColor(0xC38C68);
        graphics.drawRect(ix,     y,  w - 6 - 1, 2);
        graphics.drawRect(x,      iy, w - 1,     h - 2 - 1);
        graphics.setColor(border);
        graphics.fillRect(x + 1,  iy + 1, w - 2, h - 4);
        graphics.fillRect(ix,     iy,     w - 6, 1);
        graphics.fillRect(ix + 1, iy - 1, w - 8, 1);
    }

	/*
	 * Static menu state and the drawing routines for a set of panels centred on a 176x204 frame: a
	 * quest list with a detail text box, a two-tab item list, a popup menu with modal dialogs, and a
	 * detail screen with a 7x4 icon grid. Every method reads and writes the same static fields.
	 * selectedIndex and scrollOffset decide which rows are drawn and where the focus arrow goes.
	 * redrawPending makes a detail text be built once, and it is built again only after the flag is
	 * set anew. activeMode picks the dialog drawn on top. render chooses a screen from shopActive,
	 * then smithActive, so openShopView or openSmithView must run first, and openShopView's loadPageData
	 * fills pageItems before the grid reads it.
	 */
	private static int cachedWidth;

	/**
	 * Rows are 20 pixels apart. The selected row is raised 3 pixels, gets a 1-pixel line above it
	 * and white text. For example, with scrollOffset 2, selectedIndex 4 and y 100 the selected row
	 * is drawn at 100 + 40 - 3 = 137. A quest name is centred at the top of its row (anchor 17 is
	 * TOP|HCENTER).
	 */
	private static void drawQuestList(Graphics g, int x, int y, int width, int height) {
		int iconX = x + 5;
		Sprite2.setFullClip(g);
		g.setFont(GameCanvas.menuFont);

		for (int row = scrollOffset; row < scrollOffset + visibleRowCount(); ++row) {
			// The clip is set again on every row to the list area plus 3 pixels upward, so the
			// raised selected row is not cut off.
			Sprite2.setClip(g, x, y - 3, width, height + 3);
			int rowY;
			if (row == selectedIndex) {
				rowY = y + (selectedIndex - scrollOffset) * 20 - 3;
				g.setColor(2599);
				g.fillRect(x + 3, rowY - 1, width - 6, 1);
				drawTabFrame(g, x, rowY, width, 20 + 5, 0);
				g.setColor(16777215);
			} else {
				rowY = y + (row - scrollOffset) * 20;
				drawTabFrame(g, x, rowY, width, 20 + 5, 0);
				g.setColor(6512993);
			}

			AnimSprite quest;
			// The assignment inside the test runs only after the null-array and range checks pass,
			// so a missing quest leaves its frame empty.
			if (GameCanvas.player.quests != null && row < GameCanvas.player.quests.length && (quest = GameCanvas.player.quests[row]) != null) {
				g.drawString(quest.name, x + (width >> 1), rowY + 3, 17);
			}
		}

		// The arrow is drawn after the loop so it lies over the row frames.
		if (selectedIndex > -1) {
			drawIconAt(g, iconX, y + (selectedIndex - scrollOffset) * 20, true);
		}
	}

	private static void drawQuestPage(Graphics g) {
		int x = panelX;
		int y = panelY + 34;
		drawDefaultPanel(g, x + 7, y, 162, 164);
		fillBox(g, x + 158, y + 10, 7, 72, 4805747, 4805747);
		mainScrollBar.draw(g, x + 160, y + 12, selectedIndex);
		drawQuestList(g, x + 11, y + 5, 145, 144);
		drawScrollBar(g, x + 11 - 2, y + 93, 154, 0, true);

		updateAndDraw(g);
		// The detail text is built only on a frame where redrawPending is set and a quest is
		// selected, and it is handed to showLabeledPanel once.
		if (redrawPending && selectedIndex > -1) {
			redrawPending = false;
			String text = new String();
			AnimSprite quest;
			if ((quest = GameCanvas.player.quests[selectedIndex]) != null) {
				if (quest.done && quest.rowCount > 0) {
					text = text + "`sH`cff0000(" + questStatusTexts[0] + ")`d\n";
				}

				// One line per requirement i below quest.rowCount: a type name, then haves[i] "/"
				// needs[i], closed by the backtick code and a newline.
				for (int i = 0; i < quest.rowCount; ++i) {
					text = text + Player2.TYPE_NAMES[quest.types[i]] + ":" + quest.haves[i] + "/" + quest.needs[i] + "`d\n";
				}
			}

			showLabeledPanel(null, quest != null ? text + quest.text : text, x + 17, y + 106, 137, 43, 0, false);
		}

	}

	private static void drawSystemPage(Graphics g) {
		Sprite2.setFullClip(g);
		int x = panelX;
		int y = panelY + 34;
		int listY = y + 7 + 24;
		drawDefaultPanel(g, x + 7, y, 162, 164);

		// The menu boxes are 100 wide, centred, and 27 pixels apart from listY; row 0 keeps its
		// own colour 16711680 unless it is selected.
		for (int i = 0; i < systemLabels.length; ++i) {
			int boxHeight = GfxUtil.fontHeight + 4;
			int boxX = ScreenConfig.screenWidth - 100 >> 1;
			int boxY = listY + 27 * i + 3;
			drawFlatBox(g, boxX, boxY, 100, boxHeight);
			int textColor;
			if (selectedIndex == i) {
				textColor = 16777215;
				g.setColor(16777215);
			} else {
				textColor = 6512993;
				g.setColor(6512993);
				if (i == 0) {
					textColor = 16711680;
				}
			}

			Sprite2.setFullClip(g);
			g.setFont(GameCanvas.menuFont);
			GfxUtil.drawAlignedString(g, systemLabels[i], textColor, 16777121, boxX + 2, boxY + 2, 100 - 2, boxHeight - 4, 0, 3);
		}

		// The dialog width scales with charWidth; with charWidth 10 it is 8 * 10 + 20 = 100.
		int dialogWidth;
		int dialogX;
		int dialogY;
		if (activeMode == 8) {
			dialogWidth = GameCanvas.charWidth * 8 + 20;
			dialogX = ScreenConfig.screenWidth - dialogWidth >> 1;
			dialogY = ScreenConfig.screenHeight - 82 >> 1;
			drawButton(g, dialogX, dialogY, dialogWidth, 82, 0);
			g.setColor(16777215);
			g.setFont(GameCanvas.menuFont);
			g.drawString(GameCanvas.labels[6], ScreenConfig.screenWidth >> 1, dialogY + 24 + 3, 33);
			drawGauge(g, ScreenConfig.centerX, dialogY + 48 - 5, 1);
		} else if (activeMode == 12) {
			dialogWidth = GameCanvas.charWidth * 6 + 20;
			dialogX = ScreenConfig.screenWidth - dialogWidth >> 1;
			dialogY = ScreenConfig.screenHeight - 58 >> 1;
			drawButton(g, dialogX, dialogY, dialogWidth, 58, 0);
			g.setClip(dialogX, dialogY, dialogWidth, 58);
			g.setFont(GameCanvas.menuFont);
			// Both lines start at colour 0, and only the line picked by cursorIndex (0 is the
			// first) gets the highlight colour.
			int firstColor = 0;
			int secondColor = 0;
			if (cursorIndex == 0) {
				firstColor = 13565952;
			} else {
				secondColor = 13565952;
			}

			g.setColor(firstColor);
			g.drawString("<1>", dialogX + 10, dialogY + 5 + 24, 36);
			// A save level of -1 (no save) shows a fixed text instead of the level.
			if (GameCanvas.saveLevels[0] == -1) {
				g.drawString("Không khí", dialogX + 10 + GameCanvas.charWidth * 3, dialogY + 5 + 24, 36);
			} else {
				g.drawString("Lớp" + GameCanvas.saveLevels[0], dialogX + 10 + GameCanvas.charWidth * 2, dialogY + 5 + 24, 36);
			}

			g.setColor(secondColor);
			g.drawString("<2>", dialogX + 10, dialogY + 5 + 48, 36);
			if (GameCanvas.saveLevels[1] == -1) {
				g.drawString("Không khí", dialogX + 10 + GameCanvas.charWidth * 3, dialogY + 5 + 48, 36);
			} else {
				g.drawString("Lớp" + GameCanvas.saveLevels[1], dialogX + 10 + GameCanvas.charWidth * 2, dialogY + 5 + 48, 36);
			}
		} else if (activeMode == 13) {
			dialogWidth = GameCanvas.charWidth * 8 + 20;
			dialogX = ScreenConfig.screenWidth - dialogWidth >> 1;
			dialogY = ScreenConfig.screenHeight - 82 >> 1;
			// confirmFlag decides whether the left (label 23) or the right (label 22) button is
			// drawn as selected.
			drawTwoButtonDialog(g, dialogX, dialogY, dialogWidth, 82, 23, 22, confirmFlag);
			g.setColor(16777215);
			g.setFont(GameCanvas.menuFont);
			g.drawString(GameCanvas.labels[36], ScreenConfig.screenWidth >> 1, dialogY + 24 + 3, 33);
		} else if (activeMode == 14) {
			dialogWidth = GameCanvas.charWidth * 8 + 20;
			dialogX = ScreenConfig.screenWidth - dialogWidth >> 1;
			dialogY = ScreenConfig.screenHeight - 82 >> 1;
			drawTwoButtonDialog(g, dialogX, dialogY, dialogWidth, 82, 23, 22, confirmFlag);
			g.setColor(16777215);
			g.setFont(GameCanvas.menuFont);
			g.drawString(GameCanvas.labels[17], ScreenConfig.screenWidth >> 1, dialogY + 24 + 3, 33);
		}

	}

	/**
	 * Bars are 10 wide for style 0 and 3 wide otherwise, with 2 pixels between them. For style 0
	 * the step is 12, the total width is 8 * 12 - 2 = 94 and the first bar starts at centerX - 47.
	 * Bar i is 2 + 2i high with its top at baseY - 2i, so all bar bottoms line up at baseY + 2.
	 * Bars below GameCanvas.musicVolume are lit. Style 0 puts the cursor animation at both ends,
	 * and the other style puts arrow buttons there.
	 */
	public static void drawGauge(Graphics g, int centerX, int y, int style) {
		int barWidth;
		if (style == 0) {
			barWidth = 10;
		} else {
			barWidth = 3;
		}

		int step = barWidth + 2;
		int totalWidth = 8 * step - 2;
		int left = centerX - (totalWidth >> 1);
		int baseY = y + 2 + 14;

		// eight bars of rising height, lit up to the current level
		for (int i = 0; i < 8; ++i) {
			if (i < GameCanvas.musicVolume) {
				g.setColor(13578260);
			} else {
				g.setColor(5066057);
			}

			g.fillRect(left + step * i, baseY - 2 * i, barWidth, 2 + 2 * i);
		}

		if (style == 0) {
			GameCanvas.cursorActor.setState(7, false);
			GameCanvas.cursorActor.drawAnimation(g, left - 2, baseY - 5, false, false, GameCanvas.cursorActor.frameValue, 0);
			GameCanvas.cursorActor.drawAnimation(g, left + totalWidth + 2, baseY - 5, true, false, GameCanvas.cursorActor.frameValue, 0);
		} else {
			drawArrowButton(g, left - 2 - 2, baseY - 5 - 1, false, true, true);
			drawArrowButton(g, left + totalWidth + 2 + 2, baseY - 5 - 1, false, false, true);
		}

	}

	/**
	 * Draws only when statusText is set. The box is 10 pixels wider than the text, and its fill
	 * and outline start at negative x, so the left edge lies just off screen in the top-left
	 * corner.
	 */
	public static void drawTooltip(Graphics g) {
		if (statusText != null) {
			int width = GameCanvas.menuFont.stringWidth(statusText) + 10;
			int height = GfxUtil.fontHeight + 8;

			Sprite2.setFullClip(g);
			g.setColor(12881255);
			g.fillRect(-1, 1, width + 2, height + 2);
			g.setColor(1575944);
			g.drawRect(-2, 0, width + 3, height + 3);
			drawFramedBox(g, 0, 2, width, height, 1182474, 9396543);
			GfxUtil.drawAlignedString(g, statusText, 16777215, 16777121, 0, 2, width, height, 0, 3);
		}

	}

	/**
	 * The box is centred on screen, and the text is inset 5 pixels at each side and 8 at top and
	 * bottom.
	 */
	private static void drawCenteredMessage(Graphics g, String message, int width, int height, int style) {
		int x = ScreenConfig.screenWidth - width >> 1;
		int y = ScreenConfig.screenHeight - height >> 1;
		drawButton(g, x, y, width, height, style);
		Sprite2.setFullClip(g);
		GfxUtil.drawAlignedString(g, message, 16777215, 0, x + 5, y + 8, width - 10, height - 16, 0, 17);
	}

	/**
	 * Same row layout and selection look as drawQuestList. Labels come from recipeIds for the chosen
	 * tab, and a row is skipped when it falls past that tab's entries.
	 */
	private static void drawRecipeList(Graphics g, int x, int y, int width, int height) {
		int iconX = x + 5;
		Sprite2.setFullClip(g);
		g.setFont(GameCanvas.menuFont);

		for (int row = scrollOffset; row < scrollOffset + visibleRowCount(); ++row) {
			Sprite2.setClip(g, x, y - 3, width, height + 3);
			int rowY;
			if (row == selectedIndex) {
				rowY = y + (selectedIndex - scrollOffset) * 20 - 3;
				g.setColor(2599);
				g.fillRect(x + 3, rowY - 1, width - 6, 1);
				drawTabFrame(g, x, rowY, width, 20 + 5, 0);
				g.setColor(16777215);
			} else {
				rowY = y + (row - scrollOffset) * 20;
				drawTabFrame(g, x, rowY, width, 20 + 5, 0);
				g.setColor(6512993);
			}

			if (row > -1 && selectedTab > -1 && row < recipeIds[selectedTab].length) {
				// entries are packed as id / 1000 and id % 1000
				int entryType = recipeIds[selectedTab][row] / 1000;
				int entryId = recipeIds[selectedTab][row] % 1000;
				// A nonzero owned flag draws a marker icon at the left of the row.
				if (Player2.ownedFlags[selectedTab][row] != 0) {
					drawIcon10(g, x + 3, rowY + 4);
				}

				// The clip is restored after the marker icon, before the label is drawn.
				Sprite2.setClip(g, x, y - 3, width, height + 3);
				String label;
				// A positive count adds an "(xN)" suffix to the name.
				if (craftCounts[selectedTab][row] > 0) {
					label = ItemData.getName(entryType, entryId) + "(x" + craftCounts[selectedTab][row] + ")";
				} else {
					label = ItemData.getName(entryType, entryId);
				}

				g.drawString(label, x + (width >> 1), rowY + 3, 17);
			}
		}

		if (selectedIndex > -1) {
			int rowY = y + (selectedIndex - scrollOffset) * 20;
			// The focus arrow is hidden while choicePending is set.
			if (!choicePending) {
				drawIconAt(g, iconX, rowY, true);
			}
		}

	}

	private static void drawCraftingPage(Graphics g) {
		int x = panelX;
		int y = panelY + 34;
		drawDefaultPanel(g, x + 7, y, 162, 164);
		int activeColor = 16765035;
		// Tab 0 gets the bright outline whenever selectedTab is not 1, including -1.
		fillBox(g, x + 22, y + 3, 61, 15, selectedTab != 1 ? activeColor : 4805747, selectedTab != 1 ? activeColor : 4805747);
		fillBox(g, x + 23, y + 4, 59, 13, 2599, 2599);
		fillBox(g, x + 94, y + 3, 61, 15, selectedTab == 1 ? activeColor : 4805747, selectedTab == 1 ? activeColor : 4805747);
		fillBox(g, x + 95, y + 4, 59, 13, 2599, 2599);
		drawItemIcons(g, buttonIcons[0], x + 52, y + 5, 0, 17);
		drawItemIcons(g, buttonIcons[1], x + 124, y + 5, 0, 17);
		// With no row selected and busy set, a border is drawn 36 pixels left or right of panelX +
		// 57 around the current tab.
		if (selectedIndex == -1 && busy) {
			int tabX = panelX + 57;
			int borderX;
			if (selectedTab == 1) {
				borderX = tabX + 36;
			} else {
				borderX = tabX - 36;
			}

			drawPanelBorder(g, borderX, panelY + 35 + 2, 65, 18);
		}

		activeColor = 0;
		// arrowOffset cycles 0, 1, 2, 0 and moves on only on every third frameCount tick.
		if (selectedIndex == -1 && busy && GameCanvas.frameCount % 3 == 0) {
			if (arrowOffset > 1) {
				arrowOffset = 0;
			} else {
				++arrowOffset;
			}
		}

		fillBox(g, x + 158, y + 21, 7, 125, 4805747, 4805747);
		// The counter shows selectedIndex + 1 (0 when nothing is selected) over the max of the
		// chosen tab's scroll bar.
		if (selectedTab == 1) {
			secondScrollBar.draw(g, x + 160, y + 22, selectedIndex);
			drawNumberLarge(g, selectedIndex < 0 ? 0 : selectedIndex + 1, x + 143, y + 151, 0, 1);
			drawNumberLarge(g, secondScrollBar.max, x + 143, y + 151, 0, 2);
		} else {
			mainScrollBar.draw(g, x + 160, y + 22, selectedIndex);
			drawNumberLarge(g, selectedIndex < 0 ? 0 : selectedIndex + 1, x + 143, y + 151, 0, 1);
			drawNumberLarge(g, mainScrollBar.max, x + 143, y + 151, 0, 2);
		}

		drawRecipeList(g, x + 11, y + 21, 145, 144);
		int panelTop;
		// When the selected row is more than two rows below the top, the detail box moves up to y
		// - 4; otherwise it sits at y + 96, so it does not cover the row.
		if (selectedIndex - scrollOffset > 2) {
			panelTop = y - 4;
		} else {
			panelTop = y + 96;
		}

		int textX = x + 14;
		int textY = panelTop + 13;
		if (activeMode == 20) {
			int dialogWidth = GameCanvas.charWidth * 8 + 20;
			int offset = 0;
			int dialogX = ScreenConfig.screenWidth - dialogWidth >> 1;
			int dialogY = (ScreenConfig.screenHeight - 154 >> 1) + 15;
			if (redrawPending) {
				redrawPending = false;
				// The bounds check keeps a stale selectedIndex from reading past the tab's
				// entries.
				if (selectedIndex > -1 && selectedTab > -1 && selectedIndex < recipeIds[selectedTab].length) {
					buildMaterialText(recipeIds[selectedTab][selectedIndex] / 1000, recipeIds[selectedTab][selectedIndex] % 1000, dialogX + 10, dialogY + 5, dialogWidth - 20, 144);
				}
			}

			drawTwoButtonDialog(g, dialogX, dialogY, dialogWidth, 154, 21, 22, confirmFlag);
			updateAndDraw(g);
		} else {
			if (redrawPending) {
				redrawPending = false;
				if (selectedIndex > -1 && selectedTab > -1 && selectedIndex < recipeIds[selectedTab].length) {
					buildTemplateText(recipeIds[selectedTab][selectedIndex] / 1000, recipeIds[selectedTab][selectedIndex] % 1000, textX, textY, 143, 43);
				}
			}

			if (selectedIndex > -1) {
				drawScrollBar(g, x + 7, panelTop, 162, 0, true);
				updateAndDraw(g);
			}
		}

	}

	/**
	 * A bar runs along the bottom of the dialog, and each half of it holds one button centred in
	 * that half. With width 100 and charWidth 10, barWidth is 94, the button is 24 wide, leftX is
	 * x + 26 and rightX is x + 73. The selected button is filled and the other is black, and the
	 * cursor icon sits just right of the selected button at its middle height.
	 */
	private static void drawTwoButtonDialog(Graphics g, int x, int y, int width, int height, int leftLabel, int rightLabel, boolean leftSelected) {
		drawButton(g, x, y, width, height, 0);
		int barWidth = width - 6;
		int barHeight = GfxUtil.fontHeight + 8;
		g.setColor(6508348);
		g.fillRect(x + 3, y + height - barHeight - 3, barWidth, barHeight);
		g.setColor(14471365);
		g.drawRect(x + 2, y + height - barHeight - 4, barWidth + 1, GfxUtil.fontHeight + 8 + 1);
		int padding = 4;
		int buttonWidth = GameCanvas.charWidth * 2 + padding;
		int buttonHeight = GfxUtil.fontHeight + 2;
		int leftX = x + 3 + (barWidth / 2 - buttonWidth) / 2;
		int rightX = x + 3 + (barWidth / 2 - buttonWidth) / 2 + barWidth / 2;
		int buttonY = y + height - barHeight;
		int cursorX;
		int cursorY;
		if (leftSelected) {
			g.setColor(3684482);
			g.fillRect(leftX, buttonY, buttonWidth, buttonHeight);
			g.setColor(0);
			g.fillRect(rightX, buttonY, buttonWidth, buttonHeight);
			cursorX = leftX + buttonWidth;
			cursorY = buttonY + buttonHeight / 2;
		} else {
			g.setColor(0);
			g.fillRect(leftX, buttonY, buttonWidth, buttonHeight);
			g.setColor(3684482);
			g.fillRect(rightX, buttonY, buttonWidth, buttonHeight);
			cursorX = rightX + buttonWidth;
			cursorY = buttonY + buttonHeight / 2;
		}

		g.setColor(16777215);
		g.setFont(GameCanvas.menuFont);
		g.drawString(GameCanvas.labels[leftLabel], leftX + 2, buttonY + 1, 20);
		g.drawString(GameCanvas.labels[rightLabel], rightX + 2, buttonY + 1, 20);
		drawIconAt(g, cursorX, cursorY, false);
		Sprite2.setFullClip(g);
	}

	private static void drawSingleButtonDialog(Graphics g, int x, int y, int width, int height, int label) {
		drawButton(g, x, y, width, height, 0);
		int barWidth = width - 6;
		int barHeight = GfxUtil.fontHeight + 8;
		g.setColor(6508348);
		g.fillRect(x + 3, y + height - barHeight - 3, barWidth, barHeight);
		g.setColor(14471365);
		g.drawRect(x + 2, y + height - barHeight - 4, barWidth + 1, GfxUtil.fontHeight + 8 + 1);
		int padding = 4;
		int buttonWidth = GameCanvas.charWidth * 2 + padding;
		int buttonHeight = GfxUtil.fontHeight + 2;
		// The single button is centred across the whole bar instead of one half of it.
		int buttonX = x + 3 + (barWidth - buttonWidth) / 2;
		int buttonY = y + height - barHeight;
		g.setColor(3684482);
		g.fillRect(buttonX, buttonY, buttonWidth, buttonHeight);
		int cursorX = buttonX + buttonWidth;
		int cursorY = buttonY + buttonHeight / 2;
		g.setColor(16777215);
		g.setFont(GameCanvas.menuFont);
		g.drawString(GameCanvas.labels[label], buttonX + 2, buttonY + 1, 20);
		drawIconAt(g, cursorX, cursorY, false);
		Sprite2.setFullClip(g);
	}

	/**
	 * Sets shopActive, so render takes the drawShopScreen path, turns on the price line of the item
	 * texts, and loads page shopPage (the shopkeeper's page) from shopPages; shopPage must be
	 * a valid row index there.
	 */
	private static void openShopView() {
		canConfirm = true;
		shopActive = true;
		redrawPending = true;
		busy = false;
		selectedTab = -1;
		showPrice = true;
		loadPageData(shopPage);
	}

	/**
	 * Sets canConfirm and isReadOnly only; render reads neither, so the screen drawn does not
	 * change.
	 */
	private static void openAltView() {
		canConfirm = true;
		isReadOnly = true;
		busy = false;
	}

	/**
	 * Sets smithActive, so render uses drawSmithScreen unless shopActive is also set, and clears
	 * activeMode so no dialog is drawn on top; pressed keys are cleared before the view starts
	 * reading input.
	 */
	private static void openSmithView() {
		canConfirm = true;
		smithActive = true;
		busy = false;
		redrawPending = true;
		smithActive = true;
		activeMode = 0;
		setupScrollBar(mainScrollBar, 1, 76, 1, Player2.bagCapacity / 7);
		GameCanvas.clearKeys();
	}

	/**
	 * shopActive wins over smithActive; when neither is set nothing is drawn.
	 */
	public static void render(Graphics g) {
		if (shopActive) {
			drawShopScreen(g);
		} else if (smithActive) {
			drawSmithScreen(g);
		}

	}

	/**
	 * pageItems points to the shopPages row itself (array assignment does not copy), and currentTab 0
	 * makes the detail screen open on the drawShopGrid page.
	 */
	private static void loadPageData(int id) {
		clearPageData();
		pageItems = shopPages[id];
		pageItemCount = (short)pageItems.length;
		currentTab = 0;
	}

	private static void clearPageData() {
		pageItems = null;
	}

	private static void drawShopScreen(Graphics g) {
		drawPanelFrame(g, panelX, panelY, 176, 204);
		drawShopPage(g);
		drawHeaderPanel(g, 46);
		// Input is handled after the frame is drawn, once per render call.
		handleShopInput();
	}

	/**
	 * currentTab 1 draws the drawInventoryGrid page, with an item tooltip for infoSlot. Any other value
	 * draws drawShopGrid and highlights a slot while busy. The page counter shows 1/2 or 2/2. The
	 * side arrows move apart by arrowOffset only while busy is false.
	 */
	private static void drawShopPage(Graphics g) {
		int x = panelX;
		int top = panelY + 35;
		int titleY = top - 24;
		int y = top + 40 + 2;
		drawDefaultPanel(g, x + 7, y, 162, 102);
		fillBox(g, x + 15, y + 17, 138, 81, 4805747, 4805747);
		fillBox(g, x + 154, y + 17, 7, 81, 4805747, 4805747);
		fillBox(g, x + 58, y + 1, 61, 15, 4805747, 4805747);
		fillBox(g, x + 59, y + 2, 59, 13, 2599, 2599);
		boolean animate = false;
		int arrowShift = 0;
		if (!busy) {
			animate = true;
			if (GameCanvas.frameCount % 3 == 0) {
				if (arrowOffset > 1) {
					arrowOffset = 0;
				} else {
					++arrowOffset;
				}
			}

			arrowShift = arrowOffset;
		}

		drawArrowButton(g, x + 70 - arrowShift, y + 4, false, true, animate);
		drawArrowButton(g, x + 104 + arrowShift, y + 4, false, false, animate);
		Sprite2.setFullClip(g);

		drawScrollBar(g, x + 7, titleY, 162, 0, true);
		int tx = x + 7 + 8;
		int ty = titleY + 13;
		if (currentTab == 1) {
			drawItemIcons(g, 41, x + 88, y + 3, 0, 17);
			drawInventoryGrid(g, x + 18, y + 20);
			// selectedIndex / 7 is the grid row of the selection; index 15 gives row 2.
			mainScrollBar.draw(g, x + 156, y + 19, selectedIndex / 7);
			drawNumberLarge(g, selectedIndex < 0 ? 0 : selectedIndex + 1, x + 149, y + 5, 0, 1);
			drawNumberLarge(g, Player2.bagCapacity, x + 149, y + 5, 0, 2);
			drawGridSelection(g, x + 18, y + 20);
			if (busy && infoSlot != -1 && GameCanvas.player.getSlotItem(infoSlot) != null && redrawPending) {
				redrawPending = false;
				buildItemText(GameCanvas.player.getSlotItem(infoSlot), tx, ty, 143, 43);
			}
		} else {
			drawItemIcons(g, 40, x + 88, y + 3, 0, 17);
			drawShopGrid(g, x + 18, y + 20);
			mainScrollBar.draw(g, x + 156, y + 19, selectedIndex / 7);
			drawNumberLarge(g, selectedIndex < 0 ? 0 : selectedIndex + 1, x + 149, y + 5, 0, 1);
			drawNumberLarge(g, Player2.bagCapacity, x + 149, y + 5, 0, 2);
			drawGridSelection(g, x + 18, y + 20);
			if (busy) {
				showEntryTooltip(tx, ty, 143, 43);
			}
		}

		drawNumberLarge(g, currentTab == 1 ? 2 : 1, x + 20, y + 5, 0, 1);
		drawNumberLarge(g, 2, x + 20, y + 5, 0, 2);
		updateAndDraw(g);
		// The hint text is built once when busy is false, and it needs redrawPending to be set
		// again to come back.
		if (!busy && redrawPending) {
			redrawPending = false;
			showLabeledPanel(null, "`cff0000 trái và phím phải để chọn`d `cff0000 chuyển sang mua hoặc bán chức năng`d.", tx + 2, ty + 2, 143, 43, 0, false);
		}

		int infoY = y + 102 + 2;
		drawDefaultPanel(g, x + 7, infoY, 162, 17);
		fillBox(g, x + 110, infoY + 5, 52, 9, 4805747, 4805747);
		drawNumberLarge(g, GameCanvas.player.coins, x + 159, infoY + 6, 0, 1);
		drawGoldIcon(g, x + 84, infoY + 5);
		drawTooltip(g);
		// Modes 9 and 10 use the same dialog and differ only in the count they pass.
		if (activeMode == 9) {
			drawQuantityDialog(g, 9, sellCount);
		} else if (activeMode == 10) {
			drawQuantityDialog(g, 10, buyCount);
		}

	}

	/**
	 * gridX and gridY hold the point one pixel above and left of the first cell. The cells are 18
	 * pixels with a 19-pixel pitch, so 7 columns and 4 rows fit the 132x75 clip, and the icons are
	 * drawn 1 pixel in so they sit inside the frames.
	 */
	private static void drawShopGrid(Graphics g, int x, int y) {
		gridX = x - 1;
		gridY = y - 1;
		Sprite2.setClip(g, x, y, 132, 75);

		for (int row = 0; row < 4; ++row) {
			for (int col = 0; col < 7; ++col) {
				drawFlatBox(g, x + 19 * col, y + 19 * row, 18, 18);
			}
		}

		drawShopItems(g, x + 1, y + 1);
	}

	private static void drawShopItems(Graphics g, int x, int y) {
		// scroll the 7x4 grid once the selection passes the fourth row
		int firstRow = selectedIndex / 7;
		int startIdx;
		// For example, selectedIndex 30 is in row 4, so firstRow becomes 1 and startIdx 7, and
		// rows 1 to 4 are shown with the selection on the last visible row.
		if (firstRow > 3) {
			firstRow = firstRow - 3;
			startIdx = firstRow * 7;
		} else {
			startIdx = 0;
		}

		int idx = startIdx;

		for (int slot = 0; slot < 7 * 4; ++slot) {
			// Slots past the end of pageItems are left empty, and idx still goes up, so the slots keep
			// their grid positions.
			if (idx < pageItems.length && idx > -1) {
				short entry = pageItems[idx];
				int cellX = x + slot % 7 * 19;
				int cellY = y + slot / 7 * 19;
				int entryType = entry / 1000;
				int entryId = entry % 1000;
				GameCanvas.drawBuffIcon(g, ItemData.getCode(entryType, entryId), cellX, cellY, entryType);
			}

			++idx;
		}

	}

	/*
	 * Runs the in-game pause menu: a strip of six tabs whose key handling lives in updateMenuInput,
	 * plus small helpers that draw icons from frames of actors held by GameCanvas. While busy is false, left
	 * and right cycle currentTab through 0..5 and down enters the tab. Once busy, each tab runs its own
	 * state machine keyed by activeMode, and its yes/no dialogs flip confirmFlag. The item tab's flows
	 * for grid moves, swaps, actions, selling, discarding, equipping and inlaying live in
	 * updateListInput. These flows share selectedIndex, chosenIndex, actionSlot and cursorIndex between
	 * calls, so each exit path resets those fields itself.
	 */
	public static int tickCount;
	private static int animFrame;
	/**
	 * Set when the last grid move wrapped around an edge; drawPanelBorder then draws the animated
	 * corner sprites instead of the plain corners.
	 */
	private static boolean cursorSettled;
	/**
	 * Number of entries in the open action list; the mode-15 cursor wraps over 0..actionCount-1.
	 */
	public static int actionCount;

	/**
	 * The origin moves one pixel up and left. The same state-10 image is drawn at all four corners
	 * of the clientW by clientH box, with the flip flags mirroring it for each corner. The
	 * animation advances once per call, not once per corner, so all four corners show the same
	 * frame.
	 */
	private static void drawPanelBorder(Graphics g, int x, int y, int clientW, int clientH)
	{
		x -= 1;
		y -= 1;
		if (cursorSettled)
		{
			GameCanvas.cornerActor.setState(10, false);
			GameCanvas.cornerActor.drawAnimation(g, x, y, false, false, GameCanvas.cornerActor.frameValue, 0);
			GameCanvas.cornerActor.drawAnimation(g, x + clientW, y, true, false, GameCanvas.cornerActor.frameValue, 0);
			GameCanvas.cornerActor.drawAnimation(g, x, y + clientH, false, true, GameCanvas.cornerActor.frameValue, 0);
			GameCanvas.cornerActor.drawAnimation(g, x + clientW, y + clientH, true, true, GameCanvas.cornerActor.frameValue, 0);
			GameCanvas.cornerActor.advanceFrame();
			return;
		}
		drawFrameCorners(g, x, y, clientW, clientH);
	}

	/**
	 * Advances pointerActor's state-9 animation on every call, so the icon animates across
	 * frames.
	 */
	private static void drawIconAt(Graphics g, int x, int y, boolean flipX)
	{
		GameCanvas.pointerActor.setState(9, false);
		GameCanvas.pointerActor.drawAnimation(g, x, y, flipX, false, GameCanvas.pointerActor.frameValue, 0);
		GameCanvas.pointerActor.advanceFrame();
	}

	/**
	 * Unlike drawIconAt, these item helpers use peekFrame with fixed frame numbers and never
	 * advance the animation. Here frame 1 is the collapsed arrow and frame 0 the open one.
	 */
	private static void drawArrowIcon(Graphics g, int x, int y, boolean collapsed)
	{
		GameCanvas.itemActor.setState(0, false);
		if (collapsed)
		{
			GameCanvas.itemActor.drawAnimation(g, x, y, false, false, GameCanvas.itemActor.peekFrame(1), 0);
			return;
		}
		GameCanvas.itemActor.drawAnimation(g, x, y, false, false, GameCanvas.itemActor.peekFrame(0), 0);
	}

	/**
	 * Frame 13 or 14 of state 0 is chosen by upArrow. The mirror flags orient it, so one image
	 * serves all four directions.
	 */
	private static void drawDirectionalIcon(Graphics g, int x, int y, boolean mirrorX, boolean mirrorY, boolean upArrow)
	{
		GameCanvas.itemActor.setState(0, false);
		if (upArrow)
		{
			GameCanvas.itemActor.drawAnimation(g, x, y, mirrorX, mirrorY, GameCanvas.itemActor.peekFrame(13), 0);
			return;
		}
		GameCanvas.itemActor.drawAnimation(g, x, y, mirrorX, mirrorY, GameCanvas.itemActor.peekFrame(14), 0);
	}

	/**
	 * The state-0 background frame 7 is drawn first, then frame digit of state 1 on top at the
	 * same point. Reversing the order would hide the digit. digit is used directly as a frame
	 * index.
	 */
	private static void drawNumberedIcon(Graphics g, int x, int y, int digit)
	{
		GameCanvas.itemActor.setState(0, false);
		GameCanvas.itemActor.drawAnimation(g, x, y, false, false, GameCanvas.itemActor.peekFrame(7), 0);
		GameCanvas.itemActor.setState(1, false);
		GameCanvas.itemActor.drawAnimation(g, x, y, false, false, GameCanvas.itemActor.peekFrame(digit), 0);
	}

	private static void drawIcon8(Graphics g, int x, int y)
	{
		GameCanvas.itemActor.setState(0, false);
		GameCanvas.itemActor.drawAnimation(g, x, y, false, false, GameCanvas.itemActor.peekFrame(8), 0);
	}

	/**
	 * A state of 0 selects frame 11; any other value selects frame 12.
	 */
	public static void drawToggleIcon(Graphics g, int x, int y, int state)
	{
		GameCanvas.itemActor.setState(0, false);
		GameCanvas.itemActor.drawAnimation(g, x, y, false, false, GameCanvas.itemActor.peekFrame(state == 0 ? 11 : 12), 0);
	}

	private static void drawIcon10(Graphics g, int x, int y)
	{
		GameCanvas.itemActor.setState(0, false);
		GameCanvas.itemActor.drawAnimation(g, x, y, false, false, GameCanvas.itemActor.peekFrame(10), 0);
	}

	/**
	 * The frame is offset by one, so index 0 draws frame 1 of state 6.
	 */
	private static void drawIndexedIcon(Graphics g, int x, int y, int index)
	{
		GameCanvas.itemActor.setState(6, false);
		GameCanvas.itemActor.drawAnimation(g, x, y, false, false, GameCanvas.itemActor.peekFrame(index + 1), 0);
	}

	public static void drawIconAtIndex(Graphics g, int x, int y, int index)
	{
		GameCanvas.itemActor.setState(2, false);
		GameCanvas.itemActor.drawAnimation(g, x, y, false, false, GameCanvas.itemActor.peekFrame(index), 0);
	}

	public static void drawFrameIcon(Graphics g, int x, int y)
	{
		GameCanvas.itemActor.setState(3, false);
		GameCanvas.itemActor.drawAnimation(g, x, y, false, false, GameCanvas.itemActor.peekFrame(0), 0);
	}

	/**
	 * Forwards to ScrollBar.setup; the meaning of each argument is set there.
	 */
	private static void setupScrollBar(ScrollBar scrollBar, int x, int y, int width, int focus)
	{
		scrollBar.setup(x, y, width, focus);
	}

	// Key masks: 4112 left, 8256 right, 16388 up, 33024 down, 131072/65568 confirm, 262144 back.
	public static void updateMenuInput()
	{
		// The layout block after the key checks runs on every call while the tab strip has focus,
		// not only when the tab changes. On tab 1, for example, equipSlot and selectedTab are
		// reset each tick until the player enters the tab.
		if (!busy)
		{
			if (GameCanvas.wasKeyPressed(4112))
			{
				selectedIndex = -1;
				// Wraps from tab 0 to tab 5; the right branch wraps from 5 back to 0.
				currentTab--;
				if (currentTab < 0)
				{
					currentTab = 5;
				}
			}
			else if (GameCanvas.wasKeyPressed(8256))
			{
				selectedIndex = -1;
				currentTab++;
				if (currentTab > 5)
				{
					currentTab = 0;
				}
			}
			else if (GameCanvas.wasKeyPressed(33024))
			{
				// Tab 3 can only be entered when the bag holds at least one item; otherwise focus
				// stays on the tab strip.
				if (currentTab != 3 || GameCanvas.player.questCount > 0)
				{
					busy = true;
					selectedIndex = 0;
				}
			}
			else if (GameCanvas.wasKeyPressed(262144) || GameCanvas.wasKeyPressed(1))
			{
				// Back or key 1 closes the menu and resets to tab 0, so it reopens on the first
				// tab.
				GameCanvas.menuOpen = false;
				currentTab = 0;
				System.gc();
			}
			if (currentTab == 1)
			{
				redrawPending = true;
				equipSlot = 0;
				selectedIndex = -1;
				selectedTab = -2;
				// Focus starts on the equipment strip (-2). The main bar gets one step per grid
				// row, so slotCount 35 gives 5 rows of 7.
				setupScrollBar(mainScrollBar, 1, 76, 1, Player2.bagCapacity / 7);
				setupScrollBar(secondScrollBar, 1, 76, 1, 9);
				return;
			}
			if (currentTab == 2)
			{
				redrawPending = false;
				selectedTab = 0;
				selectedIndex = -1;
				setupScrollBar(mainScrollBar, 1, 42, 1, 1);
				return;
			}
			if (currentTab == 3)
			{
				redrawPending = true;
				setupScrollBar(mainScrollBar, 1, 72, 4, 10);
				return;
			}
			if (currentTab == 4)
			{
				selectedTab = 0;
				selectedIndex = -1;
				// Rebuilds the option lists before their lengths size the two scroll bars, so the
				// bars match the current contents.
				refreshCraftableCounts();
				setupScrollBar(mainScrollBar, 1, 121, 6, recipeIds[0].length);
				setupScrollBar(secondScrollBar, 1, 121, 6, recipeIds[1].length);
				return;
			}
		}
		else
		{
			switch (currentTab)
			{
				case 0:
					// Tab 0 edits three rows of pending values with left and right. If
					// choicePending is set, back or moving up past row 0 opens dialog 16 with
					// "yes" preselected. Otherwise back calls returnPendingPoints and leaves the
					// tab.
					if (activeMode == 0)
					{
						if (!GameCanvas.wasKeyPressed(131072) && !GameCanvas.wasKeyPressed(65568))
						{
							if (GameCanvas.wasKeyPressed(262144))
							{
								if (choicePending)
								{
									activeMode = 16;
									confirmFlag = true;
									return;
								}
								returnPendingPoints();
								selectedIndex = -1;
								busy = false;
								return;
							}
							if (GameCanvas.wasKeyPressed(4112))
							{
								adjustPending(false);
								return;
							}
							if (GameCanvas.wasKeyPressed(8256))
							{
								adjustPending(true);
								return;
							}
							if (GameCanvas.wasKeyPressed(16388))
							{
								selectedIndex--;
								if (selectedIndex < 0)
								{
									if (choicePending)
									{
										selectedIndex = 0;
										activeMode = 16;
										confirmFlag = true;
										return;
									}
									selectedIndex = -1;
									busy = false;
									return;
								}
								break;
							}
							if (GameCanvas.wasKeyPressed(33024))
							{
								selectedIndex++;
								// Down stops at the last row, 2, and does not wrap.
								if (selectedIndex > 2)
								{
									selectedIndex = 2;
									return;
								}
							}
							break;
						}
						if (choicePending)
						{
							activeMode = 16;
							confirmFlag = true;
							return;
						}
						break;
					}
					// In the dialog, left or right flips the answer and back cancels. Confirm
					// applies the pending values only when the answer is yes; both paths return to
					// mode 0.
					if (!GameCanvas.wasKeyPressed(131072) && !GameCanvas.wasKeyPressed(65568))
					{
						if (GameCanvas.wasKeyPressed(262144))
						{
							activeMode = 0;
							return;
						}
						if (!GameCanvas.wasKeyPressed(4112) && !GameCanvas.wasKeyPressed(8256))
						{
							break;
						}
						confirmFlag = !confirmFlag;
						return;
					}
					if (confirmFlag)
					{
						applyPendingStats();
						selectedIndex = -1;
						busy = false;
					}
					activeMode = 0;
					return;
				case 1:
					updateListInput();
					return;
				case 2:
					handleSkillKeys();
					return;
				case 3:
					// Tab 3 is the quest list. For example, with questCount 3 and row 2 selected,
					// down moves to 3, which is clamped back to 2, and no redraw is requested.
					// Moving up past row 0 leaves the tab, and scrollUpTo is still called, with -1.
					if (activeMode == 0)
					{
						if (!GameCanvas.wasKeyPressed(131072) && !GameCanvas.wasKeyPressed(65568))
						{
							if (GameCanvas.wasKeyPressed(262144))
							{
								scrollOffset = 0;
								selectedIndex = -1;
								busy = false;
								hide();
								return;
							}
							if (GameCanvas.wasKeyPressed(33024))
							{
								selectedIndex++;
								if (selectedIndex > GameCanvas.player.questCount - 1)
								{
									selectedIndex = GameCanvas.player.questCount - 1;
								}
								else
								{
									redrawPending = true;
								}
								scrollIntoView(selectedIndex);
								return;
							}
							if (GameCanvas.wasKeyPressed(16388))
							{
								selectedIndex--;
								if (selectedIndex < 0)
								{
									busy = false;
									hide();
								}
								else
								{
									redrawPending = true;
								}
								scrollUpTo(selectedIndex);
								return;
							}
							break;
						}
						if (selectedIndex > -1)
						{
							return;
						}
					}
					break;
				case 4:
					handleCraftingKeys();
					return;
				case 5:
					// Tab 5 has four rows. Down wraps from 3 to 0, but up from 0 leaves the tab.
					// Confirm on row 1 opens save dialog 13 with yes preselected, row 2 opens
					// level control 8, and row 3 opens dialog 14 with no preselected.
					if (activeMode == 0)
					{
						if (!GameCanvas.wasKeyPressed(131072) && !GameCanvas.wasKeyPressed(65568))
						{
							if (GameCanvas.wasKeyPressed(262144))
							{
								selectedIndex = -1;
								busy = false;
								return;
							}
							if (GameCanvas.wasKeyPressed(33024))
							{
								selectedIndex++;
								if (selectedIndex > 3)
								{
									selectedIndex = 0;
									return;
								}
								break;
							}
							if (GameCanvas.wasKeyPressed(16388))
							{
								selectedIndex--;
								if (selectedIndex < 0)
								{
									busy = false;
									return;
								}
							}
							break;
						}
						if (selectedIndex == 1)
						{
							GameCanvas.prepareLoader("Loader_hytx");
							cursorIndex = 0;
							activeMode = 13;
							confirmFlag = true;
							return;
						}
						if (selectedIndex == 0)
						{
							ShopScreen.openShop();
							return;
						}
						if (selectedIndex == 2)
						{
							activeMode = 8;
							confirmFlag = false;
							return;
						}
						if (selectedIndex == 3)
						{
							activeMode = 14;
							confirmFlag = false;
							return;
						}
						break;
					}
					// Mode 8 keeps GameCanvas.musicVolume in 0..8 and reapplies it through
					// setMusicTrack. A right press also turns music on, and a left press at 0
					// still reapplies the level.
					if (activeMode == 8)
					{
						if (!GameCanvas.wasKeyPressed(131072) && !GameCanvas.wasKeyPressed(65568))
						{
							if (GameCanvas.wasKeyPressed(4112))
							{
								GameCanvas.musicVolume--;
								if (GameCanvas.musicVolume < 0)
								{
									GameCanvas.musicVolume = 0;
								}
								GameCanvas.setMusicTrack(GameCanvas.musicTrack);
							}
							else if (GameCanvas.wasKeyPressed(8256))
							{
								GameCanvas.isMusicOn = true;
								if (GameCanvas.musicVolume < 8)
								{
									GameCanvas.musicVolume++;
									GameCanvas.setMusicTrack(GameCanvas.musicTrack);
								}
							}
						}
					}
					else if (activeMode == 12)
					{
						if (GameCanvas.wasKeyPressed(131072) || GameCanvas.wasKeyPressed(65568))
						{
							activeMode = 13;
							if (cursorIndex == 0)
							{
								GameCanvas.saveRecordStore("SanguoI_1_hytx");
							}
							else
							{
								GameCanvas.saveRecordStore("SanguoI_2_hytx");
							}
							activeMode = 0;
							cursorIndex = 0;
							GameCanvas.showResult(GameCanvas.labels[16], 1, 0);
						}
						else if (!GameCanvas.wasKeyPressed(262144))
						{
							if (GameCanvas.wasKeyPressed(33024))
							{
								cursorIndex = 1 - cursorIndex;
							}
							else if (GameCanvas.wasKeyPressed(16388))
							{
								cursorIndex = 1 - cursorIndex;
							}
						}
						else
						{
							activeMode = 0;
							cursorIndex = 0;
						}
					}
					else if (activeMode == 13)
					{
						if (GameCanvas.wasKeyPressed(131072) || GameCanvas.wasKeyPressed(65568))
						{
							if (confirmFlag)
							{
								GameCanvas.saveRecordStore(GameCanvas.currentSaveFile);
								GameCanvas.saveRecordStore("SMS_HYTX");
								activeMode = 0;
								cursorIndex = 0;
								GameCanvas.showResult(GameCanvas.labels[16], 1, 0);
							}
							activeMode = 0;
							cursorIndex = 0;
						}
					}
					else if (activeMode == 14 && (GameCanvas.wasKeyPressed(131072) || GameCanvas.wasKeyPressed(65568)))
					{
						if (confirmFlag)
						{
							selectedIndex = -1;
							GameCanvas.menuOpen = false;
							currentTab = 0;
							GameCanvas.screenState = 0;
							busy = false;
							GameCanvas.busy = true;
							GameCanvas.showResultDialog(false);
						}
						activeMode = 0;
						cursorIndex = 0;
					}
					// This runs after the handling of every non-zero mode. Left or right flips
					// confirmFlag, including in mode 8, and back returns to mode 0 with the cursor
					// reset.
					if (!GameCanvas.wasKeyPressed(4112) && !GameCanvas.wasKeyPressed(8256))
					{
						if (GameCanvas.wasKeyPressed(262144))
						{
							activeMode = 0;
							cursorIndex = 0;
						}
						break;
					}
					confirmFlag = !confirmFlag;
					return;
				case 6:
					return;
				default:
					break;
			}
		}
	}

	private static void updateListInput()
	{
		// Modes 0, 1 and 29 move the cursor over the equipment strip and bag grid; every other
		// mode is a dialog or picker with its own keys.
		if (activeMode != 0 && activeMode != 1 && activeMode != 29)
		{
			// Mode 7 is an 8-cell picker in two rows of four. Up and down jump 4 cells to switch
			// rows, and left and right wrap within a row, so 4 left becomes 7 and 3 right becomes
			// 0.
			if (activeMode == 7)
			{
				if (GameCanvas.wasKeyPressed(33024))
				{
					if (cursorIndex / 4 == 1)
					{
						cursorIndex -= 4;
					}
					else
					{
						cursorIndex += 4;
					}
				}
				else if (GameCanvas.wasKeyPressed(16388))
				{
					if (cursorIndex / 4 == 0)
					{
						cursorIndex += 4;
					}
					else
					{
						cursorIndex -= 4;
					}
				}
				else if (GameCanvas.wasKeyPressed(4112))
				{
					if (cursorIndex % 4 == 0)
					{
						cursorIndex += 3;
					}
					else
					{
						cursorIndex--;
					}
				}
				else if (GameCanvas.wasKeyPressed(8256))
				{
					if (cursorIndex % 4 == 3)
					{
						cursorIndex -= 3;
					}
					else
					{
						cursorIndex++;
					}
				}
				if (GameCanvas.wasKeyPressed(131072) || GameCanvas.wasKeyPressed(65568))
				{
					assignShortcut(2);
					activeMode = 0;
					shortcutPickerOpen = false;
					itemPicked = false;
					chosenIndex = -1;
					return;
				}
				if (GameCanvas.wasKeyPressed(262144))
				{
					activeMode = 0;
					shortcutPickerOpen = false;
					itemPicked = false;
					chosenIndex = -1;
					return;
				}
			}
			else if (activeMode == 15)
			{
				// Action list: the cursor wraps. Confirm replaces activeMode with column 1 of the
				// chosen row. The checks below then act on that new mode within the same call, so
				// an entry whose column 1 is 5 equips at once.
				if (GameCanvas.wasKeyPressed(33024))
				{
					cursorIndex++;
					if (cursorIndex > actionCount - 1)
					{
						cursorIndex = 0;
					}
				}
				else if (GameCanvas.wasKeyPressed(16388))
				{
					cursorIndex--;
					if (cursorIndex < 0)
					{
						cursorIndex = actionCount - 1;
					}
				}
				if (!GameCanvas.wasKeyPressed(131072) && !GameCanvas.wasKeyPressed(65568))
				{
					if (GameCanvas.wasKeyPressed(262144))
					{
						activeMode = 0;
						actionCount = 0;
						itemPicked = false;
						chosenIndex = -1;
					}
				}
				else
				{
					activeMode = actionTable[cursorIndex][1];
					actionCount = 0;
				}
				if (activeMode == 5)
				{
					// Equipping needs a player level of at least the item's requiredLevel. The item's category
					// picks the slot: 1 to 0, 2 to 1, 3 to 2, 4 to 3 and 5 to 4. The item that was
					// equipped goes back into the vacated bag slot, so nothing is lost.
					if (GameCanvas.player.power >= GameCanvas.player.getItem(actionSlot).requiredLevel)
					{
						if (GameCanvas.player.getItem(actionSlot).category == 1)
						{
							ItemData temp = GameCanvas.player.getSlotItem(0);
							GameCanvas.player.equip(actionSlot, 0);
							GameCanvas.player.putItem(temp, actionSlot);
						}
						else if (GameCanvas.player.getItem(actionSlot).category == 2)
						{
							ItemData temp = GameCanvas.player.getSlotItem(1);
							GameCanvas.player.equip(actionSlot, 1);
							GameCanvas.player.putItem(temp, actionSlot);
						}
						else if (GameCanvas.player.getItem(actionSlot).category == 4)
						{
							ItemData temp = GameCanvas.player.getSlotItem(3);
							GameCanvas.player.equip(actionSlot, 3);
							GameCanvas.player.putItem(temp, actionSlot);
						}
						else if (GameCanvas.player.getItem(actionSlot).category == 3)
						{
							ItemData temp = GameCanvas.player.getSlotItem(2);
							GameCanvas.player.equip(actionSlot, 2);
							GameCanvas.player.putItem(temp, actionSlot);
						}
						else if (GameCanvas.player.getItem(actionSlot).category == 5)
						{
							ItemData temp = GameCanvas.player.getSlotItem(4);
							GameCanvas.player.equip(actionSlot, 4);
							GameCanvas.player.putItem(temp, actionSlot);
						}
						GameCanvas.frameB = 0;
						GameCanvas.setScreen(24);
						hide();
						redrawPending = true;
					}
					else
					{
						GameCanvas.showNotice(GameCanvas.labels[1], 1);
					}
					itemPicked = false;
					chosenIndex = -1;
					activeMode = 0;
					return;
				}
				if (activeMode == 21)
				{
					// Mode 21 calls unequip on equipSlot and switches to screen 24 on success;
					// otherwise it shows labels[11].
					if (GameCanvas.player.unequip(equipSlot))
					{
						GameCanvas.frameB = 0;
						GameCanvas.setScreen(24);
					}
					else
					{
						GameCanvas.showNotice(GameCanvas.labels[11], 1);
					}
					itemPicked = false;
					chosenIndex = -1;
					activeMode = 0;
					return;
				}
				// Modes 3 and 2 only open here and take keys on later calls. Mode 7 resets the
				// picker cursor, and mode 9 stores the unit sell price in tradePrice before
				// waiting for a quantity.
				if (activeMode == 3)
				{
					return;
				}
				if (activeMode == 11)
				{
					GameCanvas.player.useItem(actionSlot);
					itemPicked = false;
					chosenIndex = -1;
					activeMode = 0;
					return;
				}
				if (activeMode == 7)
				{
					shortcutPickerOpen = true;
					cursorIndex = 0;
					return;
				}
				if (activeMode == 2)
				{
					return;
				}
				if (activeMode == 9)
				{
					tradePrice = Player2.sellPrice(GameCanvas.player.getItem(actionSlot));
					return;
				}
				// Reached after back was pressed in the action list, which already set mode 0;
				// this clears what is left of the open list.
				if (activeMode == 0)
				{
					actionCount = 0;
					itemPicked = false;
					chosenIndex = -1;
					return;
				}
				if (activeMode == 29)
				{
					GameCanvas.showNotice(GameCanvas.labels[32], 2);
					return;
				}
			}
			else if (activeMode == 9)
			{
				// Left and right cycle the sell quantity through 1..the stack size, wrapping at
				// both ends.
				if (GameCanvas.wasKeyPressed(4112))
				{
					sellCount--;
					if (sellCount < 1)
					{
						sellCount = GameCanvas.player.getItem(actionSlot).quantity;
						return;
					}
				}
				else if (GameCanvas.wasKeyPressed(8256))
				{
					sellCount++;
					if (sellCount > GameCanvas.player.getItem(actionSlot).quantity)
					{
						sellCount = 1;
						return;
					}
				}
				else
				{
					if (GameCanvas.wasKeyPressed(131072) || GameCanvas.wasKeyPressed(65568))
					{
						int sellPrice = Player2.sellPrice(GameCanvas.player.getItem(actionSlot));
						int remaining = GameCanvas.player.getItem(actionSlot).quantity - sellCount;
						// A price of zero or less still pays 1 per unit. For example, price 15, a
						// stack of 4 and a quantity of 3 add 45 money and leave 1 in the stack;
						// selling all 4 leaves 0, and the item is removed.
						int unitPrice = sellPrice <= 0 ? 1 : sellPrice;
						int total = unitPrice * sellCount;
						GameCanvas.player.addMoney(total);
						GameCanvas.player.getItem(actionSlot).setQuantity(remaining);
						if (remaining < 1)
						{
							GameCanvas.player.removeItem(actionSlot);
						}
						GameCanvas.showNotice("Giao d\u1ecbch th\u00e0nh c\u00f4ng", 2);
						itemPicked = false;
						chosenIndex = -1;
						activeMode = 0;
						hide();
						redrawPending = true;
						return;
					}
					if (GameCanvas.wasKeyPressed(262144))
					{
						itemPicked = false;
						chosenIndex = -1;
						activeMode = 0;
						return;
					}
				}
			}
			else if (activeMode == 2)
			{
				if (GameCanvas.wasKeyPressed(262144))
				{
					activeMode = 0;
					itemPicked = false;
					chosenIndex = -1;
					hide();
					redrawPending = true;
					return;
				}
			}
			else if (activeMode == 19)
			{
				// Mode 19 dismantles the actionSlot item only when the answer is yes. Both confirm
				// and back clear choicePending.
				if (GameCanvas.wasKeyPressed(131072) || GameCanvas.wasKeyPressed(65568))
				{
					if (confirmFlag)
					{
						dismantleItem(actionSlot);
					}
					choicePending = false;
					itemPicked = false;
					chosenIndex = -1;
					activeMode = 0;
					return;
				}
				if (GameCanvas.wasKeyPressed(262144))
				{
					choicePending = false;
					itemPicked = false;
					chosenIndex = -1;
					activeMode = 0;
					return;
				}
				if (GameCanvas.wasKeyPressed(4112) || GameCanvas.wasKeyPressed(8256))
				{
					confirmFlag = !confirmFlag;
					return;
				}
			}
			else if (activeMode == 28)
			{
				if (GameCanvas.wasKeyPressed(131072) || GameCanvas.wasKeyPressed(65568))
				{
					if (confirmFlag)
					{
						GameCanvas.showResult("Mosaic th\u00e0nh c\u00f4ng", 1, 0);
						// The gem at chosenIndex is read and inlaid into the target at
						// selectedIndex before it is removed from the bag. Answering no, or
						// pressing back, returns to mode 29 so another target can be picked.
						Player2.inlay(GameCanvas.player.getItem(chosenIndex).index, GameCanvas.player.getItem(selectedIndex));
						GameCanvas.player.removeItem(chosenIndex);
						choicePending = false;
						itemPicked = false;
						chosenIndex = -1;
						activeMode = 0;
					}
					else
					{
						activeMode = 29;
					}
					hide();
					redrawPending = true;
					return;
				}
				if (GameCanvas.wasKeyPressed(262144))
				{
					activeMode = 29;
					hide();
					redrawPending = true;
					return;
				}
				if (GameCanvas.wasKeyPressed(4112) || GameCanvas.wasKeyPressed(8256))
				{
					confirmFlag = !confirmFlag;
					return;
				}
			}
			else if (activeMode == 3)
			{
				// Mode 3 discards the actionSlot item on yes; on no it just returns to mode 0.
				if (GameCanvas.wasKeyPressed(131072) || GameCanvas.wasKeyPressed(65568))
				{
					if (confirmFlag)
					{
						GameCanvas.player.removeItem(actionSlot);
						itemPicked = false;
						chosenIndex = -1;
						activeMode = 0;
						GameCanvas.showNotice("Ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng", 2);
					}
					else
					{
						activeMode = 0;
					}
					hide();
					redrawPending = true;
					return;
				}
				if (GameCanvas.wasKeyPressed(262144))
				{
					activeMode = 0;
					hide();
					redrawPending = true;
					return;
				}
				if (GameCanvas.wasKeyPressed(4112) || GameCanvas.wasKeyPressed(8256))
				{
					confirmFlag = !confirmFlag;
				}
			}
		}
		else if (!GameCanvas.wasKeyPressed(131072) && !GameCanvas.wasKeyPressed(65568))
		{
			// Key 1 is a pick-up shortcut when shopActive is false. In modes 1 and 29 it puts the
			// picked item back and returns the cursor to it; otherwise it picks up the item under
			// the cursor and enters mode 1.
			if (!shopActive && GameCanvas.wasKeyPressed(1))
			{
				if (activeMode == 1)
				{
					itemPicked = false;
					selectedIndex = chosenIndex;
					chosenIndex = -1;
					activeMode = 0;
					return;
				}
				if (activeMode == 29)
				{
					itemPicked = false;
					selectedIndex = chosenIndex;
					chosenIndex = -1;
					activeMode = 0;
					hide();
					redrawPending = true;
					return;
				}
				if (selectedIndex > -1 && GameCanvas.player.getItem(selectedIndex) != null)
				{
					itemPicked = true;
					chosenIndex = selectedIndex;
					actionSlot = selectedIndex;
					activeMode = 1;
					return;
				}
			}
			else
			{
				if (GameCanvas.wasKeyPressed(262144))
				{
					// In mode 0, back leaves the tab. In modes 1 and 29 it cancels the pick and
					// moves the cursor back to the picked slot.
					if (activeMode != 1 && activeMode != 29)
					{
						selectedIndex = -1;
						busy = false;
						actionCount = 0;
						scrollOffset = 0;
						hide();
						redrawPending = true;
						return;
					}
					itemPicked = false;
					selectedIndex = chosenIndex;
					chosenIndex = -1;
					scrollOffset = 0;
					activeMode = 0;
					hide();
					redrawPending = true;
					return;
				}
				if (GameCanvas.wasKeyPressed(4112))
				{
					// With no cell selected, left cycles the equipment slot or the header tab. In
					// the grid it wraps within a row of 7, so 14 left becomes 20 while 15 becomes
					// 14.
					if (selectedIndex == -1)
					{
						if (selectedTab == -2)
						{
							equipSlot--;
							if (equipSlot < 0)
							{
								equipSlot = 4;
							}
						}
						else
						{
							selectedTab--;
							if (selectedTab < -1)
							{
								selectedTab = 3;
							}
						}
					}
					else if (selectedTab == -1)
					{
						if (selectedIndex % 7 == 0)
						{
							selectedIndex += 6;
							cursorSettled = true;
						}
						else
						{
							selectedIndex--;
							cursorSettled = false;
						}
					}
					hide();
					redrawPending = true;
					return;
				}
				if (GameCanvas.wasKeyPressed(8256))
				{
					if (selectedIndex == -1)
					{
						if (selectedTab == -2)
						{
							equipSlot++;
							if (equipSlot > 4)
							{
								equipSlot = 0;
							}
						}
						else
						{
							selectedTab++;
							if (selectedTab > 3)
							{
								selectedTab = -1;
							}
						}
					}
					else if (selectedTab == -1)
					{
						if (selectedIndex % 7 == 6)
						{
							selectedIndex -= 6;
							cursorSettled = true;
						}
						else
						{
							selectedIndex++;
							cursorSettled = false;
						}
					}
					hide();
					redrawPending = true;
					return;
				}
				if (GameCanvas.wasKeyPressed(33024))
				{
					// From the header, down first gives equipSlot a value, then moves from the
					// strip to the grid header (-1), then into cell 0.
					if (selectedIndex == -1)
					{
						if (equipSlot == -1)
						{
							equipSlot = 0;
						}
						else if (selectedTab == -2)
						{
							selectedTab = -1;
						}
						else
						{
							selectedIndex = 0;
						}
					}
					else if (selectedTab == -1)
					{
						// The bottom row wraps to the same column of the top row. With slotCount
						// 35, cell 30 becomes 30 - 28 = 2.
						if (selectedIndex / 7 == Player2.bagCapacity / 7 - 1)
						{
							selectedIndex -= Player2.bagCapacity - 7;
							cursorSettled = true;
						}
						else
						{
							selectedIndex += 7;
							cursorSettled = false;
						}
					}
					else
					{
						// Header tabs 0..3 show a 9-row list, so this index stays at or below 8.
						selectedIndex++;
						if (selectedIndex > 8)
						{
							selectedIndex = 8;
						}
						if (selectedIndex < -1)
						{
							selectedIndex = 0;
						}
						scrollIntoView(selectedIndex);
					}
					hide();
					redrawPending = true;
					return;
				}
				if (GameCanvas.wasKeyPressed(16388))
				{
					if (selectedIndex == -1)
					{
						if (selectedTab != -2)
						{
							selectedTab = -2;
						}
						else
						{
							busy = false;
						}
					}
					else if (selectedTab == -1)
					{
						if (selectedIndex / 7 == 0)
						{
							// From the top row, up leaves the grid unless an item is picked up. In
							// that case it wraps to the bottom row, so 2 becomes 30 with 35 slots
							// and any cell can be a swap target.
							if (itemPicked)
							{
								selectedIndex += Player2.bagCapacity - 7;
							}
							else
							{
								selectedIndex = -1;
								if (shopActive || isReadOnly)
								{
									busy = false;
								}
							}
							cursorSettled = true;
						}
						else
						{
							selectedIndex -= 7;
							cursorSettled = false;
						}
					}
					else
					{
						selectedIndex--;
						scrollUpTo(selectedIndex);
					}
					hide();
					redrawPending = true;
					return;
				}
			}
		}
		else
		{
			if (activeMode == 1)
			{
				// Dropping a picked item on another slot swaps the two; dropping it on its own
				// slot only clears the pick.
				if (chosenIndex != selectedIndex)
				{
					GameCanvas.player.swapItems(chosenIndex, selectedIndex);
				}
				itemPicked = false;
				chosenIndex = -1;
				activeMode = 0;
				return;
			}
			if (activeMode == 29)
			{
				// Inlay mode accepts only a target that canInlay approves. Any other target shows
				// labels[32] and stays in mode 29.
				if (GameCanvas.player.getItem(selectedIndex) != null && Player2.canInlay(GameCanvas.player.getItem(selectedIndex)))
				{
					activeMode = 28;
					confirmFlag = true;
					hide();
					redrawPending = true;
					return;
				}
				GameCanvas.showNotice(GameCanvas.labels[32], 2);
				return;
			}
			if (activeMode != 1)
			{
				if (selectedTab == -1 && selectedIndex > -1 && GameCanvas.player.getItem(selectedIndex) != null)
				{
					chosenIndex = selectedIndex;
					actionSlot = selectedIndex;
					cursorIndex = 0;
					actionCount = 0;
					if (shopActive)
					{
						sellCount = 1;
						loadOptions(7);
					}
					else
					{
						// A bag item opens action list 7 when shopActive is set; otherwise the
						// list comes from prepareItemOptions. Both paths preset yes and set
						// choicePending before entering the list.
						prepareItemOptions(GameCanvas.player.getItem(selectedIndex));
					}
					confirmFlag = true;
					choicePending = true;
					activeMode = 15;
					return;
				}
				if (selectedTab == -2 && selectedIndex == -1 && GameCanvas.player.getSlotItem(equipSlot) != null)
				{
					// Here selectedIndex is -1, so chosenIndex and actionSlot are -1 while the list
					// acts on the equipped slot.
					chosenIndex = selectedIndex;
					actionSlot = selectedIndex;
					cursorIndex = 0;
					actionCount = 0;
					loadOptions(16);
					activeMode = 15;
					return;
				}
			}
		}
	}

    /*
     * Runs a two-tab panel: key handlers move a selection over a tab and cell grid, open an action
     * list, spend rank, assign slots or call craftSelected, and set redrawPending so the panel is
     * repainted. A dismantle routine and bitmap-number drawing helpers sit alongside. All state is
     * static, so selectedTab, selectedIndex, cursorIndex and activeMode are shared by the handlers and
     * persist between calls. activeMode picks the sub-state: 0 browses the grid, 15 walks the list
     * filled by tryLearnSkill, 7 picks one of eight slots, 2 shows a message and 20 asks a yes/no
     * question. Numbers are drawn by clipping to one glyph cell of a strip image and shifting the
     * image so the wanted glyph lands inside the clip.
     */

    /**
     * In mode 0 each branch returns after the first key it acts on, so one call handles at most
     * one grid action.
     */
    private static void handleSkillKeys() {
        if (activeMode == 0) {
            // Either 131072 or 65568 counts as the confirm key throughout this class; here it only
            // acts when a cell is selected, opening the action list.
            if (!GameCanvas.wasKeyPressed(131072) && !GameCanvas.wasKeyPressed(65568)) {
                if (GameCanvas.wasKeyPressed(262144)) {
                    selectedIndex = -1;
                    busy = false;
                    hide();
                    return;
                }
                // cellMap holds, per cell, the neighbouring cell in each of the four directions
                if (GameCanvas.wasKeyPressed(16388)) {
                    if (selectedIndex == -1) {
                        selectedTab = -1;
                        busy = false;
                        hide();
                    } else if (selectedIndex > -1) {
                        // Cells 0..2 return focus to the tab header on key 16388 regardless of
                        // cellMap; other cells move only where direction 0 holds a neighbour other
                        // than -1.
                        if (selectedIndex < 3) {
                            selectedIndex = -1;
                        } else if (cellMap[selectedTab][selectedIndex][0] != -1) {
                            selectedIndex = cellMap[selectedTab][selectedIndex][0];
                        }
                    }
                    redrawPending = true;
                    return;
                }
                if (GameCanvas.wasKeyPressed(33024)) {
                    if (selectedIndex > -1) {
                        if (cellMap[selectedTab][selectedIndex][1] != -1) {
                            selectedIndex = cellMap[selectedTab][selectedIndex][1];
                        }
                    } else {
                        // From the header, key 33024 enters the grid at cell 1.
                        selectedIndex = 1;
                    }
                    redrawPending = true;
                    return;
                }
                if (GameCanvas.wasKeyPressed(4112)) {
                    if (selectedIndex > -1) {
                        if (cellMap[selectedTab][selectedIndex][2] != -1) {
                            selectedIndex = cellMap[selectedTab][selectedIndex][2];
                        }
                    } else {
                        // With no cell selected, the side keys swap selectedTab between 0 and 1.
                        selectedTab = 1 - selectedTab;
                    }
                    redrawPending = true;
                    return;
                }
                if (GameCanvas.wasKeyPressed(8256)) {
                    if (selectedIndex > -1) {
                        if (cellMap[selectedTab][selectedIndex][3] != -1) {
                            selectedIndex = cellMap[selectedTab][selectedIndex][3];
                        }
                    } else {
                        selectedTab = 1 - selectedTab;
                    }
                    redrawPending = true;
                    return;
                }
            } else if (selectedIndex > -1) {
                tryLearnSkill();
                cursorIndex = 0;
                return;
            }
        } else if (activeMode == 15) {
            // The cursor wraps at both ends: with actionCount 3, moving past row 2 returns to 0 and
            // moving before 0 lands on 2.
            if (GameCanvas.wasKeyPressed(33024)) {
                cursorIndex++;
                if (cursorIndex > actionCount - 1) {
                    cursorIndex = 0;
                }
            } else if (GameCanvas.wasKeyPressed(16388)) {
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = actionCount - 1;
                }
            }
            if (!GameCanvas.wasKeyPressed(131072) && !GameCanvas.wasKeyPressed(65568)) {
                if (GameCanvas.wasKeyPressed(262144)) {
                    activeMode = 0;
                    actionCount = 0;
                }
            } else {
                // The chosen row's second byte becomes the new mode, and the checks below dispatch
                // on it in this same call, so modes 16 and 0 never outlast it.
                activeMode = actionTable[cursorIndex][1];
                cursorIndex = 0;
                actionCount = 0;
            }
            if (activeMode == 16) {
                // Mode 16 spends one rank on the selected cell's skill: the id from skillIds
                // indexes pendingSkills and applyPendingSkills runs at once with confirmFlag set.
                // Whether or not the requirements pass, the panel returns to mode 0.
                if (checkRequirements()) {
                    GameCanvas.player.skillPoints--;
                    int index = skillIds[selectedTab][selectedIndex];
                    pendingSkills[index]++;
                    confirmFlag = true;
                    applyPendingSkills();
                }
                redrawPending = true;
                activeMode = 0;
                return;
            }
            // Mode 7 opens the slot grid at cell 0; shortcutPickerOpen stays true until the grid is
            // itemPicked or left.
            if (activeMode == 7) {
                shortcutPickerOpen = true;
                cursorIndex = 0;
                return;
            }
            if (activeMode == 2) {
                // Mode 2 shows a message and clears cursorSettled; the mode 2 branch below sets it
                // again when key 262144 closes the panel.
                GameCanvas.showNotice("Các phím mềm bên phải để trở về", 2);
                cursorSettled = false;
                redrawPending = true;
                return;
            }
            if (activeMode == 0) {
                actionCount = 0;
                return;
            }
        } else if (activeMode == 2) {
            if (GameCanvas.wasKeyPressed(262144)) {
                cursorSettled = true;
                hide();
                redrawPending = true;
                activeMode = 0;
                return;
            }
        } else if (activeMode == 7) {
            // cursor moves over two rows of four cells
            if (!GameCanvas.wasKeyPressed(33024) && !GameCanvas.wasKeyPressed(1024)) {
                if (GameCanvas.wasKeyPressed(16388)) {
                    if (cursorIndex / 4 == 0) {
                        cursorIndex += 4;
                    } else {
                        cursorIndex -= 4;
                    }
                } else if (GameCanvas.wasKeyPressed(4112)) {
                    // Side moves wrap within a row: leftward from 4 lands on 7 and rightward from
                    // 3 lands on 0.
                    if (cursorIndex % 4 == 0) {
                        cursorIndex += 3;
                    } else {
                        cursorIndex--;
                    }
                } else if (GameCanvas.wasKeyPressed(8256)) {
                    if (cursorIndex % 4 == 3) {
                        cursorIndex -= 3;
                    } else {
                        cursorIndex++;
                    }
                }
            } else if (cursorIndex / 4 == 1) {
                cursorIndex -= 4;
            } else {
                cursorIndex += 4;
            }
            // Movement keys are handled first, so confirm uses the cursor after any move made in
            // this same call; assignShortcut(1) then runs and the grid closes.
            if (GameCanvas.wasKeyPressed(131072) || GameCanvas.wasKeyPressed(65568)) {
                assignShortcut(1);
                activeMode = 0;
                shortcutPickerOpen = false;
                return;
            }
            if (GameCanvas.wasKeyPressed(262144)) {
                activeMode = 0;
                shortcutPickerOpen = false;
            }
        }
    }

    /**
     * List-style counterpart of handleSkillKeys: mode 0 steps through recipeIds[selectedTab], keeping
     * scrollOffset in step through scrollIntoView and scrollUpTo, and mode 20 is a yes/no
     * confirmation held in confirmFlag.
     */
    private static void handleCraftingKeys() {
        if (activeMode == 0) {
            if (!GameCanvas.wasKeyPressed(131072) && !GameCanvas.wasKeyPressed(65568)) {
                if (GameCanvas.wasKeyPressed(262144)) {
                    scrollOffset = 0;
                    selectedIndex = -1;
                    busy = false;
                    hide();
                    return;
                }
                if (GameCanvas.wasKeyPressed(33024)) {
                    selectedIndex++;
                    // Key 33024 stops at the last entry and only a real move requests a redraw;
                    // from -1 it steps to entry 0.
                    if (selectedIndex > recipeIds[selectedTab].length - 1) {
                        selectedIndex = recipeIds[selectedTab].length - 1;
                    } else {
                        redrawPending = true;
                    }
                    scrollIntoView(selectedIndex);
                    return;
                }
                if (GameCanvas.wasKeyPressed(16388)) {
                    if (selectedIndex == -1) {
                        selectedTab = -1;
                        busy = false;
                        hide();
                        return;
                    }
                    if (selectedIndex > -1) {
                        // Stepping up from entry 0 reaches -1, handing focus back to the tab
                        // header.
                        selectedIndex--;
                        scrollUpTo(selectedIndex);
                        redrawPending = true;
                        return;
                    }
                } else if (GameCanvas.wasKeyPressed(4112)) {
                    if (selectedIndex == -1) {
                        selectedTab = 1 - selectedTab;
                        return;
                    }
                } else if (GameCanvas.wasKeyPressed(8256) && selectedIndex == -1) {
                    selectedTab = 1 - selectedTab;
                    return;
                }
            } else if (selectedIndex > -1) {
                // Only a zero in ownedFlags opens the confirmation, with confirmFlag preset to true
                // as the default answer; any other value shows a message and stays in mode 0.
                if (Player2.ownedFlags[selectedTab][selectedIndex] == 0) {
                    activeMode = 20;
                    redrawPending = true;
                    confirmFlag = true;
                    choicePending = true;
                    return;
                }
                GameCanvas.showResult("Đã không nhận được vào trang này", 1, 0);
                return;
            }
        } else if (activeMode == 20) {
            if (GameCanvas.wasKeyPressed(131072) || GameCanvas.wasKeyPressed(65568)) {
                // confirmFlag is the current answer, flipped by keys 4112 and 8256; craftSelected
                // runs only when it is true at confirm time.
                if (confirmFlag) {
                    craftSelected();
                }
                activeMode = 0;
                redrawPending = true;
                choicePending = false;
                return;
            }
            if (GameCanvas.wasKeyPressed(262144)) {
                activeMode = 0;
                redrawPending = true;
                choicePending = false;
                return;
            }
            if (GameCanvas.wasKeyPressed(4112) || GameCanvas.wasKeyPressed(8256)) {
                confirmFlag = !confirmFlag;
            }
        }
    }

    /**
     * Lowers the slot item's quantity by one and removes the entry once it drops below 1; the traits
     * below are then read from the same item object fetched before removal.
     */
    private static void dismantleItem(int slot) {
        ItemData item = GameCanvas.player.getItem(slot);
        int durability = item.quantity - 1;
        item.setQuantity(durability);
        if (durability < 1) {
            GameCanvas.player.removeItem(slot);
        }
        short effectCount = ItemData.getTraitCount(item.category, item.index);
        String shown = "Phân hủy được";
        int bonusId, effectId;
        for (int i = 0; i < effectCount; i++) {
            effectId = ItemData.getTraitId(item.category, item.index, i);
            short effectValue = ItemData.getTraitValue(item.category, item.index, i);
            // Trait ids split by thousands, type = id / 1000 and effect = id % 1000: id 17 gives
            // type 0 and effect 17, which falls in 14..22 and calls addMaterials(1, 3, value). Only
            // type 0 traits are listed and applied.
            int effectType = effectId / 1000;
            int effect = effectId % 1000;
            if (effectType == 0) {
                shown = shown + "|" + ItemData.getNameById(effectId) + "(" + ItemData.getSecondStatById(effectId) + "Cấp)" + "      x"
                        + effectValue;
                if (effect >= 5 && effect <= 13)
                    Player2.addMaterials(0, effect - 5, effectValue);
                else if (effect >= 14 && effect <= 22)
                    Player2.addMaterials(1, effect - 14, effectValue);
                else if (effect >= 23 && effect <= 31)
                    Player2.addMaterials(2, effect - 23, effectValue);
                else if (effect >= 32 && effect <= 40)
                    Player2.addMaterials(3, effect - 32, effectValue);
            }
        }
        // With no traits nothing is shown and no bonus is rolled, though the quantity was still lowered.
        if (effectCount > 0) {
            short itemLevel = item.grade;
            bonusId = 6000 + ItemData.computeSlot(itemLevel);
            int roll = GameCanvas.randomRange(0, 100);
            // A roll under 5 tries to grant one item of kind 6 at computeSlot(grade); the bonus
            // lines are added only if grantItem succeeds, and the name is looked up as 6000 plus
            // that slot.
            if (roll < 5 && GameCanvas.player.grantItem(6, ItemData.computeSlot(itemLevel), 1)) {
                shown = shown + "| Lucky truy cập";
                shown = shown + "|" + ItemData.getNameById(bonusId) + "      x"
                        + 1;
            }
            GameCanvas.showResult(shown, 1, 80);
        }
    }

    /**
     * Draws the shorts of GameCanvas.getShortRow(row) as 11-pixel cells separated by gap pixels; a
     * negative row draws nothing.
     */
    public static void drawItemIcons(Graphics g, int row, int x, int y, int gap, int anchor) {
        if (row < 0) return;
        short[] col = GameCanvas.getShortRow(row);
        int total, dx, i;
        total = GameCanvas.getShortRow(row).length;
        dx = x;
        // anchor uses the Graphics constants: 20 left-aligns at x, 17 centres on x and 24 ends at
        // x. With 3 cells and gap 2 the width is 33 + 4 = 37, so centring shifts left by 18.
        if (anchor == 20)
            dx = x;
        else if (anchor == 17)
            dx -= (11 * total + gap * (total - 1)) >> 1;
        else if (anchor == 24)
            dx -= 11 * total + gap * (total - 1);
        for (i = 0; i < total; i++)
            drawDigitCell(g, col[i], dx + (11 + gap) * i, y);
    }

    /**
     * fontImage is read as a grid ten cells wide of 11-pixel squares: value 23 sits in column 3,
     * row 2, so the image is drawn 33 left and 22 up and the clip shows only that cell before the
     * full clip is restored.
     */
    private static void drawDigitCell(Graphics g, int digit, int baseX, int baseY) {
        int sx = (digit % 10) * 11;
        int sy = (digit / 10) * 11;
        g.setClip(baseX, baseY, 11, 11);
        g.drawImage(GameCanvas.fontImage, baseX - sx, baseY - sy, 20);
        Sprite2.setFullClip(g);
    }

    /**
     * font selects the strip image and its metrics: cw is a glyph's width in the strip, ch its
     * height and advance the step between drawn glyphs. Fonts 2 and 3 build recoloured copies of one
     * file on first use and cache them in GameCanvas.numberImages; fonts 0, 1 and 4 use whatever is
     * already there, and an unknown font or absent image draws nothing.
     */
    public static void drawNumberLarge(Graphics g, int value, int x, int y, int font, int align) {
        Image img = null;
        switch (font) {
            case 0:
                img = GameCanvas.numberImages[font];
                break;
            case 1:
                img = GameCanvas.numberImages[font];
                break;
            case 2:
                img = GameCanvas.numberImages[font];
                if (img == null) img = GameCanvas.numberImages[font] = loadNumberImage("/num_large.png", 0);
                break;
            case 3:
                img = GameCanvas.numberImages[font];
                if (img == null) img = GameCanvas.numberImages[font] = loadNumberImage("/num_large.png", 1);
                break;
            case 4:
                img = GameCanvas.numberImages[font];
                break;
        }
        int cw, ch, advance;
        switch (font) {
            case 0:
                cw = 5;
                ch = 7;
                advance = 5;
                break;
            case 1:
                cw = 13;
                ch = 20;
                advance = 13;
                break;
            case 2:
            case 3:
                cw = 13;
                ch = 20;
                advance = 13;
                break;
            case 4:
                cw = 18;
                ch = 23;
                advance = 16;
                break;
            default:
                cw = 0;
                ch = 0;
                advance = 0;
                break;
        }
        drawNumberString(g, img, value, x, y, cw, ch, align, advance);
    }

    /**
     * Reads the whole resource and recolours it, mapping each fromColors entry to the matching
     * toColors entry; the two variants differ only in the second target colour. Any exception
     * returns null, so the cache stays empty and the next draw tries the load again.
     */
    private static Image loadNumberImage(String path, int variant) {
        int[] fromColors = new int[]{0x474747, 0xE5F4EF};
        int[] toColors;
        if (variant == 0) toColors = new int[]{0x242424, 0xFFF200};
        else toColors = new int[]{0x242424, 0xFF0000};
        byte[] buf;
        InputStream in;
        Image img = null;
        try {
            in = path.getClass().getResourceAsStream(path);
            buf = new byte[in.available()];
            in.read(buf);
            in.close();
            img = GameCanvas.recolorPng(buf, buf.length, fromColors, toColors);
        } catch (Exception e) {
        }
        return img;
    }

    /**
     * The strip holds digits 0..9 as glyphs 0..9 with extra glyphs 10..13 after them, glyph k
     * starting k * cw into the image; each glyph is drawn by clipping to one cell and shifting the
     * image left by k * cw. textBuffer must be set before the first call and is emptied again
     * after measuring.
     */
    private static void drawNumberString(Graphics g, Image img, int value, int x, int y, int cw, int ch, int align, int advance) {
        if (img == null) return;
        textBuffer.append(value);
        // digits is the index of the highest decimal place: 472 gives 2.
        int digits = textBuffer.length() - 1;
        textBuffer.setLength(0);
        int cx = x, cy = y, i;
        // Alignments 0, 2, 5 and 7 lay the number out rightward from x: 2 puts glyph 10 in front,
        // 5 adds glyph 11 after the last digit, and 7 moves left by half the width, measured with
        // cw rather than advance.
        if (align == 0 || align == 2 || align == 5 || align == 7) {
            if (align == 2) {
                g.setClip(cx, cy, cw, ch);
                g.drawImage(img, cx - 10 * cw, cy, 20);
                cx += advance;
            } else if (align == 5) {
                g.setClip(cx - 1 + advance * (digits + 1), cy, cw, ch);
                g.drawImage(img, cx - 1 + advance * (digits + 1) - 11 * cw, cy, 20);
            } else if (align == 7) {
                cx -= ((digits + 1) * cw) / 2;
            }
            for (i = digits; i > -1; i--) {
                g.setClip(cx + advance * (digits - i), cy, cw, ch);
                // Place i yields (value % 10^(i+1)) / 10^i: for 472, i = 2, 1, 0 give 4, 7 and 2,
                // drawn at cx, cx + advance and cx + 2 * advance.
                g.drawImage(img, cx + advance * (digits - i) - (value % powerOf(10, i + 1)) / powerOf(10, i) * cw, cy, 20);
            }
        } else if (align == 6) {
            g.setClip(cx, cy, cw, ch);
            if (value == 11) g.drawImage(img, cx - 12 * cw, cy, 20);
            else if (value == 10) g.drawImage(img, cx - 13 * cw, cy, 20);
            else if (value == 12) g.drawImage(img, cx - 11 * cw, cy, 20);
        } else {
            // Every remaining alignment ends the number at x: 3 puts glyph 10 in the last cell
            // before x with the digits to its left, the digits run with the units digit rightmost,
            // and 4 adds glyph 11 before the first digit.
            if (align == 3) {
                cx -= advance;
                g.setClip(cx, cy, cw, ch);
                g.drawImage(img, cx - 10 * cw, cy, 20);
            }
            cx -= (digits + 1) * advance;
            for (i = 0; i < digits + 1; i++) {
                g.setClip(cx + advance * (digits - i), cy, cw, ch);
                g.drawImage(img, cx + advance * (digits - i) - (value % powerOf(10, i + 1)) / powerOf(10, i) * cw, cy, 20);
            }
            if (align == 4) {
                cx -= cw;
                g.setClip(cx, cy, cw, ch);
                g.drawImage(img, cx - 11 * cw, cy, 20);
            }
        }
    }

    /**
     * Integer power by repeated multiplication: powerOf(10, 3) starts at 10 and multiplies at i =
     * 2 and 3 to reach 1000; exponents 0 and 1 return early, and a negative exponent returns base
     * unchanged.
     */
    private static int powerOf(int base, int exp) {
        int result = base;
        if (exp == 0) return 1;
        else if (exp == 1) return base;
        for (int i = 2; i <= exp; i++) result *= base;
        return result;
    }

	/*
	 * Runs a centred 176x204 shop and enhancement screen: it draws a seven-column item grid, trade and
	 * quantity dialogs, and a multi-step enhancement flow, and it reads key presses during the same
	 * draw pass. All state is static and shared. `activeMode` picks which dialog is drawn and which
	 * keys apply. `selectedIndex` is the grid cursor. `redrawPending` is a one-shot flag that rebuilds
	 * a tooltip or text panel only once after the cursor or mode changes. The enhancement path runs in
	 * a fixed order: pick the item in mode 0x1b, confirm it in 0x17, pick the material in 0x1a,
	 * confirm it in 0x18, then `performEnhance` runs and shows the result in 0x19 until any key
	 * returns to mode 0.
	 */

	/**
	 * Builds the recipe tooltip for the selected entry only when the cursor is on a valid entry,
	 * below `pageItemCount`, and a rebuild is pending; clearing the flag first stops the tooltip
	 * from being rebuilt every frame.
	 */
	private static void showEntryTooltip(int x, int y, int w, int h) {
		if (selectedIndex != -1 && selectedIndex < pageItemCount) {
			int iconX = x + 2;
			int iconY = y + 2;

			if (redrawPending) {
				redrawPending = false;
				buildTemplateText(pageItems[selectedIndex] / 1000, pageItems[selectedIndex] % 1000, iconX, iconY, w, h);
			}
			return;
		}
	}

	/**
	 * Draws the quantity dialog for mode 9 or 10: a title, two labels, the total price, and arrows
	 * around the current count `value`.
	 */
	private static void drawQuantityDialog(Graphics graphics, int mode, int value) {
		int boxW = GameCanvas.charWidth * 8 + 20;
		int boxX = (ScreenConfig.screenWidth - boxW) >> 1;
		int boxY = (ScreenConfig.screenHeight - 82) >> 1;

		drawButton(graphics, boxX, boxY, boxW, 82, 0);
		Sprite2.setFullClip(graphics);

		if (mode == 9) {
			GfxUtil.drawAlignedString(graphics, GameCanvas.labels[8], 0xffffff, 0xffffa1, boxX + 5, boxY + 5, boxW - 10, 72, 0, 17);
		} else if (mode == 10) {
			GfxUtil.drawAlignedString(graphics, GameCanvas.labels[7], 0xffffff, 0xffffa1, boxX + 5, boxY + 5, boxW - 10, 72, 0, 17);
		}

		GfxUtil.drawAlignedString(graphics, GameCanvas.labels[4], 0xffffff, 0xffffa1, boxX + 5, boxY + 5, boxW - 10, 72, 0, 36);
		GfxUtil.drawAlignedString(graphics, GameCanvas.labels[5], 0xffffff, 0xffffa1, boxX + 5, boxY + 5, boxW - 10, 72, 0, 40);

		drawGoldIcon(graphics, boxX + 10, boxY + 41 - 5);
		// The total is the unit price cached in `tradePrice` times the count; for example, 25 gold
		// times 3 shows 75.
		drawNumberLarge(graphics, tradePrice * value, boxX + 10 + 30, boxY + 41 - 7 + 5, 0, 0);

		boolean enabled = true;

		// equipment and special items are traded one at a time
		if (mode == 10 && (ItemData.isEquipmentType(pageItems[chosenIndex] / 1000) || ItemData.isSpecialType(pageItems[chosenIndex] / 1000))) {
			enabled = false;
		}

		// Both arrows are drawn greyed when `enabled` is false; this matches `handleBuyInput`,
		// which keeps the count at 1 for these item types.
		drawArrowButton(graphics, boxX + (boxW >> 1) - 15, boxY + 82 - 17, false, true, enabled);
		drawArrowButton(graphics, boxX + (boxW >> 1) + 15, boxY + 82 - 17, false, false, enabled);
		drawNumberLarge(graphics, value, boxX + (boxW >> 1), boxY + 82 - 15 - 1, 0, 7);
	}

	private static void drawConfirmPanel(Graphics graphics) {
		int boxW = GameCanvas.charWidth * 8 + 20;
		int boxX = (ScreenConfig.screenWidth - boxW) >> 1;
		int boxY = (ScreenConfig.screenHeight - 82) >> 1;

		// Box width scales with the font's character width; the dialog is centred on the screen
		// and is 82 pixels tall.
		drawTwoButtonDialog(graphics, boxX, boxY, boxW, 82, 23, 22, confirmFlag);
		GfxUtil.drawAlignedString(graphics, GameCanvas.labels[20], 0xffffff, 0xffffa1, boxX + 5, boxY + 5, boxW - 10, 72, 0, 17);
	}

	private static void drawMessagePanel(Graphics graphics) {
		int boxW = GameCanvas.charWidth * 8 + 20;
		int boxX = (ScreenConfig.screenWidth - boxW) >> 1;
		int boxY = (ScreenConfig.screenHeight - 82) >> 1;

		drawTwoButtonDialog(graphics, boxX, boxY, boxW, 82, 23, 22, confirmFlag);
		GfxUtil.drawAlignedString(graphics, GameCanvas.labels[3], 0xffffff, 0xffffa1, boxX + 5, boxY + 5, boxW - 10, 72, 0, 17);
	}

	/**
	 * Taller result dialog whose text depends on whether the selected slot's `target` is -1; the
	 * text is built once per pending redraw and then painted each frame.
	 */
	private static void drawResultPanel(Graphics graphics) {
		int boxW = GameCanvas.charWidth * 8 + 20;
		int boxX = (ScreenConfig.screenWidth - boxW) >> 1;
		int boxY = (ScreenConfig.screenHeight - 106) >> 1;

		drawTwoButtonDialog(graphics, boxX, boxY, boxW, 106, 23, 22, confirmFlag);

		if (redrawPending) {
			redrawPending = false;

			if (GameCanvas.player.getItem(selectedIndex).gemId == -1) {
				showLabeledPanel(null, GameCanvas.labels[33], boxX + 10, boxY + 5, boxW - 20, 96, 0xffffff, false);
			} else {
				showLabeledPanel(null, GameCanvas.labels[34], boxX + 10, boxY + 5, boxW - 20, 96, 0xffffff, false);
			}
		}

		updateAndDraw(graphics);
	}

	/**
	 * Top-level key handling. While not busy, it either enters the grid or toggles `currentTab`
	 * between 0 and 1. While busy, it routes keys to the grid or to the list depending on
	 * `currentTab`.
	 */
	private static void handleShopInput() {
		if (!busy) {
			if (GameCanvas.wasKeyPressed(0x8100)) {
				busy = true;
				redrawPending = true;
				selectedIndex = 0;
				selectedTab = -1;
				// Entering the grid starts at index 0 and sizes the scroll indicator to
				// `Player2.bagCapacity / 7` rows.
				setupScrollBar(mainScrollBar, 1, 76, 1, Player2.bagCapacity / 7);
				return;
			}

			if (GameCanvas.wasKeyPressed(0x1010)) {
				// Both horizontal key masks flip between the two panels, so `currentTab` stays at
				// 0 or 1 here.
				currentTab = 1 - currentTab;
				return;
			}

			if (GameCanvas.wasKeyPressed(0x2040)) {
				currentTab = 1 - currentTab;
				return;
			}

			if (GameCanvas.wasKeyPressed(0x40000)) {
				hide();
				currentTab = 0;
				cursorIndex = 0;
				shopActive = false;
				showPrice = false;
				canConfirm = false;
			}
		} else {
			if (currentTab == 0) {
				handleBuyInput();
				return;
			}

			updateListInput();
		}
	}

	/**
	 * Mode 10 is the buy-quantity dialog; any other mode moves the grid cursor, and the confirm
	 * key opens the quantity dialog for a valid entry.
	 */
	private static void handleBuyInput() {
		if (activeMode == 0xa) {
			if (GameCanvas.wasKeyPressed(0x1010)) {
				buyCount--;

				// The count is clamped to the range 1 to 99.
				if (buyCount < 1) {
					buyCount = 1;
					return;
				}
			} else if (GameCanvas.wasKeyPressed(0x2040)) {
				// Equipment and special item types are locked at a count of 1, so pressing
				// increase only resets the count.
				if (ItemData.isEquipmentType(pageItems[chosenIndex] / 1000)
						|| ItemData.isSpecialType(pageItems[chosenIndex] / 1000)) {
					buyCount = 1;
					return;
				}

				buyCount++;

				if (buyCount > 99) {
					buyCount = 99;
					return;
				}
			} else if (GameCanvas.wasKeyPressed(0x20000) || GameCanvas.wasKeyPressed(0x10020)) {
				// The price is the unit price from `ItemData.getPriceById` times the count; the
				// purchase is refused when this exceeds `player.coins`, the value drawn beside
				// the gold icon.
				int gold = ItemData.getPriceById(pageItems[chosenIndex]) * buyCount;

				if (gold > GameCanvas.player.coins) {
					GameCanvas.showNotice(GameCanvas.labels[12], 1);
					return;
				}

				// Gold is spent only after `grantItem` reports success, so a failed grant charges
				// nothing; a zero price skips `spendGold`.
				if (GameCanvas.player
						.grantItem(pageItems[chosenIndex] / 1000, pageItems[chosenIndex] % 1000, buyCount)) {
					if (gold > 0) {
						GameCanvas.player.spendGold(gold);
					}

					GameCanvas.showNotice("Giao dịch thành công", 2);
				} else {
					GameCanvas.showNotice(GameCanvas.labels[11], 1);
				}

				// Success or failure both reset the count, selection and mode and close the
				// dialog, and `redrawPending` rebuilds the grid tooltip on the next frame.
				buyCount = 1;
				chosenIndex = -1;
				activeMode = 0;
				hide();
				redrawPending = true;
				return;
			} else if (GameCanvas.wasKeyPressed(0x40000)) {
				activeMode = 0;
				chosenIndex = -1;
				buyCount = 1;
				return;
			}
		} else {
			if (GameCanvas.wasKeyPressed(0x1010)) {
				// Horizontal movement wraps within a row of seven; for example, index 14 (column
				// 0) moves to 20 and index 20 moves back to 14.
				if (selectedIndex % 7 == 0) {
					selectedIndex += 6;
					cursorSettled = true;
				} else {
					selectedIndex--;
					cursorSettled = false;
				}

				hide();
				redrawPending = true;
				return;
			}

			if (GameCanvas.wasKeyPressed(0x2040)) {
				if (selectedIndex % 7 == 6) {
					selectedIndex -= 6;
					cursorSettled = true;
				} else {
					selectedIndex++;
					cursorSettled = false;
				}

				hide();
				redrawPending = true;
				return;
			}

			if (GameCanvas.wasKeyPressed(0x8100)) {
				// On the last row the cursor wraps to row 0 in the same column. With level 21
				// there are 3 rows, so index 15 becomes 15 - (21 - 7) = 1.
				if (selectedIndex / 7 == (Player2.bagCapacity / 7) - 1) {
					selectedIndex -= Player2.bagCapacity - 7;
					cursorSettled = true;
				} else {
					selectedIndex = selectedIndex + 7;
					cursorSettled = false;
				}

				hide();
				redrawPending = true;
				return;
			}

			if (GameCanvas.wasKeyPressed(0x4004)) {
				// On row 0 the cursor wraps to the last row when `itemPicked` is set. Otherwise it
				// leaves the grid with index -1, and releases `busy` only if `shopActive`
				// or `isReadOnly` is set.
				if (selectedIndex / 7 == 0) {
					if (itemPicked) {
						selectedIndex += Player2.bagCapacity - 7;
					} else {
						selectedIndex = -1;

						if (shopActive || isReadOnly) {
							busy = false;
						}
					}

					cursorSettled = true;
				} else {
					selectedIndex = selectedIndex - 7;
					cursorSettled = false;
				}

				hide();
				redrawPending = true;
				return;
			}

			if (GameCanvas.wasKeyPressed(0x20000) || GameCanvas.wasKeyPressed(0x10020)) { 
				// Only indices from 0 up to below `pageItemCount` can be bought; the unit price is
				// cached in `tradePrice` for the dialog total.
				if (selectedIndex < pageItemCount && selectedIndex > -1) {
					activeMode = 10;
					chosenIndex = selectedIndex;
					buyCount = 1;
					tradePrice = ItemData.getPriceById(pageItems[chosenIndex]);
					return;
				}
			} else if (GameCanvas.wasKeyPressed(0x40000)) {
				busy = false;
				selectedIndex = -1;
				hide();
				redrawPending = true;
				return;
			}
		}
	}

	/**
	 * Frame entry for the enhancement screen: it draws the result dialog in mode 0x19, otherwise
	 * the panel, grid and header, then any mode overlay. Keys are handled last, so a mode change
	 * shows from the next frame.
	 */
	private static void drawSmithScreen(Graphics graphics) {
		if (activeMode == 0x19) {
			drawEnhanceResult(graphics);
		} else {
			drawPanelFrame(graphics, panelX, panelY, 176, 204);
			drawEnhancePanel(graphics);
			drawHeaderPanel(graphics, 44);
		}

		drawSmithDialog(graphics);
		handleSmithInput();
	}

	/**
	 * Draws the overlay for the current step: intro text in mode 0 or 0x16, or a two-button
	 * confirm in 0x17 or 0x18. Other modes draw nothing here.
	 */
	private static void drawSmithDialog(Graphics graphics) {
		int boxW;
		int boxX;
		int boxY;

		if (activeMode == 0) {
			boxW = GameCanvas.charWidth * 8 + 20;
			boxX = (ScreenConfig.screenWidth - boxW) >> 1;
			boxY = (ScreenConfig.screenHeight - 106) >> 1;

			drawSingleButtonDialog(graphics, boxX, boxY, boxW, 106, 23);

			if (redrawPending) {
				redrawPending = false;
				showLabeledPanel(null, GameCanvas.labels[30], boxX + 10, boxY + 5, boxW - 20, 96, 0xffffff, false);
			}

			updateAndDraw(graphics);
			return;
		}

		if (activeMode == 0x16) {
			boxW = GameCanvas.charWidth * 8 + 20;
			boxX = (ScreenConfig.screenWidth - boxW) >> 1;
			boxY = (ScreenConfig.screenHeight - 106) >> 1;

			drawSingleButtonDialog(graphics, boxX, boxY, boxW, 106, 23);

			if (redrawPending) {
				redrawPending = false;
				showLabeledPanel(null, GameCanvas.labels[31], boxX + 10, boxY + 5, boxW - 20, 96, 0xffffff, false);
			}

			updateAndDraw(graphics);
			return;
		}

		if (activeMode == 0x17) {
			boxW = GameCanvas.charWidth * 8 + 20;
			boxX = (ScreenConfig.screenWidth - boxW) >> 1;
			boxY = (ScreenConfig.screenHeight - 82) >> 1;

			drawTwoButtonDialog(graphics, boxX, boxY, boxW, 82, 23, 25, confirmFlag);
			graphics.setColor(0xffffff);
			graphics.setFont(GameCanvas.menuFont);
			// Anchor 33 combines the Graphics HCENTER and BOTTOM flags, so the label is centred on
			// the screen's middle column.
			graphics.drawString(GameCanvas.labels[28], ScreenConfig.screenWidth >> 1, (boxY + 24) + 3, 33);
			return;
		}

		if (activeMode == 0x18) {
			boxW = GameCanvas.charWidth * 8 + 20;
			boxX = (ScreenConfig.screenWidth - boxW) >> 1;
			boxY = (ScreenConfig.screenHeight - 82) >> 1;

			drawTwoButtonDialog(graphics, boxX, boxY, boxW, 82, 23, 25, confirmFlag);
			graphics.setColor(0xffffff);
			graphics.setFont(GameCanvas.menuFont);
			graphics.drawString(GameCanvas.labels[29], ScreenConfig.screenWidth >> 1, (boxY + 24) + 3, 33);
		}
	}

	/**
	 * Result layout: the item's icon appears in the first and last slots and the material's in the
	 * middle one, all taken from the packed `enhancedItemId` and `materialItemId` values.
	 */
	private static void drawEnhanceResult(Graphics graphics) {
		int boxX = panelX + 7;
		int boxY = panelY + ((ScreenConfig.screenHeight - 43) / 2);

		Sprite2.setFullClip(graphics);
		drawScrollBar(graphics, boxX, boxY, 162, 0, true);
		drawArrowIcon(graphics, boxX + 20, boxY + 16, true);
		drawArrowIcon(graphics, boxX + 62, boxY + 16, true);
		drawArrowIcon(graphics, boxX + 122, boxY + 16, true);
		drawSlotButton(graphics, boxX + 12, boxY + 37, 38, 19, 47);
		drawSlotButton(graphics, boxX + 53, boxY + 37, 38, 19, 48);
		drawSlotButton(graphics, boxX + 113, boxY + 37, 38, 19, -1);
		drawNumberLarge(graphics, 1, boxX + 115 + 19, boxY + 39 + 4, 0, 0);

		if (confirmFlag) {
			drawSideButton(graphics, boxX + 115 + 19, boxY + 46 + 4, 2);
		} else {
			drawSideButton(graphics, boxX + 115 + 19, boxY + 46 + 4, 3);
		}

		drawSideButton(graphics, boxX + 48 + 7, boxY + 22 + 7, 2);
		drawArrowButton(graphics, boxX + 99, boxY + 21, false, false, true);

		if (enhanceSlot == -1) {
			drawFrameIcon(graphics, boxX + 131, boxY + 34);
		}

		if (enhancedItemId > -1) {
			int itemValue = enhancedItemId;
			// The packed value is split as `value / 1000` and `value % 1000` to look up the icon
			// code, and the type half is passed again as the last argument.
			GameCanvas.drawBuffIcon(graphics, ItemData.getCode(itemValue / 1000, itemValue % 1000), boxX + 20 + 2, boxY + 16 + 2, itemValue / 1000);
			GameCanvas.drawBuffIcon(graphics, ItemData.getCode(itemValue / 1000, itemValue % 1000), boxX + 122 + 2, boxY + 16 + 2, itemValue / 1000);
		}

		if (materialItemId > -1) {
			int itemValue = materialItemId;
			GameCanvas.drawBuffIcon(graphics, ItemData.getCode(itemValue / 1000, itemValue % 1000), boxX + 62 + 2, boxY + 16 + 2, itemValue / 1000);
		}
	}

	/**
	 * Draws a bevelled slot and, when `iconIndex` is not -1, centres an icon in it; for example,
	 * with h = 19 the icon sits at y + 4.
	 */
	private static void drawSlotButton(Graphics graphics, int x, int y, int w, int h, int iconIndex) {

		Sprite2.setFullClip(graphics);
		drawBevelButton(graphics, x, y, w, h, 0x100d0a);

		if (iconIndex > -1) {
			drawItemIcons(graphics, iconIndex, x + (w >> 1), y + ((h - 11) >> 1), 1, 17);
		}
	}

	private static void drawEnhancePanel(Graphics graphics) {
		// The grid is always active while this panel is shown, so `busy` is set again on every
		// frame.
		busy = true;

		int baseX = panelX;
		int contentY = panelY;
		int panelHeight = 35;

		contentY += panelHeight;

		// The grid frame sits 24 pixels above `contentY`, and the list panel starts 42 pixels
		// below it.
		int gridFrameY = contentY - 24;
		int listPanelY = (contentY + 40) + 2;

		drawDefaultPanel(graphics, baseX + 7, listPanelY, 162, 102);
		fillBox(graphics, baseX + 15, listPanelY + 17, 138, 81, 0x495473, 0x495473);
		fillBox(graphics, baseX + 154, listPanelY + 17, 7, 81, 0x495473, 0x495473);
		Sprite2.setFullClip(graphics);
		drawScrollBar(graphics, baseX + 7, gridFrameY, 162, 0, true);

		int gridIndent = 8;
		int gridFrameX = baseX + 7 + gridIndent;
		int gridFrameTitleY = gridFrameY + 13;
		int gridStartX = baseX + 18;
		int gridStartY = listPanelY + 20;

		drawInventoryGrid(graphics, gridStartX, gridStartY);
		drawGridSelection(graphics, gridStartX, gridStartY);

		mainScrollBar.draw(graphics, baseX + 156, listPanelY + 19, selectedIndex / 7);
		// Shows the one-based cursor position, or 0 when nothing is selected, next to the total
		// count `Player2.bagCapacity`.
		drawNumberLarge(graphics, selectedIndex < 0 ? 0 : selectedIndex + 1, baseX + 149, listPanelY + 5, 0, 1);
		drawNumberLarge(graphics, Player2.bagCapacity, baseX + 149, listPanelY + 5, 0, 2);

		// The item tooltip is shown only in the selection and confirm steps, not in the intro
		// modes 0 and 0x16, and only for a non-empty `infoSlot`.
		if (activeMode != 0 && activeMode != 0x16) {

			if (infoSlot != -1 && GameCanvas.player.getSlotItem(infoSlot) != null && redrawPending) {
				redrawPending = false;
				buildItemText(GameCanvas.player.getSlotItem(infoSlot), gridFrameX, gridFrameTitleY, 143, 43);
			}

			updateAndDraw(graphics);
		}

		int goldPanelY = (listPanelY + 102) + 2;

		drawDefaultPanel(graphics, baseX + 7, goldPanelY, 162, 17);
		fillBox(graphics, baseX + 110, goldPanelY + 5, 52, 9, 0x495473, 0x495473);
		drawNumberLarge(graphics, GameCanvas.player.coins, baseX + 159, goldPanelY + 6, 0, 1);
		drawGoldIcon(graphics, baseX + 84, goldPanelY + 5);

		// The quantity dialog is drawn last so it sits on top of the grid and the gold panel.
		if (activeMode == 9) {
			drawQuantityDialog(graphics, 9, sellCount);
		} else if (activeMode == 0xa) {
			drawQuantityDialog(graphics, 0xa, buyCount);
		}
	}

	/**
	 * Resolves one enhancement roll using the item at `enhanceSlot` and the material at `materialSlot`,
	 * changes the item's enhanceLevel by one either way, records the result icons, clears the material
	 * slot and saves.
	 */
	private static void performEnhance() {
		ItemData leftItem = GameCanvas.player.getItem(enhanceSlot);
		ItemData rightItem = GameCanvas.player.getItem(materialSlot);

		// chance drops with the item's level and rises with the material's grade
		int rateBonus = (rightItem.grade - leftItem.grade) * 10;
		// For example, an item with grade 2 and enhanceLevel 4 and a material with grade 3 give a bonus of
		// 10, so the rate is 80 - 20 + 10 = 70.
		int successRate = 80 - (leftItem.enhanceLevel * 5) + rateBonus;

		// A very high enhanceLevel or a much lower-grade material can push the rate low, so it never
		// drops below 5.
		if (successRate < 5) {
			successRate = 5;
		}

		// A material whose grade is 100 always succeeds.
		if (rightItem.grade == 100) {
			successRate = 100;
		}

		if (GameCanvas.randomRange(0, 100) <= successRate) {
			leftItem.increaseEnhanceLevel();
			GameCanvas.showResult("Tăng cường sự thành công của", 1, 0);
			confirmFlag = true;
		} else {
			leftItem.decreaseEnhanceLevel();
			GameCanvas.showResult("Không để tăng cường", 1, 0);
			confirmFlag = false;
		}

		// The packed values are stored before the material slot is reset, so the result dialog can
		// still show the material's icon.
		enhancedItemId = leftItem.category * 1000 + leftItem.index;
		materialItemId = rightItem.category * 1000 + rightItem.index;
		GameCanvas.player.removeItem(materialSlot);
		// Saving right after the roll keeps the outcome even if the game exits before the result
		// dialog is closed.
		GameCanvas.saveRecordStore(GameCanvas.currentSaveFile);
	}

	/**
	 * Moves through the enhancement steps on key presses. The modes 0x1a and 0x1b share grid
	 * movement at the bottom; confirming there checks the slot and moves on to its confirm dialog.
	 */
	private static void handleSmithInput() {
		if (activeMode == 0 || activeMode == 0x16) {
			if (GameCanvas.wasKeyPressed(0x20000) || GameCanvas.wasKeyPressed(0x10020)) {
				// Mode 0x16 is reached after the item is chosen, so confirming it moves to
				// material selection (0x1a); mode 0 moves to item selection (0x1b).
				if (activeMode == 0x16) {
					activeMode = 0x1a;
				} else {
					activeMode = 0x1b;
				}

				selectedIndex = 0;
				selectedTab = -1;
				busy = true;
				hide();
				redrawPending = true;
				return;
			}
		} else if (activeMode != 0x1a && activeMode != 0x1b) {
			if (activeMode == 0x17) {
				if (GameCanvas.wasKeyPressed(0x20000) || GameCanvas.wasKeyPressed(0x10020)) {
					// Accepting the item stores its slot in `enhanceSlot`; choosing the other button or
					// cancelling returns to item selection.
					if (confirmFlag) {
						enhanceSlot = actionSlot;
						choicePending = false;
						itemPicked = false;
						chosenIndex = -1;
						activeMode = 0x16;
						hide();
						redrawPending = true;
						return;
					}

					activeMode = 0x1b;
					return;
				}

				if (GameCanvas.wasKeyPressed(0x40000)) {
					activeMode = 0x1b;
					return;
				}

				if (GameCanvas.wasKeyPressed(0x1010) || GameCanvas.wasKeyPressed(0x2040)) {
					confirmFlag = !confirmFlag;
					return;
				}
			} else if (activeMode == 0x18) {
				if (GameCanvas.wasKeyPressed(0x20000) || GameCanvas.wasKeyPressed(0x10020)) {
					// Accepting the material stores its slot in `materialSlot` before `performEnhance`
					// runs, because the roll reads both slots.
					if (confirmFlag) {
						materialSlot = actionSlot;
						choicePending = false;
						itemPicked = false;
						chosenIndex = -1;
						activeMode = 0x19;
						GameCanvas.firstRun = true;
						performEnhance();
						return;
					}

					activeMode = 0x1a;
					return;
				}

				if (GameCanvas.wasKeyPressed(0x40000)) {
					activeMode = 0x1a;
					return;
				}

				if (GameCanvas.wasKeyPressed(0x1010) || GameCanvas.wasKeyPressed(0x2040)) {
					confirmFlag = !confirmFlag;
					return;
				}
			} else if (activeMode == 0x19) {
				// Any key closes the result and resets the whole flow to mode 0 with the grid
				// released.
				if (GameCanvas.anyKeyPressed()) {
					enhancedItemId = -1;
					materialItemId = -1;
					choicePending = false;
					itemPicked = false;
					chosenIndex = -1;
					activeMode = 0;
					smithActive = false;
					canConfirm = false;
					busy = false;
					hide();
					return;
				}
			} else if (activeMode == 2) {
				if (GameCanvas.wasKeyPressed(0x40000)) {
					activeMode = 0;
					itemPicked = false;
					chosenIndex = -1;
					hide();
					redrawPending = true;
					return;
				}
			}

			return;
		}

		// In the selection modes, keys other than confirm either cancel back to mode 0 or move the
		// cursor. Unlike `handleBuyInput`, row 0 always wraps to the last row here.
		if (!GameCanvas.wasKeyPressed(0x20000) && !GameCanvas.wasKeyPressed(0x10020)) {
			if (GameCanvas.wasKeyPressed(0x40000)) {
				selectedIndex = -1;
				busy = false;
				activeMode = 0;
				actionCount = 0;
				hide();
				smithActive = false;
				canConfirm = false;
				return;
			}

			if (GameCanvas.wasKeyPressed(0x1010)) {
				if (selectedIndex % 7 == 0) {
					selectedIndex += 6;
					cursorSettled = true;
				} else {
					selectedIndex--;
					cursorSettled = false;
				}

				hide();
				redrawPending = true;
				return;
			}

			if (GameCanvas.wasKeyPressed(0x2040)) {
				if (selectedIndex % 7 == 6) {
					selectedIndex -= 6;
					cursorSettled = true;
				} else {
					selectedIndex++;
					cursorSettled = false;
				}

				hide();
				redrawPending = true;
				return;
			}

			if (GameCanvas.wasKeyPressed(0x8100)) {
				if (selectedIndex / 7 == (Player2.bagCapacity / 7) - 1) {
					selectedIndex -= Player2.bagCapacity - 7;
					cursorSettled = true;
				} else {
					selectedIndex += 7;
					cursorSettled = false;
				}

				hide();
				redrawPending = true;
				return;
			}

			if (GameCanvas.wasKeyPressed(0x4004)) {
				if (selectedIndex / 7 == 0) {
					selectedIndex += Player2.bagCapacity - 7;
					cursorSettled = true;
				} else {
					selectedIndex -= 7;
					cursorSettled = false;
				}

				hide();
				redrawPending = true;
				return;
			}

			return;
		}

		if (activeMode == 0x1b) {
			if (selectedIndex > -1 && GameCanvas.player.getItem(selectedIndex) != null) {
				chosenIndex = selectedIndex;
				actionSlot = selectedIndex;
				cursorIndex = 0;
				actionCount = 0;

				// The slot must pass `Player2.isEnhanceable`; otherwise a message is shown and the
				// pending choice is cleared so the mode stays 0x1b.
				if (!Player2.isEnhanceable(GameCanvas.player.getItem(selectedIndex))) {
					GameCanvas.showNotice(GameCanvas.labels[26], 1);
					chosenIndex = -1;
					actionSlot = -1;
					return;
				}

				// The confirm dialog opens with the first button chosen.
				confirmFlag = true;
				choicePending = true;
				activeMode = 0x17;
				return;
			}
		} else if (activeMode == 0x1a && selectedIndex > -1 && GameCanvas.player.getItem(selectedIndex) != null) {
			chosenIndex = selectedIndex;
			actionSlot = selectedIndex;
			cursorIndex = 0;
			actionCount = 0;

			// The material slot must pass `Player2.isMaterial`, with the same rejection path as
			// item selection.
			if (!Player2.isMaterial(GameCanvas.player.getItem(selectedIndex))) {
				GameCanvas.showNotice(GameCanvas.labels[27], 1);
				chosenIndex = -1;
				actionSlot = -1;
				return;
			}

			confirmFlag = true;
			choicePending = true;
			activeMode = 0x18;
			return;
		}
	}

	/**
	 * Draws the panel for `currentTab` from 0 to 5; any other value draws only the frame and the
	 * tab strip.
	 */
	public static void drawCurrentTab(Graphics graphics) {
		drawPanelFrame(graphics, panelX, panelY, 176, 204);

		switch (currentTab) {
		    case 0:
		        drawStatsPanel(graphics);
		        break;
		    case 1:
		        drawInventoryPage(graphics);
		        break;
		    case 2:
		        drawSkillPage(graphics);
		        break;
		    case 3:
		        drawQuestPage(graphics);
		        break;
		    case 4:
		        drawCraftingPage(graphics);
		        break;
		    case 5:
		        drawSystemPage(graphics);
		        break;
		}

		drawTabStrip(graphics, tabIcons);
	}

	/**
	 * Each of these helpers selects an animation state on the shared `itemActor` and then draws
	 * one frame from it. The state is set on every call because the helpers run one after another
	 * and each needs a different state.
	 */
	private static void drawIconSlot(Graphics graphics, int x, int y, int index) {
		GameCanvas.itemActor.setState(6, false);
		GameCanvas.itemActor.drawAnimation(graphics, x, y, false, false, GameCanvas.itemActor.peekFrame(index), 0);
	}

	private static void drawGoldIcon(Graphics graphics, int x, int y) {
		GameCanvas.itemActor.setState(14, false);
		GameCanvas.itemActor.drawAnimation(graphics, x, y, false, false, GameCanvas.itemActor.peekFrame(0), 0);
	}

	private static void drawSideButton(Graphics graphics, int x, int y, int index) {
		GameCanvas.itemActor.setState(8, false);
		GameCanvas.itemActor.drawAnimation(graphics, x, y, false, false, GameCanvas.itemActor.peekFrame(index), 0);
	}

	private static void drawTabButton(Graphics graphics, int x, int y, int index) {
		GameCanvas.itemActor.setState(4, false);
		GameCanvas.itemActor.drawAnimation(graphics, x, y, false, false, GameCanvas.itemActor.peekFrame(index), 0);
	}

	private static void drawNavButton(Graphics graphics, int x, int y, int index) {
		GameCanvas.itemActor.setState(5, false);
		GameCanvas.itemActor.drawAnimation(graphics, x, y, false, false, GameCanvas.itemActor.peekFrame(index), 0);
	}

	public static void drawBorderFrame(Graphics graphics, int x, int y) {
		GameCanvas.itemActor.setState(7, false);
		GameCanvas.itemActor.drawAnimation(graphics, x, y, false, false, GameCanvas.itemActor.peekFrame(0), 0);
	}

	/**
	 * Frame 0 is the active arrow and frame 1 the greyed one. The mirror flag flips vertically for
	 * vertical arrows and horizontally otherwise.
	 */
	private static void drawArrowButton(Graphics graphics, int x, int y, boolean vertical, boolean mirror,
			boolean active) {
		if (vertical) {
			GameCanvas.itemActor.setState(13, false);
			GameCanvas.itemActor.drawAnimation(graphics, x, y, false, mirror,
					GameCanvas.itemActor.peekFrame(active ? 0 : 1), 0);
			return;
		}

		GameCanvas.itemActor.setState(12, false);
		GameCanvas.itemActor.drawAnimation(graphics, x, y, mirror, false,
				GameCanvas.itemActor.peekFrame(active ? 0 : 1), 0);
	}

	/**
	 * The horizontal form draws two end caps, the second mirrored at x + w, and tiles 14-pixel
	 * edge pieces between them. An h of 0 selects the 69-pixel-tall variant; any other value
	 * selects the 54-pixel one.
	 */
	private static void drawScrollBar(Graphics graphics, int x, int y, int w, int h, boolean horizontal) {
		GameCanvas.itemActor.setState(15, false);

		if (horizontal) {
			int pad = 0;
			int boxH;
			int sprite;

			if (h == 0) {
				boxH = 69;
				sprite = 0;
			} else {
				boxH = 54;
				sprite = 2;
			}

			GameCanvas.itemActor.drawAnimation(graphics, x, y, false, false, GameCanvas.itemActor.peekFrame(sprite),
					pad);
			GameCanvas.itemActor.drawAnimation(graphics, x + w, y, true, false, GameCanvas.itemActor.peekFrame(sprite),
					pad);

			// Rounds up so the edge is fully covered; for example, w = 162 gives 148 / 14 = 10
			// with remainder 8, so 11 pieces.
			int segments = (w - 14) / 14;

			if ((w - 14) % 14 != 0) {
				segments++;
			}

			// The clip trims the last, partly covered piece so it doesn't draw past the right end
			// cap.
			graphics.setClip(x + 7, y, w - 14, boxH);
			graphics.setColor(0xdbd2b1);
			graphics.fillRect(x + 7, y + 12, w - 14, boxH - 24);

			for (int i = 0; i < segments; i++) {
				GameCanvas.itemActor.drawAnimationEx(false, graphics, x + 7 + (14 * i), y + 4, false, false,
						GameCanvas.itemActor.peekFrame(1), 0);
				GameCanvas.itemActor.drawAnimationEx(false, graphics, x + 7 + (14 * i), (y + boxH) - 4, false, true,
						GameCanvas.itemActor.peekFrame(1), 0);
			}

			return;
		}

		GameCanvas.itemActor.drawAnimation(graphics, x, y, false, false, GameCanvas.itemActor.peekFrame(0), 0);
		GameCanvas.itemActor.drawAnimation(graphics, x + 7, y, true, false, GameCanvas.itemActor.peekFrame(0), 0);
	}

	/**
	 * Draws one corner frame four times, using the mirror flags to face it into each corner of the
	 * w by h box.
	 */
	private static void drawFrameCorners(Graphics graphics, int x, int y, int w, int h) {
		GameCanvas.itemActor.setState(11, false);
		GameCanvas.itemActor.drawAnimation(graphics, x, y, false, false, GameCanvas.itemActor.frameValue, 0);
		GameCanvas.itemActor.drawAnimation(graphics, x + w, y, true, false, GameCanvas.itemActor.frameValue, 0);
		GameCanvas.itemActor.drawAnimation(graphics, x, y + h, false, true, GameCanvas.itemActor.frameValue, 0);
		GameCanvas.itemActor.drawAnimation(graphics, x + w, y + h, true, true, GameCanvas.itemActor.frameValue, 0);
	}
}
