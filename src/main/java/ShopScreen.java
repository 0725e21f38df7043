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
import javax.microedition.lcdui.Graphics;

public final class ShopScreen {
	/**
	 * Centres the 176-wide panel horizontally; for example, a 240-pixel screen gives (240 - 176)
	 * >> 1 = 32.
	 */
	public static final int panelX = (ScreenConfig.screenWidth - 176) >> 1;
	public static final int panelY = (ScreenConfig.screenHeight - 204) >> 1;

	/**
	 * Scroll indicator for the grid; its position comes from the row of `selectedIndex`
	 * (`selectedIndex / 7`) when the grid is drawn.
	 */
	private static ScrollBar leftList = new ScrollBar();
	private static int scrollOffset;
	/**
	 * One-shot flag: code that builds a tooltip or message panel checks it, clears it, and builds
	 * the panel once, while `updateAndDraw` keeps painting it on later frames.
	 */
	private static boolean redrawPending;
	private static boolean confirmPending;
	private static boolean confirmPending2;
	/**
	 * Which of the two dialog buttons is chosen; the horizontal keys flip it, and after an
	 * enhancement it records whether it succeeded, which picks the side button frame in
	 * `drawTradeDialog`.
	 */
	private static boolean confirmFlag;
	public static int pageIndex;
	private static int focusedItem;
	/**
	 * Grid cursor, where -1 means nothing is selected; the arrow handlers keep it inside the seven
	 * columns and `Player2.level / 7` rows.
	 */
	private static int selectedIndex = -1;
	private static int selectedTab = -1;

	private static int cursorIndex = -1;

	private static int anchor;
	private static boolean busy;
	public static int activeMode;
	public static boolean confirmed;
	public static int chosenIndex = -1;
	public static int hoverTab = -1;

	public static final short[] tabIcons = { 0, 1, 7, 8, 9, 12 };
	public static final String menuLabels[];
	private static boolean cursorSettled;
	public static int itemCount; 
	public static byte blinkFrame;
	public static final String menuLabels2[];
	private static short lineSpacing;
	/**
	 * Packed entries: `value / 1000` is passed as the item type and `value % 1000` as the second
	 * key, so 12034 splits into 12 and 34.
	 */
	public static short costs[];
	public static int itemCount2;
	public static int mapCount;
	public static int pageSize;
	public static boolean canConfirm;
	public static boolean cancelable;
	public static boolean showDetails;
	public static boolean isReadOnly;
	public static int frameCounter;
	/**
	 * Slot index of the item being enhanced, set when the first confirm dialog is accepted; -1
	 * makes the trade dialog draw an empty-slot mark.
	 */
	public static int damage;
	/**
	 * Slot index of the material, set when the second confirm dialog is accepted just before
	 * `performEnhance` reads it.
	 */
	public static int defense;
	/**
	 * Packed `range * 1000 + cooldown` of the enhanced item, shown in the result dialog; -1 hides
	 * the icons.
	 */
	public static int lastRow;
	public static int infoMode;



	/**
	 * Builds the recipe tooltip for the selected entry only when the cursor is on a valid entry,
	 * below `lineSpacing`, and a rebuild is pending; clearing the flag first stops the tooltip
	 * from being rebuilt every frame.
	 */
	private static void highlightSlot(int x, int y, int w, int h) {
		if (selectedIndex != -1 && selectedIndex < lineSpacing) {
			int iconX = x + 2;
			int iconY = y + 2;

			if (redrawPending) {
				redrawPending = false;
				showRecipeTooltip((int) (costs[selectedIndex] / 1000), (int) (costs[selectedIndex] % 1000), iconX, iconY, w, h);
			}
			return;
		}
	}

