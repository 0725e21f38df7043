/*
 * Draws the character menu's panels (boxes, buttons, the stat table, the skill tab strip and the
 * item grid and list) with MIDP Graphics calls, and stages the spending of stat and skill points
 * until the player confirms. Every box is built from one-pixel fillRect strips with corner dots,
 * and each helper sets its own clip first. The panel methods lay their parts out from panelX and
 * panelY. Spending runs in a fixed order: adjustPending moves points between the player's pool and
 * pendingStats, then applyPendingStats either commits them or refunds them, depending on
 * confirmFlag. The selection fields (selectedIndex, selectedTab, focusedItem, busy) are static and
 * shared by the drawing and spending methods.
 */
import javax.microedition.lcdui.Graphics;

public final class GameState {
    public static short[] layout = null;
    public static byte menuDirection = -1;
    /**
     * Centres a 176-pixel-wide panel; a 240-wide screen gives (240 - 176) >> 1 = 32.
     */
    public static final int panelX = (ScreenConfig.screenWidth - 176) >> 1;
    /**
     * Centres a 204-pixel-tall panel; a 320-tall screen gives (320 - 204) >> 1 = 58.
     */
    public static final int panelY = (ScreenConfig.screenHeight - 204) >> 1;
    private static ScrollBar leftList = new ScrollBar();
    private static int scrollOffset = 0;
    private static boolean redrawPending = false;
    private static boolean confirmPending = false;
    /**
     * Set by updatePendingFlag and updatePendingSkillFlag to true whenever any staged point is
     * above zero.
     */
    private static boolean confirmPending2 = false;
    /**
     * Toggled by adjustPending when the selection is past the three stat rows. It decides whether
     * the apply methods commit or refund, and it is passed to the confirm dialog.
     */
    private static boolean confirmFlag = false;
    // Stat points staged during menu (slots 0-2), skill points (slots 0-14).
    private static int[] pendingStats = new int[3];
    /**
     * Indexed the same way as gameState.skillLevels, because applyPendingSkills adds entry i to
     * skillLevels[i].
     */
    private static int[] pendingSkills = new int[15];
    public static int pageIndex = 0;
    /**
     * Index of the skill tab that drawSkillList highlights and whose icon it shows in the header
     * button.
     */
    private static int focusedItem = 0;
    /**
     * Row index shared by the stat table (0-2, where any higher value toggles confirmFlag), the
     * skill tables and the item list.
     */
    private static int selectedIndex = -1;
    private static int selectedTab = -1;
    private static boolean busy = false;
    public static int activeMode = 0;
    public static int chosenIndex = -1;
    public static int hoverTab = -1;
    public static final String[][] categoryNames;
    /**
     * Cycles through 0, 1 and 2 to make the skill-list arrows bounce.
     */
    public static int arrowOffset;
    public static int gridX;
    public static int gridY;
    /**
     * Both skillIds and flagTable are indexed [selectedTab][selectedIndex]. A flagTable value of 1
     * marks the entry as active in tryLearnSkill.
     */
    public static int[][] skillIds;
    public static byte[][] flagTable;
    public static byte[][][] cellMap;
    public static byte blinkFrame;
    public static String statusText;
    public static int damage;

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

    private static void drawHeaderPanel(Graphics g, int itemStack) {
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
        drawItemIcons(g, itemStack, left + 60 + 29, top + 4, 1, 17);
    }

