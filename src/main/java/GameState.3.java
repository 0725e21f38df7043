/*
 * Draws and drives an inventory and crafting screen inside a 176x204 frame centred on the canvas.
 * Selection state is held in shared statics: selectedSlot, category, listTop, gridFocused, mode
 * and pickedSlot. The selection drawers read that state to place highlight borders and to set
 * anchor, which drawItemInfo then uses to find the item whose text it shows. Info text is rebuilt
 * only while infoDirty is set, through buildItemText, buildTemplateText or buildMaterialText, and
 * each of these hands its finished string to showLabeledPanel. Popups are filled by loadOptions
 * and drawn by drawOptionPopup. Crafting checks materials, consumes them, grants the item and
 * refreshes craftableCounts, and every step works out each material's need with the same rule.
 */
import javax.microedition.lcdui.Graphics;

public final class GameState {
    /**
     * Subtraction binds tighter than the shift, so this halves the spare width. For example, a
     * 240-pixel canvas gives (240-176)>>1 = 32.
     */
    public static final int fX = GameCanvas.width - 176 >> 1;
    /**
     * Same centring for the 204-pixel height. For example, a 320-pixel canvas gives (320-204)>>1 =
     * 58.
     */
    public static final int fY = GameCanvas.height - 204 >> 1;
    /**
     * First list row on screen. drawSelection subtracts it from selectedSlot to get the visible
     * row, which is 26 pixels tall.
     */
    private static int listTop = 0;
    /**
     * When set, the next drawItemInfo or drawRecipeInfo call rebuilds its text once and clears the
     * flag before building. Every other frame reuses the text already built.
     */
    private static boolean infoDirty = false;
    private static boolean pendingFlag = false;
    public static int durLife = 0;
    /**
     * -1 means nothing is selected. In the grid this is an inventory index in rows of 7; in the
     * recipe list it is the recipe index within category.
     */
    private static int selectedSlot = -1;
    /**
     * -1 with a selection means the grid is active, and 0 or more indexes categoryNames and
     * recipes. drawSelection also treats values below -1 apart from -1, and only those reach the
     * equip strip.
     */
    private static int category = -1;
    private static int popupSelection = -1;
    private static int equipSlot = -1;
    /**
     * Slot index passed to getSlotItem. Grid cells use selectedSlot + 5, equip cells use equipSlot
     * directly, and -1 means there is no item to describe.
     */
    private static int anchor;
    private static boolean gridFocused = false;
    /**
     * Modes 0 and 1 draw the sliding cursor, and mode 1 also marks pickedSlot. Modes above 1 draw
     * a fixed border instead. Modes 26, 27 and 29 also change the slot highlight in drawSlotFrame.
     */
    public static int mode = 0;
    public static boolean consumableSelected = false;
    public static int pickedSlot = -1;
    public static final String[] categoryNames;
    public static int gridOriginX;
    public static int gridOriginY;
    /**
     * Current x of the animated cursor; cursorY holds its y. moveCursorTowards moves both towards
     * the target cell.
     */
    private static int fuseCount;
    private static int cursorY;
    /**
     * Only ever set to true here. While it stays true, the cursor jumps straight to each new
     * target instead of sliding.
     */
    private static boolean cursorSettled;
    public static int optionCount;
    /**
     * One row per popup entry: [label index, action]. Only the first optionCount rows are read.
     */
    public static byte[][] optionTable;
    public static boolean showPrice;

    // Slides the cursor 5 pixels per call towards the target cell until it arrives.
    private static void moveCursorTowards(int targetX, int targetY) {
        // A settled cursor follows its target at once, so the slide happens only until the first
        // arrival.
        if (cursorSettled) {
            fuseCount = targetX;
            cursorY = targetY;
            return;
        }
        // Snaps to the target once within 5 pixels. For example, from 10 towards 30 the x goes 15,
        // 20, 25; at 25 neither test holds (25 < 25 is false), so it becomes 30.
        if (fuseCount < targetX - 5) {
            fuseCount += 5;
        } else if (fuseCount > targetX + 5) {
            fuseCount -= 5;
        } else {
            fuseCount = targetX;
        }
        if (cursorY < targetY - 5) {
            cursorY += 5;
        } else if (cursorY > targetY + 5) {
            cursorY -= 5;
        } else {
            cursorY = targetY;
        }
        // Both axes must land on the target before the slide is marked finished.
        if (fuseCount == targetX && cursorY == targetY) {
            cursorSettled = true;
        }
    }