	/**
	 * Draws the quantity dialog for mode 9 or 10: a title, two labels, the total price, and arrows
	 * around the current count `value`.
	 */
	private static void drawEnhanceDialog(Graphics graphics, int mode, int value) {
		int boxW = GameCanvas.charWidth * 8 + 20;
		int boxX = (ScreenConfig.screenWidth - boxW) >> 1;
		int boxY = (ScreenConfig.screenHeight - 82) >> 1;

		drawDialogFrame(graphics, boxX, boxY, boxW, 82, 0);
		Sprite2.setFullClip(graphics);

		if (mode == 9) {
			GfxUtil.drawAlignedString(graphics, GameCanvas.labels[8], 0xffffff, 0xffffa1, boxX + 5, boxY + 5, boxW - 10, 72, 0, 17);
		} else if (mode == 10) {
			GfxUtil.drawAlignedString(graphics, GameCanvas.labels[7], 0xffffff, 0xffffa1, boxX + 5, boxY + 5, boxW - 10, 72, 0, 17);
		}

		GfxUtil.drawAlignedString(graphics, GameCanvas.labels[4], 0xffffff, 0xffffa1, boxX + 5, boxY + 5, boxW - 10, 72, 0, 36);
		GfxUtil.drawAlignedString(graphics, GameCanvas.labels[5], 0xffffff, 0xffffa1, boxX + 5, boxY + 5, boxW - 10, 72, 0, 40);

		drawGoldIcon(graphics, boxX + 10, boxY + 41 - 5);
		// The total is the unit price cached in `pageSize` times the count; for example, 25 gold
		// times 3 shows 75.
		drawNumberLarge(graphics, (int) (pageSize * value), boxX + 10 + 30, boxY + 41 - 7 + 5, 0, 0);

		boolean enabled = true;

		// equipment and special items are traded one at a time
		if (mode == 10 && (ItemData.isEquipmentType((int) (costs[chosenIndex] / 1000)) || ItemData.isSpecialType((int) (costs[chosenIndex] / 1000)))) {
			enabled = false;
		}

		// Both arrows are drawn greyed when `enabled` is false; this matches `handleGridInput`,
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

			if (GameCanvas.gameState.getSlotAt(selectedIndex).target == -1) {
				showLabeledPanel(null, GameCanvas.labels[33], boxX + 10, boxY + 5, boxW - 20, 96, 0xffffff, false);
			} else {
				showLabeledPanel(null, GameCanvas.labels[34], boxX + 10, boxY + 5, boxW - 20, 96, 0xffffff, false);
			}
		}

