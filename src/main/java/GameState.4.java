/*
 * Holds the static state and per-frame drawing for a centred menu panel: an inventory page with
 * five tabs and a grid or skill list, and a skill page with two 3x4 skill trees. The two page
 * drawers, drawInventoryPage and drawSkillPage, read shared selection fields (selectedTab,
 * selectedIndex, scrollOffset, busy, activeMode and the confirm flags), hand the real drawing to
 * small helpers, and draw overlays last so those cover the page. drawSkillPage rebuilds tipText
 * only while redrawPending is set. The blinking highlights step the shared blinkFrame counter, so
 * they expect one call per frame. assignShortcut writes Bag.shortcutLinks, which drawShortcutRow
 * reads back and clears once a linked item is gone.
 */
import javax.microedition.lcdui.Graphics;

public final class GameState {

    // Top-left corner of the centered 176x204 panel
    public static final int panelX = ScreenConfig.screenWidth - 176 >> 1;
    public static final int panelY = ScreenConfig.screenHeight - 204 >> 1;

    // Scroll bars of the item list and the skill list
    private static ScrollBar leftList   = new ScrollBar();
    /**
     * leftList is drawn with the item grid's row (selectedIndex / 7), and itemIcons with the raw
     * skill entry index.
     */
    private static ScrollBar itemIcons  = new ScrollBar();

    // Scroll offset index
    private static int scrollOffset;

    // Set when the tip text of the selected skill has to be rebuilt
    private static boolean redrawPending;

    // Dialog flags
    private static boolean confirmPending;
    private static boolean confirmPending2;
    private static boolean confirmFlag;

    public static int pageIndex;
    /**
     * Picks how many list rows visibleRowCount reports, and through it how far scrollIntoView
     * scrolls.
     */
    private static int focusedItem;
    // Selected entry (-1 = none)
    private static int selectedIndex = -1;
    // Selected tab (-1 = none)
    private static int selectedTab = -1;
    // Shortcut slot under the cursor
    private static int cursorIndex = -1;
    // Whether the tab row has focus
    private static boolean busy;

    // Active overlay mode
    public static int activeMode;
    public static int chosenIndex = -1;
    public static int hoverTab = -1;

    // Title icon of each skill tab
    public static final short[] classIds;
    // Label icons of the two skill tabs
    public static final short[] arrowIconIds;
    // Offset of the animated arrows
    public static int arrowOffset;
    // Skill id per tab and grid cell (-1 = empty)
    public static int[][] skillIds;
    // 1 marks an active skill
    public static byte[][] flagTable;
    // Frame counter for blinking highlights
    public static byte blinkFrame;

    // Direction pairs of the pie progress sectors
    public static byte[] polygonOffsets;