    /**
     * Draws the highlight for whichever area holds the selection: the grid cursor, a recipe list
     * row, the tab header or an equip cell. It also records anchor so that drawItemInfo shows the
     * matching item.
     */
    private static void drawSelection(Graphics graphics, int x, int y) {
        if (selectedSlot > -1 && category == -1) {
            anchor = selectedSlot + 5;
            int cell;
            // Only 4 rows of 7 (28 cells) are visible, so a slot from 28 up is drawn on the bottom
            // visible row. For example, slot 30 maps to 21 + 30 % 7 = 23, which is row 3, column
            // 2.
            if ((cell = selectedSlot) >= 28) {
                cell = 21 + cell % 7;
            }
            // Cells sit on a 19-pixel pitch, so the 20x20 border overlaps its neighbour by one
            // pixel.
            int cellX = x + cell % 7 * 19;
            int cellY = y + cell / 7 * 19;
            moveCursorTowards(cellX, cellY);
            // The cursor is not drawn over the picked slot itself, and it is drawn only in modes 0
            // and 1.
            if (pickedSlot != selectedSlot && mode <= 1) {
                drawPanelBorder(graphics, fuseCount, cursorY, 20, 20);
            }
            if (mode == 1) {
                int pickedCell;
                int pickedRow;
                // Shifts pickedSlot into visible-cell terms using the same scroll as
                // drawInventoryGrid: the first row shown is selectedSlot/7 - 3 once selectedSlot
                // reaches 28. For example, with selectedSlot 35 the first row is 2 and pickedSlot
                // 16 becomes cell 2. A pickedSlot of 5 gives -9/7 = -1, so the mark is skipped.
                if ((pickedRow = (pickedCell = pickedSlot - ((selectedSlot >= 28 ? selectedSlot / 7 : 3) - 3) * 7) / 7) > -1 && pickedRow < 4) {
                    drawFrameCorners(graphics, gridOriginX + pickedCell % 7 * 19, gridOriginY + pickedCell / 7 * 19, 20, 20);
                    return;
                }
            } else if (mode > 1) {
                drawPanelBorder(graphics, cellX, cellY, 20, 20);
                return;
            }
        } else {
            // In the recipe list, rows are 26 pixels apart and the border is 132x24. That leaves a
            // 2-pixel gap between row borders.
            if (selectedSlot > -1 && category > -1) {
                anchor = selectedSlot;
                drawPanelBorder(graphics, x, y + (selectedSlot - listTop) * 26, 132, 24);
                return;
            }
            // Cleared first, so that the header and no-focus cases leave no item to describe.
            anchor = -1;
            if (gridFocused) {
                // Any category of -1 or more outlines the 63x18 tab header 19 pixels above the
                // area. Only values below -1 reach the equip strip.
                if (category > -2) {
                    drawPanelBorder(graphics, x + 40, y - 19, 63, 18);
                    return;
                }
                if (equipSlot > -1) {
                    anchor = equipSlot;
                    // The equip strip holds 5 cells 19 pixels apart, starting 23 pixels in and 46
                    // pixels above the grid's top.
                    drawPanelBorder(graphics, x + 23 + equipSlot % 5 * 19, y - 46, 20, 20);
                }
            }
        }
    }

    /**
     * Grid-only variant of drawSelection that is keyed on gridFocused instead of category. When
     * the grid is unfocused, it outlines the tab header and clears anchor. Otherwise it uses the
     * same cell mapping, cursor slide and picked-slot mark.
     */
    private static void drawGridSelection(Graphics graphics, int x, int y) {
        if (!gridFocused) {
            drawPanelBorder(graphics, x + 40, y - 19, 63, 18);
            anchor = -1;
            return;
        }
        anchor = selectedSlot + 5;
        int cell;
        if ((cell = selectedSlot) >= 28) {
            cell = 21 + cell % 7;
        }
        int cellX = x + cell % 7 * 19;
        int cellY = y + cell / 7 * 19;
        moveCursorTowards(cellX, cellY);
        if (pickedSlot != selectedSlot && mode <= 1) {
            drawPanelBorder(graphics, fuseCount, cursorY, 20, 20);
        }
        if (mode == 1) {
            int pickedCell;
            int pickedRow;
            if ((pickedRow = (pickedCell = pickedSlot - ((selectedSlot >= 28 ? selectedSlot / 7 : 3) - 3) * 7) / 7) > -1 && pickedRow < 4) {
                drawFrameCorners(graphics, gridOriginX + pickedCell % 7 * 19, gridOriginY + pickedCell / 7 * 19, 20, 20);
                return;
            }
        } else if (mode > 1) {
            drawPanelBorder(graphics, cellX, cellY, 20, 20);
        }
    }