		updateAndDraw(graphics);
	}

	/**
	 * Top-level key handling. While not busy, it either enters the grid or toggles `focusedItem`
	 * between 0 and 1. While busy, it routes keys to the grid or to the list depending on
	 * `focusedItem`.
	 */
	private static void handleMainInput() {
		if (!busy) {
			if (GameCanvas.wasKeyPressed(0x8100)) {
				busy = true;
				redrawPending = true;
				selectedIndex = 0;
				selectedTab = -1;
				// Entering the grid starts at index 0 and sizes the scroll indicator to
				// `Player2.level / 7` rows.
				placeSprite(leftList, 1, 76, 1, Player2.level / 7);
				return;
			}

			if (GameCanvas.wasKeyPressed(0x1010)) {
				// Both horizontal key masks flip between the two panels, so `focusedItem` stays at
				// 0 or 1 here.
				focusedItem = 1 - focusedItem;
				return;
			}

			if (GameCanvas.wasKeyPressed(0x2040)) {
				focusedItem = 1 - focusedItem;
				return;
			}

			if (GameCanvas.wasKeyPressed(0x40000)) {
				hide();
				focusedItem = 0;
				cursorIndex = 0;
				cancelable = false;
				canConfirm = false;
			}
		} else {
			if (focusedItem == 0) {
				handleGridInput();
				return;
			}

			updateListInput();
		}
	}

	/**
	 * Mode 10 is the buy-quantity dialog; any other mode moves the grid cursor, and the confirm
	 * key opens the quantity dialog for a valid entry.
	 */
	private static void handleGridInput() {
		if (activeMode == 0xa) {
			if (GameCanvas.wasKeyPressed(0x1010)) {
				itemCount2--;

				// The count is clamped to the range 1 to 99.
				if (itemCount2 < 1) {
					itemCount2 = 1;
					return;
				}
			} else if (GameCanvas.wasKeyPressed(0x2040)) {
				// Equipment and special item types are locked at a count of 1, so pressing
				// increase only resets the count.
				if (ItemData.isEquipmentType((int) (costs[chosenIndex] / 1000))
						|| ItemData.isSpecialType((int) (costs[chosenIndex] / 1000))) {
					itemCount2 = 1;
					return;
				}

				itemCount2++;

				if (itemCount2 > 99) {
					itemCount2 = 99;
					return;
				}
			} else if (GameCanvas.wasKeyPressed(0x20000) || GameCanvas.wasKeyPressed(0x10020)) {
				int gold = 0;
				// The price is the unit price from `ItemData.getPackedById` times the count; the
				// purchase is refused when this exceeds `gameState.maxHp`, the value drawn beside
				// the gold icon.
				gold = (int) (ItemData.getPackedById(costs[chosenIndex]) * itemCount2);

				if (gold > GameCanvas.gameState.maxHp) {
					GameCanvas.showMenuTitleColor(GameCanvas.labels[12], 1);
					return;
				}

				// Gold is spent only after `grantItem` reports success, so a failed grant costs
				// nothing; a zero price skips `spendGold`.
				if (GameCanvas.gameState
						.grantItem((int) (costs[chosenIndex] / 1000), (int) (costs[chosenIndex] % 1000), itemCount2)) {
					if (gold > 0) {
						GameCanvas.gameState.spendGold(gold);
					}

					GameCanvas.showMenuTitleColor("Giao dịch thành công", 2);
				} else {
					GameCanvas.showMenuTitleColor(GameCanvas.labels[11], 1);
				}

				// Success or failure both reset the count, selection and mode and close the
				// dialog, and `redrawPending` rebuilds the grid tooltip on the next frame.
				itemCount2 = 1;
				chosenIndex = -1;
				activeMode = 0;
				hide();
				redrawPending = true;
				return;
			} else if (GameCanvas.wasKeyPressed(0x40000)) {
				activeMode = 0;
				chosenIndex = -1;
				itemCount2 = 1;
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
				if (selectedIndex / 7 == (Player2.level / 7) - 1) {
					selectedIndex -= Player2.level - 7;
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
				// On row 0 the cursor wraps to the last row when `confirmed` is set. Otherwise it
				// leaves the grid with index -1, and releases `busy` only if the screen is
				// cancelable or read-only.
				if (selectedIndex / 7 == 0) {
					if (confirmed) {
						selectedIndex += Player2.level - 7;
					} else {
						selectedIndex = -1;

						if (cancelable || isReadOnly) {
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
				// Only indices from 0 up to below `lineSpacing` can be bought; the unit price is
				// cached in `pageSize` for the dialog total.
				if (selectedIndex < lineSpacing && selectedIndex > -1) {
					activeMode = 10;
					chosenIndex = selectedIndex;
					itemCount2 = 1;
					pageSize = ItemData.getPackedById(costs[chosenIndex]);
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
	private static void drawStatusPanelTop(Graphics graphics) {
		if (activeMode == 0x19) {
			drawTradeDialog(graphics);
		} else {
			drawPanelFrame(graphics, panelX, panelY, 176, 204);
			drawEnhancePanel(graphics);
			drawHeaderPanel(graphics, 44);
		}

		drawStatusPanel(graphics);
		handleStateChange();
	}

	/**
	 * Draws the overlay for the current step: intro text in mode 0 or 0x16, or a two-button
	 * confirm in 0x17 or 0x18. Other modes draw nothing here.
	 */
	private static void drawStatusPanel(Graphics graphics) {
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
	 * middle one, all taken from the packed `lastRow` and `infoMode` values.
	 */
	private static void drawTradeDialog(Graphics graphics) {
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

		if (damage == -1) {
			drawEmptySlotMark(graphics, boxX + 131, boxY + 34);
		}

		if (lastRow > -1) {
			int itemValue = lastRow;
			// The packed value is split as `value / 1000` and `value % 1000` to look up the icon
			// code, and the type half is passed again as the last argument.
			GameCanvas.drawBuffIcon(graphics, ItemData.getCode((int) (itemValue / 1000), (int) (itemValue % 1000)), boxX + 20 + 2, boxY + 16 + 2, (int) (itemValue / 1000));
			GameCanvas.drawBuffIcon(graphics, ItemData.getCode((int) (itemValue / 1000), (int) (itemValue % 1000)), boxX + 122 + 2, boxY + 16 + 2, (int) (itemValue / 1000));
		}

		if (infoMode > -1) {
			int itemValue = infoMode;
			GameCanvas.drawBuffIcon(graphics, ItemData.getCode((int) (itemValue / 1000), (int) (itemValue % 1000)), boxX + 62 + 2, boxY + 16 + 2, (int) (itemValue / 1000));
		}
	}

	/**
	 * Draws a bevelled slot and, when `iconIndex` is not -1, centres an icon in it; for example,
	 * with h = 19 the icon sits at y + 4.
	 */
	private static void drawSlotButton(Graphics graphics, int x, int y, int w, int h, int iconIndex) {
		int slotW = w;
		int slotH = h;

		Sprite2.setFullClip(graphics);
		drawBevelButton(graphics, x, y, slotW, slotH, 0x100d0a);

		if (iconIndex > -1) {
			drawItemIcons(graphics, iconIndex, x + (slotW >> 1), y + ((slotH - 11) >> 1), 1, 17);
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

		drawGrid(graphics, gridStartX, gridStartY);
		drawHover(graphics, gridStartX, gridStartY);

		leftList.draw(graphics, baseX + 156, listPanelY + 19, (int) (selectedIndex / 7));
		// Shows the one-based cursor position, or 0 when nothing is selected, next to the total
		// count `Player2.level`.
		drawNumberLarge(graphics, selectedIndex < 0 ? 0 : (int) (selectedIndex + 1), baseX + 149, listPanelY + 5, 0, 1);
		drawNumberLarge(graphics, (int) Player2.level, baseX + 149, listPanelY + 5, 0, 2);

		// The item tooltip is shown only in the selection and confirm steps, not in the intro
		// modes 0 and 0x16, and only for a non-empty `anchor` slot.
		if (activeMode != 0 && activeMode != 0x16) {
			ItemData slotEntry;

			if (anchor != -1 && GameCanvas.gameState.getItemAt(anchor) != null && redrawPending) {
				redrawPending = false;
				slotEntry = GameCanvas.gameState.getItemAt(anchor);
				showItemTooltip(slotEntry, gridFrameX, gridFrameTitleY, 143, 43);
			}

			updateAndDraw(graphics);
		}

		int goldPanelY = (listPanelY + 102) + 2;

		drawDefaultPanel(graphics, baseX + 7, goldPanelY, 162, 17);
		fillBox(graphics, baseX + 110, goldPanelY + 5, 52, 9, 0x495473, 0x495473);
		drawNumberLarge(graphics, GameCanvas.gameState.maxHp, baseX + 159, goldPanelY + 6, 0, 1);
		drawGoldIcon(graphics, baseX + 84, goldPanelY + 5);

		// The quantity dialog is drawn last so it sits on top of the grid and the gold panel.
		if (activeMode == 9) {
			drawEnhanceDialog(graphics, 9, mapCount);
		} else if (activeMode == 0xa) {
			drawEnhanceDialog(graphics, 0xa, itemCount2);
		}
	}

	/**
	 * Resolves one enhancement roll using the item at `damage` and the material at `defense`,
	 * changes the item's count by one either way, records the result icons, clears the material
	 * slot and saves.
	 */
	private static void performEnhance() {
		ItemData leftItem = GameCanvas.gameState.getSlotAt(damage);
		ItemData rightItem = GameCanvas.gameState.getSlotAt(defense);

		// chance drops with the item's level and rises with the material's grade
		int rateBonus = (rightItem.posY - leftItem.posY) * 10;
		// For example, an item with posY 2 and count 4 and a material with posY 3 give a bonus of
		// 10, so the rate is 80 - 20 + 10 = 70.
		int successRate = 80 - (leftItem.count * 5) + rateBonus;

		// A very high count or a much lower-grade material can push the rate low, so it never
		// drops below 5.
		if (successRate < 5) {
			successRate = 5;
		}

		// A material whose posY is 100 always succeeds.
		if (rightItem.posY == 100) {
			successRate = 100;
		}

		if (GameCanvas.randomRange(0, 100) <= successRate) {
			leftItem.increaseCount();
			GameCanvas.setMenuItems("Tăng cường sự thành công của", 1, 0);
			confirmFlag = true;
		} else {
			leftItem.decreaseCount();
			GameCanvas.setMenuItems("Không để tăng cường", 1, 0);
			confirmFlag = false;
		}

		// The packed values are stored before the material slot is reset, so the result dialog can
		// still show the material's icon.
		lastRow = leftItem.range * 1000 + leftItem.cooldown;
		infoMode = rightItem.range * 1000 + rightItem.cooldown;
		GameCanvas.gameState.resetStat(defense);
		// Saving right after the roll keeps the outcome even if the game exits before the result
		// dialog is closed.
		GameCanvas.saveRecordStore(GameCanvas.currentSaveFile);
	}

	/**
	 * Moves through the enhancement steps on key presses. The modes 0x1a and 0x1b share grid
	 * movement at the bottom; confirming there checks the slot and moves on to its confirm dialog.
	 */
	private static void handleStateChange() {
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
					// Accepting the item stores its slot in `damage`; choosing the other button or
					// cancelling returns to item selection.
					if (confirmFlag) {
						damage = hoverTab;
						confirmPending2 = false;
						confirmed = false;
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
					// Accepting the material stores its slot in `defense` before `performEnhance`
					// runs, because the roll reads both slots.
					if (confirmFlag) {
						defense = hoverTab;
						confirmPending2 = false;
						confirmed = false;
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
					lastRow = -1;
					infoMode = -1;
					confirmPending2 = false;
					confirmed = false;
					chosenIndex = -1;
					activeMode = 0;
					showDetails = false;
					canConfirm = false;
					busy = false;
					hide();
					return;
				}
			} else if (activeMode == 2) {
				if (GameCanvas.wasKeyPressed(0x40000)) {
					activeMode = 0;
					confirmed = false;
					chosenIndex = -1;
					hide();
					redrawPending = true;
					return;
				}
			}

			return;
		}

		// In the selection modes, keys other than confirm either cancel back to mode 0 or move the
		// cursor. Unlike `handleGridInput`, row 0 always wraps to the last row here.
		if (!GameCanvas.wasKeyPressed(0x20000) && !GameCanvas.wasKeyPressed(0x10020)) {
			if (GameCanvas.wasKeyPressed(0x40000)) {
				selectedIndex = -1;
				busy = false;
				activeMode = 0;
				itemCount = 0;
				hide();
				showDetails = false;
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
				if (selectedIndex / 7 == (Player2.level / 7) - 1) {
					selectedIndex -= Player2.level - 7;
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
					selectedIndex += Player2.level - 7;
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
			if (selectedIndex > -1 && GameCanvas.gameState.getSlotAt(selectedIndex) != null) {
				chosenIndex = selectedIndex;
				hoverTab = selectedIndex;
				cursorIndex = 0;
				itemCount = 0;

				// The slot must pass `Player2.isEnhanceable`; otherwise a message is shown and the
				// pending choice is cleared so the mode stays 0x1b.
				if (!Player2.isEnhanceable(GameCanvas.gameState.getSlotAt(selectedIndex))) {
					GameCanvas.showMenuTitleColor(GameCanvas.labels[26], 1);
					chosenIndex = -1;
					hoverTab = -1;
					return;
				}

				// The confirm dialog opens with the first button chosen.
				confirmFlag = true;
				confirmPending2 = true;
				activeMode = 0x17;
				return;
			}
		} else if (activeMode == 0x1a && selectedIndex > -1 && GameCanvas.gameState.getSlotAt(selectedIndex) != null) {
			chosenIndex = selectedIndex;
			hoverTab = selectedIndex;
			cursorIndex = 0;
			itemCount = 0;

			// The material slot must pass `Player2.isMaterial`, with the same rejection path as
			// item selection.
			if (!Player2.isMaterial(GameCanvas.gameState.getSlotAt(selectedIndex))) {
				GameCanvas.showMenuTitleColor(GameCanvas.labels[27], 1);
				chosenIndex = -1;
				hoverTab = -1;
				return;
			}

			confirmFlag = true;
			confirmPending2 = true;
			activeMode = 0x18;
			return;
		}
	}

	/**
	 * Draws the panel for `focusedItem` from 0 to 5; any other value draws only the frame and the
	 * tab strip.
	 */
	public static void drawCurrentTab(Graphics graphics) {
		drawPanelFrame(graphics, panelX, panelY, 176, 204);

		switch (focusedItem) {
		    case 0:
		        drawStatsPanel(graphics);
		        break;
		    case 1:
		        drawMainPanel(graphics);
		        break;
		    case 2:
		        drawDetailPanel(graphics);
		        break;
		    case 3:
		        drawInfoPanel(graphics);
		        break;
		    case 4:
		        drawMainPanel2(graphics);
		        break;
		    case 5:
		        drawStatePopup(graphics);
		        break;
		}

		drawSkillList(graphics, tabIcons);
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