    /**
     * Built in drawSkillPage; in mode 2 it holds only the level cost, and in other modes it holds
     * the full tip.
     */
    public static String tipText;
    public static int mapCount;
    /**
     * Gates the coin counter at the bottom of the inventory page.
     */
    public static boolean cancelable;
    public static int frameCounter;
    public static int damage;
    public static int defense;
    public static int lastRow;
    public static int infoMode;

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
            drawIconSlot(graphics, baseX + 41 + i * 19, topY + 17, i, i);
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
            if (Game.frameCount % 3 == 0) {
                arrowOffset = arrowOffset > 1 ? 0 : arrowOffset + 1;
            }
            arrowShake = arrowOffset;
        }
        drawArrowButton(graphics, baseX + 70 - arrowShake, row2Y + 4, false, true, arrowActive);
        drawArrowButton(graphics, baseX + 104 + arrowShake, row2Y + 4, false, false, arrowActive);

        // ── Content: skill entries or item grid ───────────────────────────────
        if (selectedTab > -1) {
            drawItemIcons(graphics, classIds[selectedTab], baseX + 88, row2Y + 3, 0, 17);
            drawSkillEntries(graphics, baseX + 18, row2Y + 20);
            itemIcons.draw(graphics, baseX + 156, row2Y + 19, selectedIndex);
            drawNumberLarge(graphics, selectedIndex < 0 ? 0 : selectedIndex + 1, baseX + 149, row2Y + 5, 0, 1);
            drawNumberLarge(graphics, 9, baseX + 149, row2Y + 5, 0, 2);
        } else {
            drawItemIcons(graphics, 2, baseX + 88, row2Y + 3, 0, 17);
            drawGrid(graphics, baseX + 18, row2Y + 20);
            leftList.draw(graphics, baseX + 156, row2Y + 19, selectedIndex / 7);
            drawNumberLarge(graphics, selectedIndex < 0 ? 0 : selectedIndex + 1, baseX + 149, row2Y + 5, 0, 1);
            drawNumberLarge(graphics, Bag.itemCount, baseX + 149, row2Y + 5, 0, 2);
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
        if (confirmPending) {
            int dialogX = ScreenConfig.centerX - 59;
            int dialogY = ScreenConfig.centerY - 31;
            drawPanelFrame(graphics, Game.images[18], 118, 62, 0);
            drawHotkeyBar(graphics, dialogX + 6, dialogY + 62 - 9);
        } else if (selectedTab > -1) {
            drawSkillInfo(graphics, baseX + 7, detailY, 143, 43);
        } else if (activeMode != 28) {
            drawItemDetail(graphics, baseX + 7, detailY, 143, 43);
        }

        // ── Coin counter ──────────────────────────────────────────────────────
        int row4Y = row3Y + 102;
        if (cancelable) {
            fillBox(graphics, baseX + 21, row4Y - 16, 52, 9, 0x6F3400, 0x6F3400);
            drawNumberLarge(graphics, Game.player.coins, baseX + 70, row4Y - 15, 0, 1);
            drawGoldIcon(graphics, baseX + 8, row4Y - 20);
        }

        // ── Overlay panels by state ───────────────────────────────────────────
        drawRecipeList(graphics);
        if (activeMode == 9) {
            drawEnhanceDialog(graphics, 9, mapCount);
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
                // slotIdx indexes both Game.player.skills and skillLevels; -1 leaves the cell
                // empty.
                int slotIdx = skillIds[gridIndex][row * 3 + col];
                if (slotIdx != -1) {
                    int x = cellX + col * 32;
                    int y = cellY + row * 32;
                    drawArrowIcon(graphics, x, y, true);
                    // The frame and the level number are drawn even when the skill object is null;
                    // only the icon is skipped.
                    if (Game.player.skills[slotIdx] != null) {
                        Game.drawIcon(graphics, Game.player.skills[slotIdx].iconId, x + 2, y + 2, 7);
                    }
                    drawArrowIcon(graphics, x + 12, y + 11, false);
                    drawNumberLarge(graphics, Game.player.skillLevels[slotIdx], x + 15, y + 13, 0, 0);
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
            GraphicsUtil.resetClip(graphics);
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
            GraphicsUtil.resetClip(graphics);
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
            int hoveredTab = selectedTab == 1 ? tabCenter + 36 : tabCenter - 36;
            drawPanelBorder(graphics, hoveredTab, panelY + 35 + 2, 65, 18);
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
        Game.bossActor.setState(16, false);
        Game.bossActor.drawAnimation(graphics, cellX, cellY, false, false,
                Game.bossActor.frameValue, 0);
        Game.bossActor.advanceFrame();
    }

    /**
     * Highlight box drawn around the hovered shortcut slot in a shortcut row.
     */
    private static void drawHotkeyBar(Graphics graphics, int x, int y) {
        // The red box shows while blinkFrame is 5 or below and hides for 6 to 11, where it wraps
        // to 0. That gives about five frames on and six off. drawSkillPage only steps the same
        // counter when no confirm is pending, so the two never step it in the same frame there.
        if (blinkFrame <= 5) {
            GraphicsUtil.resetClip(graphics);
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
    private static void assignShortcut(int slotIndex) {
        // slotIndex is the link type. Type 1 stores the skill id from the selected grid cell; any
        // other value stores selectedIndex itself as the bag slot.
        int unitSlot = cursorIndex;
        int target = slotIndex == 1
                ? skillIds[selectedTab][selectedIndex]
                : selectedIndex;
        // The slot's old link is cleared before the new type and id are written into
        // Bag.shortcutLinks.
        Game.player.clearLinkAt(unitSlot);
        Bag.shortcutLinks[unitSlot][0] = slotIndex;
        Bag.shortcutLinks[unitSlot][1] = target;
        // For an item that exists, unlinkItem runs first, and only then is the item stamped with
        // the new slot number, cast to byte.
        if (slotIndex == 2 && Game.player.getSlotAt(target) != null) {
            Bag.unlinkItem(Game.player.getSlotAt(target));
            Game.player.getSlotAt(target).shortcutSlot = (byte) unitSlot;
        }
        Game.showMessage("Thiết lập thành công", 2);
    }

    /**
     * Draw a shortcut bar showing the four linked skills or items of a group.
     */
    public static void drawShortcutRow(Graphics graphics, int x, int y, int group) {
        drawNumberedIcon(graphics, x, y, group);
        GraphicsUtil.resetClip(graphics);
        for (int i = 0; i < 4; i++) {
            // Group g covers links g*4 to g*4+3; each link holds a type (0 empty, 1 skill, 2 item)
            // and an id.
            int[] link = Bag.shortcutLinks[i + group * 4];
            int type = link[0];
            int linkId = link[1];
            if (type == 2) {
                if (Game.player.getSlotAt(linkId) != null) {
                    Game.drawIcon(graphics, Game.player.getSlotAt(linkId).iconId,
                            x + 12 + i * 24, y - 18,
                            Game.player.getSlotAt(linkId).iconStyle);
                    // While ItemTimer runs, every item slot shows the shared timer pie; once it is
                    // paused, each slot shows its quantity.
                    if (!ItemTimer.timerPaused) {
                        drawProgressBar(graphics, x + 12 + i * 24, y - 6,
                                ItemTimer.elapsed, ItemTimer.timeout);
                    } else {
                        drawNumberLarge(graphics,
                                Game.player.getSlotAt(linkId).quantity,
                                x + 12 + i * 24, y - 18, 0, 0);
                    }
                } else {
                    // A link to an item slot that is now empty is reset to type 0 while drawing,
                    // so the slot shows empty from then on.
                    link[0] = 0;
                }
            } else if (type == 1) {
                // Skill links expect Game.player.skills[linkId] to be non-null. A cooldown pie
                // appears only while the skill is not ready.
                Game.drawIcon(graphics, Game.player.skills[linkId].iconId,
                        x + 12 + i * 24, y - 18, 7);
                if (!Game.player.skills[linkId].ready) {
                    drawProgressBar(graphics, x + 12 + i * 24, y - 6,
                            Game.player.skills[linkId].cooldownElapsed,
                            Game.player.skills[linkId].cooldownTotal);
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
        int b1 = w >> 1;
        // k is the eighth where the edge falls, and m is the pixel offset inside it. For w = 16
        // (b1 = 8), phase 5 and total 16, k = 40 / 16 = 2 and m = 320 / 16 - 16 = 4, so sectors 2
        // to 7 are filled and sector 2 starts at (x + w, cy + 4).
        int k = (8 * phase) / total;
        int m = (b1 * 8 * phase) / total - b1 * k;
        if (m < 0) m = 0;
        else if (m > b1) m = b1;
        // The clip keeps the triangles inside the box and is not restored afterwards, which is why
        // later drawers call resetClip.
        graphics.setClip(x, y, w, h);
        graphics.setColor(0xD6B0BD);
        for (int n1 = k; n1 < 8; n1++) {
            // polygonOffsets holds a direction pair per sector, scaled by half the size to give
            // the far corner (ex, ey).
            int ex = cx + (w >> 1) * polygonOffsets[n1 * 2];
            int ey = cy + (h >> 1) * polygonOffsets[n1 * 2 + 1];
            // Only the first sector starts at the partial offset m; the rest start at their edge's
            // beginning, with s = 0.
            int s = (n1 == k) ? m : 0;
            switch (n1) {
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
        int y1 = panelY + 35;
        int detailY = y1;
        // Indices above 5 are grid rows 2 and 3, so their tip goes above the tree to avoid
        // covering the selected cell.
        int tipY = selectedIndex > 5 ? y1 - 4 : y1 + 96;

        // ── Rebuild the tip text of the selected skill ────────────────────────
        prepareSkillPage();
        // The tip text is rebuilt only once per flag, not every frame; clearing the flag first
        // keeps the next frames from rebuilding it.
        if (redrawPending && selectedIndex > -1) {
            redrawPending = false;
            int skillSlot = skillIds[selectedTab][selectedIndex];
            // flagTable value 1 marks an active skill, which can go on the shortcut bar.
            int flag = flagTable[selectedTab][selectedIndex] == 1 ? 1 : 0;
            if (activeMode == 2) {
                String nextLevelInfo = new String();
                // In upgrade mode, an unlearned skill shows the level-1 cost with a next-level
                // header. A learned one shows the cost at its current level, with a different
                // header once the level passes 8 (the maximum shown is 9). The skill id is passed
                // to levelCost plus one.
                if (Game.player.skillLevels[skillSlot] < 1) {
                    nextLevelInfo = "«Cff0000 cấp độ tiếp theo:` d \n";
                    tipText = "" + SkillTable.levelCost(skillSlot + 1, 1);
                } else {
                    nextLevelInfo = Game.player.skillLevels[skillSlot] > 8
                            ? "«Ceb9745 đầu:` d \n"
                            : "Đánh giá hiện tại: `d \n";
                    tipText = "" + SkillTable.levelCost(skillSlot + 1,
                            Game.player.skillLevels[skillSlot]);
                }
                prepareTitledTipText(null, nextLevelInfo + SkillTable.skillDescriptions[skillSlot],
                        tipText, baseX + 15, tipY + 13, 143, 43, 0, false);
            } else {
                // Outside mode 2, the tip is the name and level out of 9, plus cost and cooldown
                // for active skills, or the passive line otherwise.
                tipText = "";
                tipText = tipText + SkillTable.skillNames[skillSlot];
                tipText += "`sR`c0aa90a" + Game.player.skillLevels[skillSlot] + "/" + 9 + "`d";
                if (flag != 0) {
                    tipText += "\n Tiêu thụ `c0aa90a" +
                            Game.player.getSkillCost(skillSlot) + "`d";
                    tipText += "Cool `c0aa90a" + Game.player.getSkillCooldown(skillSlot) +
                            "Thứ hai" + "`d";
                    tipText += "\n `Cff0000 công nghệ hoạt động, bạn có thể đặt thanh shortcut d`";
                } else {
                    tipText += "\n `Công nghệ Cff0000 thụ động, không thể được đặt vào thanh phím tắt d`";
                }
                prepareTipText(null, tipText, baseX + 15, tipY + 13, 143, 43, 0, false);
            }
        }

        // ── Body panel ────────────────────────────────────────────────────────
        drawDefaultPanel(graphics, baseX + 7, y1, 162, 144);
        // The selected tab gets the highlight colour, and the other gets the panel blue. Any
        // selectedTab other than 1 highlights the left tab.
        int tabR = 16765035, tabG = 16765035;
        fillBox(graphics, baseX + 58 - 36, y1 + 3, 61, 15,
                selectedTab != 1 ? tabR : 0x495473,
                selectedTab != 1 ? tabG : 0x495473);
        fillBox(graphics, baseX + 59 - 36, y1 + 4, 59, 13, 2599, 2599);
        fillBox(graphics, baseX + 58 + 36, y1 + 3, 61, 15,
                selectedTab == 1 ? tabR : 0x495473,
                selectedTab == 1 ? tabG : 0x495473);
        fillBox(graphics, baseX + 59 + 36, y1 + 4, 59, 13, 2599, 2599);

        drawItemIcons(graphics, arrowIconIds[0], baseX + 88 - 36, y1 + 5, 0, 17);
        drawItemIcons(graphics, arrowIconIds[1], baseX + 88 + 36, y1 + 5, 0, 17);
        if (selectedTab == 0) {
            drawToggleIcon(graphics, baseX + 88 - 24 - 36, y1 + 5 + 1, 1);
        } else if (selectedTab == 1) {
            drawToggleIcon(graphics, baseX + 88 - 24 + 36, y1 + 5 + 1, 1);
        }

        // ── Animated arrows ───────────────────────────────────────────────────
        if (selectedIndex == -1 && busy && Game.frameCount % 3 == 0) {
            arrowOffset = arrowOffset > 1 ? 0 : arrowOffset + 1;
        }
        // Four row markers 32 px apart line up with the four tree rows and carry the fixed numbers
        // 1, 7, 15 and 24.
        drawItemIcons(graphics, 13, baseX + 10, y1 + 26, 0, 20);
        drawItemIcons(graphics, 13, baseX + 10, y1 + 26 + 32, 0, 20);
        drawItemIcons(graphics, 13, baseX + 10, y1 + 26 + 64, 0, 20);
        drawItemIcons(graphics, 13, baseX + 10, y1 + 26 + 96, 0, 20);
        fillBox(graphics, baseX + 37, y1 + 28, 14, 9, 0x495473, 0x495473);
        fillBox(graphics, baseX + 37, y1 + 28 + 32, 14, 9, 0x495473, 0x495473);
        fillBox(graphics, baseX + 37, y1 + 28 + 64, 14, 9, 0x495473, 0x495473);
        fillBox(graphics, baseX + 37, y1 + 28 + 96, 14, 9, 0x495473, 0x495473);
        drawNumberLarge(graphics, 1, baseX + 37 + 7, y1 + 29, 0, 7);
        drawNumberLarge(graphics, 7, baseX + 37 + 7, y1 + 29 + 32, 0, 7);
        drawNumberLarge(graphics, 15, baseX + 37 + 7, y1 + 29 + 64, 0, 7);
        drawNumberLarge(graphics, 24, baseX + 37 + 7, y1 + 29 + 96, 0, 7);

        // ── Skill tree (3 cols × 4 rows) ──────────────────────────────────────
        drawSkillTree(graphics, baseX + 59, y1 + 22,
                selectedTab != 1 ? 0 : 1);

        // ── Bottom info row: skill points, blinking while unspent ─────────────
        int bottomY = y1 + 144 + 2;
        drawDefaultPanel(graphics, baseX + 7, bottomY, 162, 17);
        drawItemIcons(graphics, 28, baseX + 71, bottomY + 3, 0, 20);
        fillBox(graphics, baseX + 126, bottomY + 4, 21, 9, 0x495473, 0x495473);
        drawNumberLarge(graphics, Game.player.skillPoints, baseX + 136, bottomY + 5, 0, 7);
        // Unspent skill points make the points row blink with the same 0..11 cycle as
        // drawHotkeyBar, but only when no shortcut confirm is open.
        if (!confirmPending && Game.player.skillPoints > 0) {
            if (blinkFrame <= 5) {
                GraphicsUtil.resetClip(graphics);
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
            drawTipText(graphics);
            if (activeMode == 2) {
                drawSkillPreview(graphics, baseX + 164, tipY + 22 + 43);
            }
        }

        // ── Confirm / tip overlays ────────────────────────────────────────────
        if (confirmPending) {
            int dialogX = ScreenConfig.centerX - 59;
            int dialogY = ScreenConfig.centerY - 31;
            drawPanelFrame(graphics, Game.images[18], 118, 62, 0);
            drawHotkeyBar(graphics, dialogX + 6, dialogY + 62 - 9);
        } else if (confirmPending2) {
            // The highlighted choice appears only when the selection is in grid row 3 (indices 9
            // to 11); confirmFlag true marks choice 0.
            if (selectedIndex / 3 == 3) {
                drawChoiceButtons(graphics, baseX + 20, detailY + 93, confirmFlag ? 0 : 1);
            } else {
                drawChoiceButtons(graphics, baseX + 20, detailY + 93, -1);
            }
        }

        drawRecipeList(graphics);
    }

    /**
     * Number of visible rows in the list.
     */
    private static int visibleRowCount() {
        // focusedItem 3 shows 4 rows, 1 shows 3, and anything else shows 6.
        if (focusedItem == 3) return 4;
        if (focusedItem == 1) return 3;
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

}