    /**
     * Lays the tabs out 15 pixels apart from left + 44, so tab 2 lands at left + 74. Only the
     * focused tab gets a border, and only when not busy. The header button is drawn inside the
     * loop only for the focused tab, showing that entry's value from skills.
     */
    private static void drawSkillList(Graphics g, short[] skills) {
        int left = panelX;
        int top = panelY - 1;
        drawDirectionalIcon(g, left, top + 9, false, false, true);
        drawDirectionalIcon(g, left + 176, top + 9, true, false, true);
        drawDirectionalIcon(g, left + 176, top + 9 + 196, true, true, false);
        drawDirectionalIcon(g, left, top + 9 + 196, false, true, false);
        Sprite2.setFullClip(g);
        drawPanelFrame2(g, left + 28, top + 17, 120, 15);

        for (int i = 0; i < skills.length; i++) {
            drawTabButton(g, left + 28 + 16 + 15 * i, top + 17 + 2, i);
            if (i == focusedItem) {
                if (!busy) {
                    drawPanelBorder(g, left + 28 + 16 + 15 * i, top + 19, 16, 13);
                }
                drawBevelButton(g, left + 60, top, 58, 19, 0x100D0A);
                drawItemIcons(g, skills[i], left + 60 + 29, top + 4, 1, 17);
            }
        }

        // The side arrows bounce while the list is not busy.
        boolean flag = false;
        int offset = 0;
        if (!busy) {
            flag = true;
            // The offset advances once every third counter tick and wraps after 2, giving the
            // sequence 0, 1, 2, 0.
            if (GameCanvas.counterN % 3 == 0) {
                if (arrowOffset > 1) {
                    arrowOffset = 0;
                } else {
                    arrowOffset++;
                }
            }
            offset = arrowOffset;
        }

        // The offset is subtracted on the left and added on the right, so the two arrows move
        // apart and back together. When busy the offset is 0 and flag is false.
        drawArrowButton(g, left + 40 - offset, top + 20, false, true, flag);
        drawArrowButton(g, left + 135 + offset, top + 20, false, false, flag);
    }

    private static void drawPanelEdge(Graphics g, int left, int top, int w, int h) {
        Sprite2.setClip(g, left, top, w, h);
        drawPanelFrame2(g, left, top, w, h);
        g.setColor(0xA2A8B8);
        g.fillRect(left + 3, top + 3, w - 6, h - 6);
        // Narrows the clip to the 38x41 interior before drawBarEdge is drawn at an offset of -8,
        // so that drawing is cropped to the box.
        Sprite2.setClip(g, left + 3, top + 3, 38, 41);
        drawBarEdge(g, left - 8, top - 8, 20);
    }