    // Fills the popup option table: column 0 is the label index, column 1 the action.
    private static void loadOptions(int optionSet) {
        // Sets 9, 10 and 11 change only optionCount, so their rows are whatever an earlier call
        // left in optionTable. Any other value changes nothing. Every full set ends with the
        // label-39, action-0 row.
        switch (optionSet) {
            case 1:
                optionTable[0][0] = 35;
                optionTable[0][1] = 11;
                optionTable[1][0] = 34;
                optionTable[1][1] = 7;
                optionTable[2][0] = 36;
                optionTable[2][1] = 3;
                optionTable[3][0] = 39;
                optionTable[3][1] = 0;
                optionCount = 4;
                return;
            case 2:
                optionTable[0][0] = 14;
                optionTable[0][1] = 5;
                optionTable[1][0] = 36;
                optionTable[1][1] = 3;
                optionTable[2][0] = 39;
                optionTable[2][1] = 0;
                optionCount = 3;
                return;
            case 3:
                optionTable[0][0] = 37;
                optionTable[0][1] = 16;
                optionTable[1][0] = 34;
                optionTable[1][1] = 7;
                optionTable[2][0] = 16;
                optionTable[2][1] = 2;
                optionTable[3][0] = 39;
                optionTable[3][1] = 0;
                optionCount = 4;
                return;
            case 4:
                optionTable[0][0] = 37;
                optionTable[0][1] = 16;
                optionTable[1][0] = 16;
                optionTable[1][1] = 2;
                optionTable[2][0] = 39;
                optionTable[2][1] = 0;
                optionCount = 3;
                return;
            case 5:
                optionTable[0][0] = 34;
                optionTable[0][1] = 7;
                optionTable[1][0] = 16;
                optionTable[1][1] = 2;
                optionTable[2][0] = 39;
                optionTable[2][1] = 0;
                optionCount = 3;
                return;
            case 6:
                optionTable[0][0] = 16;
                optionTable[0][1] = 2;
                optionTable[1][0] = 39;
                optionTable[1][1] = 0;
                optionCount = 2;
                return;
            case 7:
                optionTable[0][0] = 41;
                optionTable[0][1] = 9;
                optionTable[1][0] = 39;
                optionTable[1][1] = 0;
                optionCount = 2;
                return;
            case 8:
                optionTable[0][0] = 40;
                optionTable[0][1] = 10;
                optionTable[1][0] = 39;
                optionTable[1][1] = 0;
                optionCount = 2;
                return;
            case 9:
                optionCount = 3;
                return;
            case 10:
                optionCount = 2;
                return;
            case 11:
                optionCount = 3;
                return;
            case 12:
                optionTable[0][0] = 36;
                optionTable[0][1] = 3;
                optionTable[1][0] = 39;
                optionTable[1][1] = 0;
                optionCount = 2;
                return;
            case 13:
                optionTable[0][0] = 35;
                optionTable[0][1] = 11;
                optionTable[1][0] = 36;
                optionTable[1][1] = 3;
                optionTable[2][0] = 39;
                optionTable[2][1] = 0;
                optionCount = 3;
                return;
            case 14:
                optionTable[0][0] = 45;
                optionTable[0][1] = 29;
                optionTable[1][0] = 36;
                optionTable[1][1] = 3;
                optionTable[2][0] = 39;
                optionTable[2][1] = 0;
                optionCount = 3;
                return;
            case 15:
                optionTable[0][0] = 14;
                optionTable[0][1] = 5;
                optionTable[1][0] = 18;
                optionTable[1][1] = 19;
                optionTable[2][0] = 36;
                optionTable[2][1] = 3;
                optionTable[3][0] = 39;
                optionTable[3][1] = 0;
                optionCount = 4;
                return;
            case 16:
                optionTable[0][0] = 15;
                optionTable[0][1] = 21;
                optionTable[1][0] = 39;
                optionTable[1][1] = 0;
                optionCount = 2;
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is drawn when there are no options or popupSelection is negative. The panel is 45
     * pixels wide and 16 pixels per row plus 16 tall, centred on the canvas. For example, 3
     * options give a height of 64, which is top 128 on a 320-pixel canvas.
     */
    private static void drawOptionPopup(Graphics graphics) {
        if (optionCount >= 1 && popupSelection >= 0) {
            int height = 16 * optionCount + 16;
            int left = GameCanvas.width - 45 >> 1;
            int top = GameCanvas.height - height >> 1;
            drawPanel(graphics, left, top, 45, height, 0);
            for (int row = 0; row < optionCount; row++) {
                // The selected row's bar is filled before its label is drawn, so the label stays
                // visible on top of it.
                if (row == popupSelection) {
                    Painter.reset(graphics);
                    graphics.setColor(4805747);
                    graphics.fillRect(left + 4, top + 7 + row * 16, 37, 13);
                }
                drawMenuLabel(graphics, optionTable[row][0], left + 22, top + 8 + row * 16, 0, 17);
            }
            // The arrow sits 9 pixels inside the right edge, level with the selected row.
            drawArrow(graphics, left + 45 - 9, top + 12 + popupSelection * 16, false);
            return;
        }
    }

    /**
     * Picks the popup option set for an item. Equippable items get set 15 or set 2, depending on
     * Player2.useExtendedOptions. Range 0 defers to prepareEquipmentOptions. Range 6 gets set 14,
     * and is flagged as a consumable, when cooldown is below 11; otherwise it gets set 12. Any
     * other range loads nothing, so the previous options stay.
     */
    private static void prepareItemOptions(ItemData item) {
        if (Player2.canEquip(item)) {
            if (Player2.useExtendedOptions) {
                loadOptions(15);
                return;
            }
            loadOptions(2);
            return;
        }
        if (item.range == 0) {
            prepareEquipmentOptions(item);
            return;
        }
        if (item.range == 6) {
            if (item.cooldown < 11) {
                // This method only ever sets the flag; it never clears it.
                consumableSelected = true;
                loadOptions(14);
                return;
            }
            loadOptions(12);
        }
    }

    private static void prepareEquipmentOptions(ItemData item) {
        // Items that pass haspId get the two-row set 12; all others get the four-row set 1.
        if (ItemData.haspId(item.range, item.cooldown)) {
            loadOptions(12);
            return;
        }
        loadOptions(1);
    }

    /**
     * Draws a 7x4 window of the inventory. Once the selected row passes 3, the window scrolls so
     * that row is the bottom row. For example, selectedSlot 40 is row 5, so the first row is 2 and
     * the window shows slots 14 to 41.
     */
    private static void drawInventoryGrid(Graphics graphics, int x, int y) {
        int firstRow;
        int firstIndex;
        if ((firstRow = selectedSlot / 7) > 3) {
            firstRow -= 3;
            firstIndex = firstRow * 7;
        } else {
            firstIndex = 0;
        }
        int index = firstIndex;
        for (int cell = 0; cell < 28; cell++) {
            // Empty slots draw nothing, but index still advances, so each item stays in its own
            // cell.
            if (Game.gState.getItemAt(index) != null) {
                short icon = Game.gState.getItemAt(index).icon;
                int cellX = x + cell % 7 * 19;
                int cellY = y + cell / 7 * 19;
                drawSlotFrame(graphics, cellX, cellY, Game.gState.getItemAt(index));
                Game.drawBuffIcon(graphics, icon, cellX, cellY, Game.gState.getItemAt(index).range);
                // For counts below 10, a 0 is drawn 4 pixels left of the count's position, so
                // single digits appear with a leading zero (7 shows as 07).
                if (Game.gState.getItemAt(index).count < 10) {
                    drawNumber(graphics, 0, cellX + 19 - 5 + 1, cellY + 11, 0, 1);
                }
                drawNumber(graphics, Game.gState.getItemAt(index).count, cellX + 19, cellY + 11, 0, 1);
            }
            index++;
        }
    }

    /**
     * Draws the slot box, then an extra outline. Modes 27 and 29 outline equippable items and mode
     * 26 outlines usable items; other modes get no outline.
     */
    private static void drawSlotFrame(Graphics graphics, int x, int y, ItemData item) {
        Painter.drawSlotBox(graphics, x - 1, y - 1, 18, 18);
        if (mode != 27 && mode != 29) {
            if (mode == 26 && Player2.canUse(item)) {
                graphics.setColor(16711680);
                graphics.drawRect(x - 1, y - 1, 17, 17);
            }
        } else if (Player2.canEquip(item)) {
            graphics.setColor(16711680);
            graphics.drawRect(x - 1, y - 1, 17, 17);
            return;
        }
    }

    /**
     * Runs only while a recipe is selected. The title level is selectedSlot + 1, so the first
     * recipe shows level 1. The text is rebuilt only on infoDirty, while the scroll bar and
     * updateAndDraw run every call.
     */
    private static void drawRecipeInfo(Graphics graphics, int x, int y, int width, int height) {
        if (category >= 0 && selectedSlot >= 0) {
            int textX = x + 8;
            int textY = y + 13;
            if (infoDirty) {
                infoDirty = false;
                int level = selectedSlot + 1;
                String title = new StringBuffer().append("`sH").append(level).append("C\u1ea5p").append(categoryNames[category]).append("`d")
                        .toString();
                showLabeledPanel(null, new StringBuffer().append(title)
                        .append("\n Thi\u00ean Ch\u00faa c\u1ee7a thi\u1ebft b\u1ecb s\u1ea3n xu\u1ea5t \u0111\u00e1 v\u00e0 v\u1eadt li\u1ec7u c\u1ea7n thi\u1ebft. D `")
                        .toString(), textX, textY, width, height, 0, false);
            }
            drawScrollBar(graphics, x, y, 162, 0, true);
            updateAndDraw(graphics);
            return;
        }
    }

    private static void drawItemInfo(Graphics graphics, int x, int y, int width, int height) {
        // Nothing is drawn when anchor is -1 or getSlotItem returns no item for it.
        if (anchor != -1 && Game.gState.getSlotItem(anchor) != null) {
            int textX = x + 8;
            int textY = y + 13;
            if (infoDirty) {
                infoDirty = false;
                ItemData item;
                buildItemText(item = Game.gState.getSlotItem(anchor), textX, textY, width, height);
            }
            drawScrollBar(graphics, x, y, 162, 0, true);
            updateAndDraw(graphics);
            return;
        }
    }

    /**
     * Builds the description for an item instance and passes it to showLabeledPanel. Upgraded
     * items get a colour from getColorCode and a suffix; for example, level 3 adds " (+3)". The
     * body depends on range: 0, 6 or any other value.
     */
    private static void buildItemText(ItemData item, int x, int y, int width, int height) {
        String text;
        if (item.upgradeLevel > 0) {
            text = new StringBuffer().append("`sH").append(ItemData.getColorCode(item.upgradeLevel)).append(item.name).append(" (+").append(item.upgradeLevel)
                    .append(")").append("`d").toString();
        } else {
            text = new StringBuffer().append("`sH").append(item.name).append("`d").toString();
        }
        String result;
        if (item.range == 0) {
            // For range-0 items with a kind, the posY level line appears only when cooldown
            // exceeds 4. The description then comes from getDescription(kind) rather than
            // item.description.
            if (item.kind > -1) {
                String head;
                if (item.cooldown > 4) {
                    head = new StringBuffer().append(text).append("\n").append(item.posY).append("C\u1ea5p").toString();
                } else {
                    head = new StringBuffer().append(text).append("\n").toString();
                }
                result = new StringBuffer().append(head).append(ItemData.getDescription(item.kind)).toString();
            } else {
                result = new StringBuffer().append(text).append("\n").append(item.description).toString();
            }
        } else if (item.range != 6) {
            String levelColor;
            // The class line (posX) is coloured differently when it exceeds the player's level. It
            // is added only for equippable items.
            if (item.posX > Game.gState.playerLevel) {
                levelColor = "`cff0000";
            } else {
                levelColor = "`d";
            }
            if (Player2.canEquip(item)) {
                text = new StringBuffer().append(text).append("\n").append(levelColor).append("L\u1edbp:").append(item.posX)
                        .append("`d").toString();
            }
            if (showPrice) {
                text = new StringBuffer().append(text).append("\n Gi\u00e1:").append(Player2.getItemLevel(item)).append("`d").toString();
            }
            int effectTotal = item.getEffectTotal();
            // One line per effect, formatted by formatValue. Upgraded items append getUpgradeBonus
            // in brackets after the base value.
            for (int index = 0; index < effectTotal; index++) {
                String line = new StringBuffer().append(text).append("\n").append(getEffectName(item.getEffectIdAt(index))).toString();
                String valued = new StringBuffer().append(line).append("`sR+").append(formatValue(item.getEffectIdAt(index), item.getEffectValueAt(index))).toString();
                if (item.upgradeLevel > 0) {
                    valued = new StringBuffer().append(valued).append("(+").append(ItemData.getUpgradeBonus(item.getEffectIdAt(index), item.range, item.posY, item.upgradeLevel))
                            .append(")").toString();
                }
                text = new StringBuffer().append(valued).append("`d").toString();
            }
            String groove = new StringBuffer().append(text).append("\n Groove:").toString();
            short gem;
            // A target of -1 means the groove is empty. Otherwise it is a packed id split as type
            // = gem/1000 and id = gem%1000; for example, 3012 gives type 3, id 12.
            if ((gem = item.target) == -1) {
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
     * upgrade level and no gem. The groove line is fixed text. The price comes from getPacked, the
     * class level from getFirstStat, and the equipment test from isEquipmentType.
     */
    private static void buildTemplateText(int type, int id, int x, int y, int width, int height) {
        String text = new StringBuffer().append("`sH").append(ItemData.getTemplateName(type, id)).append("`d").toString();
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
            if (ItemData.getFirstStat(type, id) > Game.gState.playerLevel) {
                levelColor = "`cff0000";
            } else {
                levelColor = "`d";
            }
            if (showPrice) {
                text = new StringBuffer().append(text).append("\n Gi\u00e1:").append(ItemData.getPacked(type, id)).append("`d").toString();
            }
            if (ItemData.isEquipmentType(type)) {
                text = new StringBuffer().append(text).append("\n").append(levelColor).append("L\u1edbp:").append(ItemData.getFirstStat(type, id))
                        .append("`d").toString();
            }
            short effectCount = ItemData.getEffectCount(type, id);
            for (int index = 0; index < effectCount; index++) {
                String line = new StringBuffer().append(text).append("\n").append(getEffectName(ItemData.getEffectType(type, id, index))).toString();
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
            // Materials that pass haspId need double the listed amount; for example, a trait value
            // of 3 needs 6. The same rule is repeated in craftSelected, consumeMaterials and
            // refreshCraftableCounts.
            if (!ItemData.haspId((materialId = ItemData.getTraitId(type, id, index)) / 1000, materialId % 1000)) {
                needed = ItemData.getTraitValue(type, id, index);
            } else {
                needed = ItemData.getTraitValue(type, id, index) * 2;
            }
            short materialType = ItemData.getFirstStatById(materialId);
            short materialLevel = ItemData.getSecondStatById(materialId);
            int owned;
            String line;
            if (ItemData.haspId(materialId / 1000, materialId % 1000)) {
                // Materials that pass haspId are counted from Player2.slotCounts, indexed by type
                // and level minus 1, so both values are read as starting at 1. All other materials
                // are counted in the inventory.
                owned = Player2.slotCounts[materialType - 1][materialLevel - 1];
                line = new StringBuffer().append(text).append("\n`sL").append(ItemData.getNameById(materialId)).append("(").append(materialLevel)
                        .append("L\u1edbp) d `").toString();
            } else {
                owned = Game.gState.countItems(materialId / 1000, materialId % 1000);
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
     * above 0. It consumes the materials, refreshes craftableCounts and grants one item. Each
     * outcome sets a message for Game.setMenuItems.
     */
    private static void craftSelected() {
        boolean enough = true;
        int type = recipes[category][selectedSlot] / 1000;
        int id = recipes[category][selectedSlot] % 1000;
        short traitCount = ItemData.getTraitCount(type, id);
        for (int index = 0; index < traitCount; index++) {
            int materialId;
            int needed;
            if (!ItemData.haspId((materialId = ItemData.getTraitId(type, id, index)) / 1000, materialId % 1000)) {
                needed = ItemData.getTraitValue(type, id, index);
            } else {
                needed = ItemData.getTraitValue(type, id, index) * 2;
            }
            short materialType = ItemData.getFirstStatById(materialId);
            short materialLevel = ItemData.getSecondStatById(materialId);
            int owned;
            if (ItemData.haspId(materialId / 1000, materialId % 1000)) {
                owned = Player2.slotCounts[materialType - 1][materialLevel - 1];
            } else {
                owned = Game.gState.countItems(materialId / 1000, materialId % 1000);
            }
            if (owned < needed) {
                enough = false;
            }
        }
        if (enough) {
            if (Game.gState.getGold() > 0) {
                // Materials are removed before craftableCounts is refreshed, so the counts reflect
                // what is left after this craft.
                consumeMaterials(type, id);
                refreshCraftableCounts();
                Game.gState.grantItem(type, id, 1);
                String message = new StringBuffer().append("T\u1ed5ng h\u1ee3p th\u00e0nh c\u00f4ng").append("|")
                        .append(ItemData.getTemplateName(type, id)).append("    x").append(1).toString();
                short level = ItemData.getSecondStat(type, id);
                // Built as 6000 + slot, so getNameById names the same type-6 item that grantItem
                // is asked for below.
                int bonusId = 6000 + ItemData.computeSlot(level);
                // 5% chance of a bonus item
                if (Game.rollChance(0, 100) < 5 && Game.gState.grantItem(6, ItemData.computeSlot(level), 1)) {
                    String lucky = new StringBuffer().append(message).append("| Lucky truy c\u1eadp").toString();
                    message = new StringBuffer().append(lucky).append("|").append(ItemData.getNameById(bonusId)).append("    x").append(1)
                            .toString();
                }
                Game.setMenuItems(message, 1, 0);
                return;
            }
            Game.setMenuItems(Game.messages[11], 1, 0);
            return;
        }
        Game.setMenuItems("Ch\u1ea5t li\u1ec7u thi\u1ebfu h\u1ee5t", 1, 0);
    }

    /**
     * Removes each material using the same doubling rule as craftSelected's check, so the amount
     * removed matches the amount checked. Materials that pass haspId are taken from slotCounts;
     * the rest are removed from the inventory.
     */
    private static void consumeMaterials(int type, int id) {
        short traitCount = ItemData.getTraitCount(type, id);
        for (int index = 0; index < traitCount; index++) {
            int materialId;
            int needed;
            if (!ItemData.haspId((materialId = ItemData.getTraitId(type, id, index)) / 1000, materialId % 1000)) {
                needed = ItemData.getTraitValue(type, id, index);
            } else {
                needed = ItemData.getTraitValue(type, id, index) * 2;
            }
            short materialType = ItemData.getFirstStatById(materialId);
            short materialLevel = ItemData.getSecondStatById(materialId);
            if (ItemData.haspId(materialId / 1000, materialId % 1000)) {
                Player2.slotCounts[materialType - 1][materialLevel - 1] -= needed;
            } else {
                Game.gState.removeItems(materialId / 1000, materialId % 1000, needed);
            }
        }
    }

    // Recomputes how many of each owned recipe can be crafted (-1 when materials are missing).
    private static void refreshCraftableCounts() {
        for (int group = 0; group < recipes.length; group++) {
            for (int slot = 0; slot < recipes[group].length; slot++) {
                // Only recipes whose ownedFlags entry is not -1 are recomputed; all others keep
                // their earlier craftableCounts value.
                if (Player2.ownedFlags[group][slot] != -1) {
                    int type = recipes[group][slot] / 1000;
                    int id = recipes[group][slot] % 1000;
                    short traitCount = ItemData.getTraitCount(type, id);
                    boolean enough = true;
                    // The result is capped at 99, so a recipe with no materials also gets 99.
                    byte craftable = 99;
                    for (int index = 0; index < traitCount; index++) {
                        int materialId;
                        int needed;
                        if (!ItemData.haspId((materialId = ItemData.getTraitId(type, id, index)) / 1000, materialId % 1000)) {
                            needed = ItemData.getTraitValue(type, id, index);
                        } else {
                            needed = ItemData.getTraitValue(type, id, index) * 2;
                        }
                        short materialType = ItemData.getFirstStatById(materialId);
                        short materialLevel = ItemData.getSecondStatById(materialId);
                        int owned;
                        if (ItemData.haspId(materialId / 1000, materialId % 1000)) {
                            owned = Player2.slotCounts[materialType - 1][materialLevel - 1];
                        } else {
                            owned = Game.gState.countItems(materialId / 1000, materialId % 1000);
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
                        craftableCounts[group][slot] = craftable;
                    } else {
                        craftableCounts[group][slot] = -1;
                    }
                }
            }
        }
    }
}
