/*
 * Runs a two-tab panel: key handlers move a selection over a tab and cell grid, open an action
 * list, spend rank, assign slots or call craftSelected, and set redrawPending so the panel is
 * repainted. A dismantle routine and bitmap-number drawing helpers sit alongside. All state is
 * static, so selectedTab, selectedIndex, cursorIndex and activeMode are shared by the handlers and
 * persist between calls. activeMode picks the sub-state: 0 browses the grid, 15 walks the list
 * filled by openActionMenu, 7 picks one of eight slots, 2 shows a message and 20 asks a yes/no
 * question. Numbers are drawn by clipping to one glyph cell of a strip image and shifting the
 * image so the wanted glyph lands inside the clip.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState {
    /**
     * Subtraction binds tighter than the shift, so this centres a 204-pixel-tall panel: a
     * 320-pixel screen gives (320 - 204) >> 1 = 58.
     */
    public static final int panelY = ScreenMetrics.height - 204 >> 1;
    private static PanelState panelState = new PanelState();
    private static int scrollOffset = 0;
    private static boolean redrawPending = false;
    private static boolean confirmPending = false;
    private static boolean confirmPending2 = false;
    private static boolean confirmFlag = false;
    private static int[] pendingStats = new int[3];
    /**
     * Per-skill counters indexed by the values stored in skillIds, so every skillIds entry must
     * lie in 0..14.
     */
    private static int[] pendingSkills = new int[15];
    public static int pageIndex = 0;
    public static boolean pageShown = false;
    /**
     * -1 means no cell is chosen and focus sits on the tab header; otherwise an index into
     * cellMap[selectedTab] for the main keys or idTable[selectedTab] for the submenu keys.
     */
    private static int selectedIndex = -1;
    private static int selectedTab = -1;
    /**
     * Shared cursor: a row of the action list in mode 15 and a cell 0..7 of the slot grid in mode
     * 7, reset to 0 whenever either is entered.
     */
    private static int cursorIndex = -1;
    private static boolean menuOpen = false;
    public static int activeMode = 0;
    public static int hoverTab = -1;
    public static final String[] menuLabels;
    private static boolean cursorSettled;
    public static int itemCount;
    public static byte[][] actionTable;
    public static int[][] skillIds;
    public static byte[][][] cellMap;
    public static int defense;
    public static StringBuffer textBuffer;

    /**
     * In mode 0 each branch returns after the first key it acts on, so one call handles at most
     * one grid action.
     */
    private static void handleMainKeys() {
        if (activeMode == 0) {
            // Either 131072 or 65568 counts as the confirm key throughout this class; here it only
            // acts when a cell is selected, opening the action list.
            if (!Game.wasKeyPressed(131072) && !Game.wasKeyPressed(65568)) {
                if (Game.wasKeyPressed(262144)) {
                    selectedIndex = -1;
                    menuOpen = false;
                    hide();
                    return;
                }
                // cellMap holds, per cell, the neighbouring cell in each of the four directions
                if (Game.wasKeyPressed(16388)) {
                    if (selectedIndex == -1) {
                        selectedTab = -1;
                        menuOpen = false;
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
                if (Game.wasKeyPressed(33024)) {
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
                if (Game.wasKeyPressed(4112)) {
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
                if (Game.wasKeyPressed(8256)) {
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
                openActionMenu();
                cursorIndex = 0;
                return;
            }
        } else if (activeMode == 15) {
            // The cursor wraps at both ends: with itemCount 3, moving past row 2 returns to 0 and
            // moving before 0 lands on 2.
            if (Game.wasKeyPressed(33024)) {
                cursorIndex++;
                if (cursorIndex > itemCount - 1) {
                    cursorIndex = 0;
                }
            } else if (Game.wasKeyPressed(16388)) {
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = itemCount - 1;
                }
            }
            if (!Game.wasKeyPressed(131072) && !Game.wasKeyPressed(65568)) {
                if (Game.wasKeyPressed(262144)) {
                    activeMode = 0;
                    itemCount = 0;
                }
            } else {
                // The chosen row's second byte becomes the new mode, and the checks below dispatch
                // on it in this same call, so modes 16 and 0 never outlast it.
                activeMode = actionTable[cursorIndex][1];
                cursorIndex = 0;
                itemCount = 0;
            }
            if (activeMode == 16) {
                // Mode 16 spends one rank on the selected cell's skill: the id from skillIds
                // indexes pendingSkills and applyPendingSkills runs at once with confirmFlag set.
                // Whether or not the requirements pass, the panel returns to mode 0.
                if (checkRequirements()) {
                    Game.inventory.rank--;
                    int index = skillIds[selectedTab][selectedIndex];
                    pendingSkills[index]++;
                    confirmFlag = true;
                    applyPendingSkills();
                }
                redrawPending = true;
                activeMode = 0;
                return;
            }
            // Mode 7 opens the slot grid at cell 0; confirmPending stays true until the grid is
            // confirmed or left.
            if (activeMode == 7) {
                confirmPending = true;
                cursorIndex = 0;
                return;
            }
            if (activeMode == 2) {
                // Mode 2 shows a message and clears cursorSettled; the mode 2 branch below sets it
                // again when key 262144 closes the panel.
                Game.setMenuItems("Các phím mềm bên phải để trở về", 2);
                cursorSettled = false;
                redrawPending = true;
                return;
            }
            if (activeMode == 0) {
                itemCount = 0;
                return;
            }
        } else if (activeMode == 2) {
            if (Game.wasKeyPressed(262144)) {
                cursorSettled = true;
                hide();
                redrawPending = true;
                activeMode = 0;
                return;
            }
        } else if (activeMode == 7) {
            // cursor moves over two rows of four cells
            if (!Game.wasKeyPressed(33024) && !Game.wasKeyPressed(1024)) {
                if (Game.wasKeyPressed(16388)) {
                    if (cursorIndex / 4 == 0) {
                        cursorIndex += 4;
                    } else {
                        cursorIndex -= 4;
                    }
                } else if (Game.wasKeyPressed(4112)) {
                    // Side moves wrap within a row: leftward from 4 lands on 7 and rightward from
                    // 3 lands on 0.
                    if (cursorIndex % 4 == 0) {
                        cursorIndex += 3;
                    } else {
                        cursorIndex--;
                    }
                } else if (Game.wasKeyPressed(8256)) {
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
            // this same call; assignSlot(1) then runs and the grid closes.
            if (Game.wasKeyPressed(131072) || Game.wasKeyPressed(65568)) {
                assignSlot(1);
                activeMode = 0;
                confirmPending = false;
                return;
            }
            if (Game.wasKeyPressed(262144)) {
                activeMode = 0;
                confirmPending = false;
            }
        }
    }

    /**
     * List-style counterpart of handleMainKeys: mode 0 steps through idTable[selectedTab], keeping
     * scrollOffset in step through ensureVisible and setScroll, and mode 20 is a yes/no
     * confirmation held in confirmFlag.
     */
    private static void handleSubmenuKeys() {
        if (activeMode == 0) {
            if (!Game.wasKeyPressed(131072) && !Game.wasKeyPressed(65568)) {
                if (Game.wasKeyPressed(262144)) {
                    scrollOffset = 0;
                    selectedIndex = -1;
                    menuOpen = false;
                    hide();
                    return;
                }
                if (Game.wasKeyPressed(33024)) {
                    selectedIndex++;
                    // Key 33024 stops at the last entry and only a real move requests a redraw;
                    // from -1 it steps to entry 0.
                    if (selectedIndex > idTable[selectedTab].length - 1) {
                        selectedIndex = idTable[selectedTab].length - 1;
                    } else {
                        redrawPending = true;
                    }
                    ensureVisible(selectedIndex);
                    return;
                }
                if (Game.wasKeyPressed(16388)) {
                    if (selectedIndex == -1) {
                        selectedTab = -1;
                        menuOpen = false;
                        hide();
                        return;
                    }
                    if (selectedIndex > -1) {
                        // Stepping up from entry 0 reaches -1, handing focus back to the tab
                        // header.
                        selectedIndex--;
                        setScroll(selectedIndex);
                        redrawPending = true;
                        return;
                    }
                } else if (Game.wasKeyPressed(4112)) {
                    if (selectedIndex == -1) {
                        selectedTab = 1 - selectedTab;
                        return;
                    }
                } else if (Game.wasKeyPressed(8256) && selectedIndex == -1) {
                    selectedTab = 1 - selectedTab;
                    return;
                }
            } else if (selectedIndex > -1) {
                // Only a zero in pageLocks opens the confirmation, with confirmFlag preset to true
                // as the default answer; any other value shows a message and stays in mode 0.
                if (Player2.pageLocks[selectedTab][selectedIndex] == 0) {
                    activeMode = 20;
                    redrawPending = true;
                    confirmFlag = true;
                    confirmPending2 = true;
                    return;
                }
                Game.setMenuItems("Đã không nhận được vào trang này", 1, 0);
                return;
            }
        } else if (activeMode == 20) {
            if (Game.wasKeyPressed(131072) || Game.wasKeyPressed(65568)) {
                // confirmFlag is the current answer, flipped by keys 4112 and 8256; craftSelected
                // runs only when it is true at confirm time.
                if (confirmFlag) {
                    craftSelected();
                }
                activeMode = 0;
                redrawPending = true;
                confirmPending2 = false;
                return;
            }
            if (Game.wasKeyPressed(262144)) {
                activeMode = 0;
                redrawPending = true;
                confirmPending2 = false;
                return;
            }
            if (Game.wasKeyPressed(4112) || Game.wasKeyPressed(8256)) {
                confirmFlag = !confirmFlag;
            }
        }
    }

    /**
     * Lowers the slot item's hp by one and removes the entry once it drops below 1; the traits
     * below are then read from the same item object fetched before removal.
     */
    private static void showDismantleResult(int slot) {
        ItemData item = Game.inventory.getSlotAt(slot);
        int durability = item.hp - 1;
        item.setHp(durability);
        if (durability < 1) {
            Game.inventory.removeEntry(slot);
        }
        short effectCount = ItemData.getTraitCount(item.range, item.cooldown);
        String shown = "Phân hủy được";
        int effectIndex, effectId;
        for (int i = 0; i < effectCount; i++) {
            effectId = ItemData.getTraitId(item.range, item.cooldown, i);
            short effectValue = ItemData.getTraitValue(item.range, item.cooldown, i);
            // Trait ids split by thousands, type = id / 1000 and effect = id % 1000: id 17 gives
            // type 0 and effect 17, which falls in 14..22 and calls boostStat(1, 3, value). Only
            // type 0 traits are listed and applied.
            int effectType = effectId / 1000;
            int effect = effectId % 1000;
            if (effectType == 0) {
                shown = shown + "|" + ItemData.getNameById(effectId) + "(" + ItemData.getSecondStatById(effectId) + "Cấp)" + "      x"
                        + effectValue;
                if (effect >= 5 && effect <= 13)
                    Player2.boostStat(0, effect - 5, effectValue);
                else if (effect >= 14 && effect <= 22)
                    Player2.boostStat(1, effect - 14, effectValue);
                else if (effect >= 23 && effect <= 31)
                    Player2.boostStat(2, effect - 23, effectValue);
                else if (effect >= 32 && effect <= 40)
                    Player2.boostStat(3, effect - 32, effectValue);
            }
        }
        // With no traits nothing is shown and no bonus is rolled, though the hp was still lowered.
        if (effectCount > 0) {
            short grantedId = item.posY;
            effectIndex = 6000 + ItemData.computeSlot(grantedId);
            int roll = Game.rollRange(0, 100);
            // A roll under 5 tries to grant one item of kind 6 at computeSlot(posY); the bonus
            // lines are added only if grantItem succeeds, and the name is looked up as 6000 plus
            // that slot.
            if (roll < 5 && Game.inventory.grantItem(6, ItemData.computeSlot(grantedId), 1)) {
                shown = shown + "| Lucky truy cập";
                shown = shown + "|" + ItemData.getNameById(effectIndex) + "      x"
                        + 1;
            }
            Game.setMenuItems(shown, 1, 80);
        }
    }

    /**
     * Draws the shorts of Game.getShortRow(row) as 11-pixel cells separated by gap pixels; a
     * negative row draws nothing.
     */
    public static void drawItemIcons(Graphics g, int row, int x, int y, int gap, int anchor) {
        if (row < 0) return;
        short[] col = Game.getShortRow(row);
        int total, dx, i;
        total = Game.getShortRow(row).length;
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
        g.drawImage(Game.fontImage, baseX - sx, baseY - sy, 20);
        GameScreen.setFullClip(g);
    }

    /**
     * font selects the strip image and its metrics: cw is a glyph's width in the strip, ch its
     * height and ll the advance between drawn glyphs. Fonts 2 and 3 build recoloured copies of one
     * file on first use and cache them in Game.effectImages; fonts 0, 1 and 4 use whatever is
     * already there, and an unknown font or absent image draws nothing.
     */
    public static void drawNumberLarge(Graphics g, int value, int x, int y, int font, int align) {
        Image img = null;
        switch (font) {
            case 0:
                img = Game.effectImages[font];
                break;
            case 1:
                img = Game.effectImages[font];
                break;
            case 2:
                img = Game.effectImages[font];
                if (img == null) img = Game.effectImages[font] = loadNumberImage("/num_large.png", 0);
                break;
            case 3:
                img = Game.effectImages[font];
                if (img == null) img = Game.effectImages[font] = loadNumberImage("/num_large.png", 1);
                break;
            case 4:
                img = Game.effectImages[font];
                break;
        }
        int cw, ch, ll;
        switch (font) {
            case 0:
                cw = 5;
                ch = 7;
                ll = 5;
                break;
            case 1:
                cw = 13;
                ch = 20;
                ll = 13;
                break;
            case 2:
            case 3:
                cw = 13;
                ch = 20;
                ll = 13;
                break;
            case 4:
                cw = 18;
                ch = 23;
                ll = 16;
                break;
            default:
                cw = 0;
                ch = 0;
                ll = 0;
                break;
        }
        drawNumberString(g, img, value, x, y, cw, ch, align, ll);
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
            img = Game.recolorPng(buf, buf.length, fromColors, toColors);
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
    private static void drawNumberString(Graphics g, Image img, int value, int x, int y, int cw, int ch, int align, int ll) {
        if (img == null) return;
        textBuffer.append(value);
        // digits is the index of the highest decimal place: 472 gives 2.
        int digits = textBuffer.length() - 1;
        textBuffer.setLength(0);
        int cx = x, cy = y, i;
        // Alignments 0, 2, 5 and 7 lay the number out rightward from x: 2 puts glyph 10 in front,
        // 5 adds glyph 11 after the last digit, and 7 moves left by half the width, measured with
        // cw rather than ll.
        if (align == 0 || align == 2 || align == 5 || align == 7) {
            if (align == 2) {
                g.setClip(cx, cy, cw, ch);
                g.drawImage(img, cx - 10 * cw, cy, 20);
                cx += ll;
            } else if (align == 5) {
                g.setClip(cx - 1 + ll * (digits + 1), cy, cw, ch);
                g.drawImage(img, cx - 1 + ll * (digits + 1) - 11 * cw, cy, 20);
            } else if (align == 7) {
                cx -= ((digits + 1) * cw) / 2;
            }
            for (i = digits; i > -1; i--) {
                g.setClip(cx + ll * (digits - i), cy, cw, ch);
                // Place i yields (value % 10^(i+1)) / 10^i: for 472, i = 2, 1, 0 give 4, 7 and 2,
                // drawn at cx, cx + ll and cx + 2ll.
                g.drawImage(img, cx + ll * (digits - i) - (value % powerOf(10, i + 1)) / powerOf(10, i) * cw, cy, 20);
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
                cx -= ll;
                g.setClip(cx, cy, cw, ch);
                g.drawImage(img, cx - 10 * cw, cy, 20);
            }
            cx -= (digits + 1) * ll;
            for (i = 0; i < digits + 1; i++) {
                g.setClip(cx + ll * (digits - i), cy, cw, ch);
                g.drawImage(img, cx + ll * (digits - i) - (value % powerOf(10, i + 1)) / powerOf(10, i) * cw, cy, 20);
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

}