    private static void drawEquipSlot(Graphics g, int x, int y, int emptyIcon, int slot) {
        Sprite2.setFullClip(g);
        drawFlatBox(g, x, y, 18, 18);
        // An empty slot shows the placeholder emptyIcon; a filled slot shows its item's icon
        // through drawSkillIcon.
        if (GameCanvas.gameState.getSlotItem(slot) == null) {
            drawSkillIconEmpty(g, x + 1, y + 1, emptyIcon);
            return;
        }
        drawSkillIcon(g, x + 1, y + 1, slot);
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
        drawNumberLarge(g, GameCanvas.gameState.strength + pendingStats[0], x + 68, y + 5, 0, 7);
        drawNumberLarge(g, GameCanvas.gameState.vitality + pendingStats[1], x + 68, y + 5 + 14, 0, 7);
        drawNumberLarge(g, GameCanvas.gameState.energy + pendingStats[2], x + 68, y + 5 + 28, 0, 7);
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

        drawNumberLarge(g, GameCanvas.gameState.statPoints, x + 125 + 15, y + 5 + 28, 0, 7);
        // While points remain, the outline is drawn on frames 0-5 and hidden on frames 6-10. At 11
        // the counter resets to 0 and is then incremented to 1, so the cycle repeats.
        if (GameCanvas.gameState.statPoints > 0) {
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
     * nothing. Beyond row 2, any press toggles confirmFlag whatever the value of flag.
     */
    private static void adjustPending(boolean flag) {
        if (selectedIndex < 3) {
            if (flag) {
                if (GameCanvas.gameState.statPoints > 0) {
                    GameCanvas.gameState.statPoints--;
                    pendingStats[selectedIndex]++;
                }
                return;
            }
            if (pendingStats[selectedIndex] > 0) {
                pendingStats[selectedIndex]--;
                GameCanvas.gameState.statPoints++;
                return;
            }
        } else {
            confirmFlag = !confirmFlag;
        }
    }

    private static void returnPendingPoints() {
        for (int i = 0; i < pendingStats.length; i++) {
            GameCanvas.gameState.statPoints += pendingStats[i];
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
            GameCanvas.gameState.strength += pendingStats[0];
            GameCanvas.gameState.vitality += pendingStats[1];
            GameCanvas.gameState.energy += pendingStats[2];
            GameCanvas.gameState.recalcStats();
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
                confirmPending2 = true;
                return;
            }
        }
        confirmPending2 = false;
    }

    private static boolean meetsLevel(int skillId) {
        return SkillTable.levelReq[skillId] <= GameCanvas.gameState.level;
    }

    private static boolean isBelowMaxLevel(int skillId) {
        // A level of 9 counts as the maximum; levels below 9 are still raisable.
        return GameCanvas.gameState.skillLevels[skillId] < 9;
    }

    /**
     * Returns the parent skill id only when a parent exists (any value above -1) and the player
     * has not learned it (level below 1). Otherwise it returns -1.
     */
    private static int findPrerequisite(int skillId) {
        if (SkillTable.skillParents[skillId] > -1 && GameCanvas.gameState.skillLevels[SkillTable.skillParents[skillId]] < 1) {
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
        boolean active = flagTable[selectedTab][selectedIndex] == 1;
        boolean belowMax = isBelowMaxLevel(skillId);
        if (GameCanvas.gameState.skillLevels[skillId] > 0 && belowMax) {
            if (active) {
                showHintCode(3);
            } else {
                showHintCode(4);
            }
            activeMode = 15;
        } else if (GameCanvas.gameState.skillLevels[skillId] < 1 && belowMax) {
            showHintCode(4);
            activeMode = 15;
        } else if (GameCanvas.gameState.skillLevels[skillId] > 0 && !belowMax && active) {
            showHintCode(5);
            activeMode = 15;
        } else {
            showHintCode(6);
            activeMode = 15;
        }
    }

    // Checks whether the selected skill can be learned and shows the reason when it cannot.
    private static boolean checkRequirements() {
        int skillId = skillIds[selectedTab][selectedIndex];
        // The checks run in order (points, then level, then prerequisite), and only the first
        // failure is reported.
        if (GameCanvas.gameState.skillPoints < 1) {
            GameCanvas.showMessage("Không đủ điểm kỹ năng", 1);
            return false;
        }
        if (!meetsLevel(skillId)) {
            // The message is built around SkillTable.levelReq for this skill.
            GameCanvas.showMessage(new StringBuffer().append("Y\u00eau c\u1ea7u Level").append(SkillTable.levelReq[skillId]).append("C\u1ea5p").toString(), 1);
            return false;
        }
        if (findPrerequisite(skillId) > -1) {
            // findPrerequisite is evaluated again here to get the id whose name goes into the
            // message.
            GameCanvas.showMessage(new StringBuffer().append("C\u1ea7n ph\u1ea3i h\u1ecdc").append(SkillTable.skillNames[findPrerequisite(skillId)]).toString(), 1);
            return false;
        }
        return true;
    }

    private static void returnPendingSkills() {
        for (int i = 0; i < pendingSkills.length; i++) {
            GameCanvas.gameState.skillPoints += pendingSkills[i];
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
                GameCanvas.gameState.skillLevels[i] += pendingSkills[i];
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
                confirmPending2 = true;
                return;
            }
        }
        confirmPending2 = false;
    }

    /**
     * sizeRef is used as the slot index passed to getSlotItem.
     */
    private static void drawSkillIcon(Graphics g, int x, int y, int sizeRef) {
        if (GameCanvas.gameState.getSlotItem(sizeRef) != null) {
            GameCanvas.drawBuffIcon(g, GameCanvas.gameState.getSlotItem(sizeRef).iconId, x, y, GameCanvas.gameState.getSlotItem(sizeRef).iconFrame);
        }
    }

    private static void drawStatsPanel(Graphics g) {
        int baseX = panelX;
        int baseY = panelY + 33;
        // Runs before drawing so that confirmPending2 reflects the current staged stat points.
        updatePendingFlag();
        drawPanelEdge(g, baseX + 8, baseY + 1, 44, 47);
        drawSectionPanel(g, baseX + 54, baseY, 114, 49);
        drawTabHeader(g, baseX + 104, baseY + 5);
        drawItemIcons(g, 13, baseX + 58, baseY + 3, 0, 20);
        drawItemIcons(g, 22, baseX + 58, baseY + 18, 0, 20);
        drawItemIcons(g, 23, baseX + 58, baseY + 34, 0, 20);
        drawNumberLarge(g, GameCanvas.gameState.level, baseX + 120, baseY + 6, 0, 7);
        drawNumberLarge(g, GameCanvas.gameState.hp, baseX + 120, baseY + 16, 0, 1);
        drawNumberLarge(g, GameCanvas.gameState.getMaxHpLimit(), baseX + 120, baseY + 16, 0, 2);
        drawNumberLarge(g, GameCanvas.gameState.mp, baseX + 120, baseY + 32, 0, 1);
        drawNumberLarge(g, GameCanvas.gameState.getMaxMpTotal(), baseX + 120, baseY + 32, 0, 2);
        int hpBarX = baseX + 100;
        int hpBarY = baseY + 23;
        int mpBarX = baseX + 100;
        int mpBarY = baseY + 39;
        // The bar fill scales to 44 pixels inside a 46-wide gauge. For example, hp 30 of 120 gives
        // 44 * 30 / 120 = 11 pixels, and integer division truncates the result.
        int hpWidth = 44 * GameCanvas.gameState.hp / GameCanvas.gameState.getMaxHpLimit();
        int mpWidth = 44 * GameCanvas.gameState.mp / GameCanvas.gameState.getMaxMpTotal();
        GameCanvas.drawGauge(g, hpBarX, hpBarY, 46, 7, hpWidth, 0xFC3331);
        GameCanvas.drawGauge(g, mpBarX, mpBarY, 46, 7, mpWidth, 0x19F80D);
        // The sections stack downward with small gaps: nextY is baseY + 51, yPos is nextY + 46 and
        // goldY is yPos + 49.
        int nextY = baseY + 49 + 2;
        int panelH = 43;
        int skillX = baseX + 7;
        drawSectionPanel(g, skillX, nextY, 162, panelH);
        drawItemIcons(g, 29, baseX + 12, nextY + 3, 0, 20);
        drawItemIcons(g, 26, baseX + 12, nextY + 16, 0, 20);
        drawItemIcons(g, 30, baseX + 12, nextY + 29, 0, 20);
        drawItemIcons(g, 24, baseX + 90, nextY + 3, 0, 20);
        drawItemIcons(g, 25, baseX + 90, nextY + 16, 0, 20);
        drawNumberLarge(g, GameCanvas.gameState.getAgility(), baseX + 73, nextY + 6, 0, 1);
        drawNumberLarge(g, GameCanvas.gameState.getResistance(), baseX + 73, nextY + 19, 0, 1);
        drawNumberLarge(g, GameCanvas.gameState.getAccuracy(), baseX + 73, nextY + 32, 0, 1);
        drawIconSlot(g, baseX + 74, nextY + 6, 0);
        drawIconSlot(g, baseX + 74, nextY + 19, 0);
        drawIconSlot(g, baseX + 74, nextY + 32, 0);
        drawNumberLarge(g, GameCanvas.gameState.getAttackPower(), baseX + 156, nextY + 6, 0, 1);
        drawNumberLarge(g, GameCanvas.gameState.getDefensePower(), baseX + 156, nextY + 19, 0, 1);
        int yellowX = baseX + 7;
        int yPos = nextY + panelH + 3;
        int yellowH = 46;
        drawSectionPanel(g, yellowX, yPos, 162, yellowH);
        drawStatRows(g, baseX, yPos);
        int goldY = yPos + yellowH + 3;
        int goldH = 19;
        drawSectionPanel(g, yellowX, goldY, 162, goldH);
        fillBox(g, baseX + 110, goldY + 5, 52, 9, 0x495473, 0x495473);
        drawNumberLarge(g, GameCanvas.gameState.maxHp, baseX + 159, goldY + 6, 0, 1);
        drawGoldIcon(g, baseX + 84, goldY + 5);
        // In mode 16 a confirm dialog is drawn on top, centred on screen and sized to eight
        // characters plus 20; a charWidth of 12 gives a width of 116.
        if (activeMode == 16) {
            int dialogW = GameCanvas.charWidth * 8 + 20;
            int dialogX = (ScreenConfig.screenWidth - dialogW) >> 1;
            int dialogY = (ScreenConfig.screenHeight - 82) >> 1;
            drawTwoButtonDialog(g, dialogX, dialogY, dialogW, 82, 23, 22, confirmFlag);
            GfxUtil.drawAlignedString(g, GameCanvas.menuLabels[19], 0xFFFFFF, 0xFFFFA1, dialogX + 5, dialogY + 5, dialogW - 10, 72, 0, 17);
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
                // Each row's count comes from Player2.slotCounts at the same [selectedTab][i]
                // position as the name.
                GfxUtil.drawAlignedString(
                        g,
                        new StringBuffer().append("x ").append(Player2.slotCounts[selectedTab][i]).append("A").toString(),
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
}
