/*
 * Static menu state and the drawing routines for a set of panels centred on a 176x204 frame: a
 * quest list with a detail text box, a two-tab item list, a popup menu with modal dialogs, and a
 * detail screen with a 7x4 icon grid. Every method reads and writes the same static fields.
 * selectedIndex and scrollOffset decide which rows are drawn and where the focus arrow goes.
 * redrawPending makes a detail text be built once, and it is built again only after the flag is
 * set anew. activeMode picks the dialog drawn on top. render chooses a screen from cancelable,
 * then showDetails, so openMainView or openSubView must run first, and openMainView's loadPageData
 * fills costs before the grid reads it.
 */
import javax.microedition.lcdui.Graphics;

public final class GameState {
	public static TextLayout[] slots = null;
	/**
	 * The shift binds looser than the subtraction, so this is (screenWidth - 176) / 2, which
	 * centres the frame; a 240-wide screen gives 32.
	 */
	public static final int panelX = ScreenConfig.screenWidth - 176 >> 1;
	/**
	 * Same centring for the 204-high frame; a 320-high screen gives 58.
	 */
	public static final int panelY = ScreenConfig.screenHeight - 204 >> 1;
	private static ScrollBar leftList = new ScrollBar();
	private static ScrollBar itemIcons = new ScrollBar();
	/**
	 * Index of the first list row drawn; row r is drawn (r - scrollOffset) * 20 pixels below the
	 * list top.
	 */
	private static int scrollOffset = 0;
	/**
	 * One-shot flag: each draw routine that builds detail text clears it, so the text is rebuilt
	 * only when something sets it again.
	 */
	private static boolean redrawPending = false;
	private static boolean confirmPending = false;
	private static boolean confirmPending2 = false;
	private static boolean confirmFlag = false;
	public static int pageIndex = 0;
	private static int focusedItem = 0;
	/**
	 * -1 means no row has focus; the focus arrow and the detail text are then skipped.
	 */
	private static int selectedIndex = -1;
	/**
	 * -1 means no tab is chosen, and drawSkillList then draws empty row frames only.
	 */
	private static int selectedTab = -1;
	private static int cursorIndex = -1;
	private static int anchor = 0;
	private static boolean busy = false;
	/**
	 * Picks the overlay: 8, 12, 13 and 14 in drawStatePopup, 20 in drawMainPanel2, 9 and 10 in
	 * drawDetailScreen; 0 draws none.
	 */
	public static int activeMode = 0;
	public static int chosenIndex = -1;
	public static final short[] buttonIcons;
	public static int arrowOffset;
	public static int gridX;
	public static int gridY;
	private static int cachedWidth;
	public static byte[][][] cellMap;
	private static String[] headerTexts;
	public static final String[] menuLabels2;
	public static String statusText;
	private static short lineSpacing;
	/**
	 * The current page's packed entries, taken from a row of iconGrid by loadPageData; each
	 * decodes as id / 1000 and id % 1000.
	 */
	public static short[] costs;
	public static int itemCount2;
	public static int mapCount;
	public static boolean canConfirm;
	public static boolean cancelable;
	public static boolean showDetails;
	public static boolean isReadOnly;
	public static int frameCounter;
	public static short[][] iconGrid;
	public static int damage;
	public static int defense;
	public static int lastRow;
	public static StringBuffer textBuffer;

	/**
	 * Rows are 20 pixels apart. The selected row is raised 3 pixels, gets a 1-pixel line above it
	 * and white text. For example, with scrollOffset 2, selectedIndex 4 and y 100 the selected row
	 * is drawn at 100 + 40 - 3 = 137. A quest name is centred at the top of its row (anchor 17 is
	 * TOP|HCENTER).
	 */
	private static void drawItemList(Graphics g, int x, int y, int width, int height) {
		int iconX = x + 5;
		Sprite2.setFullClip(g);
		g.setFont(GameCanvas.menuFont);

		for (int row = scrollOffset; row < scrollOffset + getVisibleRows(); ++row) {
			// The clip is set again on every row to the list area plus 3 pixels upward, so the
			// raised selected row is not cut off.
			Sprite2.setClip(g, x, y - 3, width, height + 3);
			int rowY;
			if (row == selectedIndex) {
				rowY = y + (selectedIndex - scrollOffset) * 20 - 3;
				g.setColor(2599);
				g.fillRect(x + 3, rowY - 1, width - 6, 1);
				drawFramedBox(g, x, rowY, width, 20 + 5, 0);
				g.setColor(16777215);
			} else {
				rowY = y + (row - scrollOffset) * 20;
				drawFramedBox(g, x, rowY, width, 20 + 5, 0);
				g.setColor(6512993);
			}

			AnimSprite quest;
			// The assignment inside the test runs only after the null-array and range checks pass,
			// so a missing quest leaves its frame empty.
			if (GameCanvas.gameState.quests != null && row < GameCanvas.gameState.quests.length && (quest = GameCanvas.gameState.quests[row]) != null) {
				g.drawString(quest.name, x + (width >> 1), rowY + 3, 17);
			}
		}

		// The arrow is drawn after the loop so it lies over the row frames.
		if (selectedIndex > -1) {
			drawIconAt(g, iconX, y + (selectedIndex - scrollOffset) * 20, true);
		}
	}

	private static void drawInfoPanel(Graphics g) {
		int x = panelX;
		int y = panelY + 34;
		drawDefaultPanel(g, x + 7, y, 162, 164);
		fillBox(g, x + 158, y + 10, 7, 72, 4805747, 4805747);
		leftList.draw(g, x + 160, y + 12, selectedIndex);
		drawItemList(g, x + 11, y + 5, 145, 144);
		drawScrollBar(g, x + 11 - 2, y + 93, 154, 0, true);

		updateAndDraw(g);
		// The detail text is built only on a frame where redrawPending is set and a quest is
		// selected, and it is handed to showLabeledPanel once.
		if (redrawPending && selectedIndex > -1) {
			redrawPending = false;
			String text = new String();
			AnimSprite quest;
			if ((quest = GameCanvas.gameState.quests[selectedIndex]) != null) {
				if (quest.looping && quest.height > 0) {
					text = text + "`sH`cff0000(" + headerTexts[0] + ")`d\n";
				}

				// One line per requirement i below quest.height: a type name, then widths[i] "/"
				// colors[i], closed by the backtick code and a newline.
				for (int i = 0; i < quest.height; ++i) {
					text = text + Player2.TYPE_NAMES[quest.pointXs[i]] + ":" + quest.widths[i] + "/" + quest.colors[i] + "`d\n";
				}
			}

			showLabeledPanel((String)null, text + GameCanvas.gameState.quests[selectedIndex].text, x + 17, y + 106, 137, 43, 0, false);
		}

	}

	private static void drawStatePopup(Graphics g) {
		Sprite2.setFullClip(g);
		int x = panelX;
		int y = panelY + 34;
		int listY = y + 7 + 24;
		drawDefaultPanel(g, x + 7, y, 162, 164);

		// The menu boxes are 100 wide, centred, and 27 pixels apart from listY; row 0 keeps its
		// own colour 16711680 unless it is selected.
		for (int i = 0; i < menuLabels2.length; ++i) {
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
			GfxUtil.drawAlignedString(g, menuLabels2[i], textColor, 16777121, boxX + 2, boxY + 2, 100 - 2, boxHeight - 4, 0, 3);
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
			// A classId of -1 shows a fixed text instead of the class number.
			if (GameCanvas.classIds[0] == -1) {
				g.drawString("Không khí", dialogX + 10 + GameCanvas.charWidth * 3, dialogY + 5 + 24, 36);
			} else {
				g.drawString("Lớp" + GameCanvas.classIds[0], dialogX + 10 + GameCanvas.charWidth * 2, dialogY + 5 + 24, 36);
			}

			g.setColor(secondColor);
			g.drawString("<2>", dialogX + 10, dialogY + 5 + 48, 36);
			if (GameCanvas.classIds[1] == -1) {
				g.drawString("Không khí", dialogX + 10 + GameCanvas.charWidth * 3, dialogY + 5 + 48, 36);
			} else {
				g.drawString("Lớp" + GameCanvas.classIds[1], dialogX + 10 + GameCanvas.charWidth * 2, dialogY + 5 + 48, 36);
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
	 * Bars below GameCanvas.cursorLevel are lit. Style 0 puts the cursor animation at both ends,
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
			if (i < GameCanvas.cursorLevel) {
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
			drawShadedBox(g, 0, 2, width, height, 1182474, 9396543);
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
	 * Same row layout and selection look as drawItemList. Labels come from idTable for the chosen
	 * tab, and a row is skipped when it falls past that tab's entries.
	 */
	private static void drawSkillList(Graphics g, int x, int y, int width, int height) {
		int iconX = x + 5;
		Sprite2.setFullClip(g);
		g.setFont(GameCanvas.menuFont);

		for (int row = scrollOffset; row < scrollOffset + getVisibleRows(); ++row) {
			Sprite2.setClip(g, x, y - 3, width, height + 3);
			int rowY;
			if (row == selectedIndex) {
				rowY = y + (selectedIndex - scrollOffset) * 20 - 3;
				g.setColor(2599);
				g.fillRect(x + 3, rowY - 1, width - 6, 1);
				drawFramedBox(g, x, rowY, width, 20 + 5, 0);
				g.setColor(16777215);
			} else {
				rowY = y + (row - scrollOffset) * 20;
				drawFramedBox(g, x, rowY, width, 20 + 5, 0);
				g.setColor(6512993);
			}

			if (row > -1 && selectedTab > -1 && row < idTable[selectedTab].length) {
				// entries are packed as id / 1000 and id % 1000
				int iid = idTable[selectedTab][row] / 1000;
				int itemType = idTable[selectedTab][row] % 1000;
				// A nonzero owned flag draws a marker icon at the left of the row.
				if (Player2.ownedFlags[selectedTab][row] != 0) {
					drawIcon10(g, x + 3, rowY + 4);
				}

				// The clip is restored after the marker icon, before the label is drawn.
				Sprite2.setClip(g, x, y - 3, width, height + 3);
				String label;
				// A positive count adds an "(xN)" suffix to the name.
				if (flags[selectedTab][row] > 0) {
					label = ItemData.getName(iid, itemType) + "(x" + flags[selectedTab][row] + ")";
				} else {
					label = ItemData.getName(iid, itemType);
				}

				g.drawString(label, x + (width >> 1), rowY + 3, 17);
			}
		}

		if (selectedIndex > -1) {
			int rowY = y + (selectedIndex - scrollOffset) * 20;
			// The focus arrow is hidden while confirmPending2 is set.
			if (!confirmPending2) {
				drawIconAt(g, iconX, rowY, true);
			}
		}

	}

	private static void drawMainPanel2(Graphics g) {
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
		// arrowOffset cycles 0, 1, 2, 0 and moves on only on every third counterN tick.
		if (selectedIndex == -1 && busy && GameCanvas.counterN % 3 == 0) {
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
			itemIcons.draw(g, x + 160, y + 22, selectedIndex);
			drawNumberLarge(g, selectedIndex < 0 ? 0 : selectedIndex + 1, x + 143, y + 151, 0, 1);
			drawNumberLarge(g, itemIcons.max, x + 143, y + 151, 0, 2);
		} else {
			leftList.draw(g, x + 160, y + 22, selectedIndex);
			drawNumberLarge(g, selectedIndex < 0 ? 0 : selectedIndex + 1, x + 143, y + 151, 0, 1);
			drawNumberLarge(g, leftList.max, x + 143, y + 151, 0, 2);
		}

		drawSkillList(g, x + 11, y + 21, 145, 144);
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
				if (selectedIndex > -1 && selectedTab > -1 && selectedIndex < idTable[selectedTab].length) {
					showMaterialsNeeded(idTable[selectedTab][selectedIndex] / 1000, idTable[selectedTab][selectedIndex] % 1000, dialogX + 10, dialogY + 5, dialogWidth - 20, 144);
				}
			}

			drawTwoButtonDialog(g, dialogX, dialogY, dialogWidth, 154, 21, 22, confirmFlag);
			updateAndDraw(g);
		} else {
			if (redrawPending) {
				redrawPending = false;
				if (selectedIndex > -1 && selectedTab > -1 && selectedIndex < idTable[selectedTab].length) {
					showRecipeTooltip(idTable[selectedTab][selectedIndex] / 1000, idTable[selectedTab][selectedIndex] % 1000, textX, textY, 143, 43);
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
	 * Sets cancelable, so render takes the drawMainScreen path, and loads page frameCounter from
	 * iconGrid; frameCounter must be a valid row index there.
	 */
	private static void openMainView() {
		canConfirm = true;
		cancelable = true;
		redrawPending = true;
		busy = false;
		selectedTab = -1;
		loadPageData(frameCounter);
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
	 * Sets showDetails, so render uses drawScreen unless cancelable is also set, and clears
	 * activeMode so no dialog is drawn on top; pressed keys are cleared before the view starts
	 * reading input.
	 */
	private static void openSubView() {
		canConfirm = true;
		showDetails = true;
		busy = false;
		redrawPending = true;
		showDetails = true;
		activeMode = 0;
		placeSprite(leftList, 1, 76, 1, Player2.level / 7);
		GameCanvas.clearKeys();
	}

	/**
	 * cancelable wins over showDetails; when neither is set nothing is drawn.
	 */
	public static void render(Graphics g) {
		if (cancelable) {
			drawMainScreen(g);
		} else if (showDetails) {
			drawScreen(g);
		}

	}

	/**
	 * costs points to the iconGrid row itself (array assignment does not copy), and focusedItem 0
	 * makes the detail screen open on the drawGrid2 page.
	 */
	private static void loadPageData(int id) {
		clearPageData();
		costs = iconGrid[id];
		lineSpacing = (short)costs.length;
		focusedItem = 0;
	}

	private static void clearPageData() {
		costs = null;
	}

	private static void drawMainScreen(Graphics g) {
		drawPanelFrame(g, panelX, panelY, 176, 204);
		drawDetailScreen(g);
		drawHeaderPanel(g, 46);
		// Input is handled after the frame is drawn, once per render call.
		handleMainInput();
	}

	/**
	 * focusedItem 1 draws the drawGrid page, with an item tooltip for anchor. Any other value
	 * draws drawGrid2 and highlights a slot while busy. The page counter shows 1/2 or 2/2. The
	 * side arrows move apart by arrowOffset only while busy is false.
	 */
	private static void drawDetailScreen(Graphics g) {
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
			if (GameCanvas.counterN % 3 == 0) {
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
		if (focusedItem == 1) {
			drawItemIcons(g, 41, x + 88, y + 3, 0, 17);
			drawGrid(g, x + 18, y + 20);
			// selectedIndex / 7 is the grid row of the selection; index 15 gives row 2.
			leftList.draw(g, x + 156, y + 19, selectedIndex / 7);
			drawNumberLarge(g, selectedIndex < 0 ? 0 : selectedIndex + 1, x + 149, y + 5, 0, 1);
			drawNumberLarge(g, Player2.level, x + 149, y + 5, 0, 2);
			drawHover(g, x + 18, y + 20);
			if (busy && anchor != -1 && GameCanvas.gameState.getItemAt(anchor) != null && redrawPending) {
				redrawPending = false;
				showItemTooltip(GameCanvas.gameState.getItemAt(anchor), tx, ty, 143, 43);
			}
		} else {
			drawItemIcons(g, 40, x + 88, y + 3, 0, 17);
			drawGrid2(g, x + 18, y + 20);
			leftList.draw(g, x + 156, y + 19, selectedIndex / 7);
			drawNumberLarge(g, selectedIndex < 0 ? 0 : selectedIndex + 1, x + 149, y + 5, 0, 1);
			drawNumberLarge(g, Player2.level, x + 149, y + 5, 0, 2);
			drawHover(g, x + 18, y + 20);
			if (busy) {
				highlightSlot(tx, ty, 143, 43);
			}
		}

		drawNumberLarge(g, focusedItem == 1 ? 2 : 1, x + 20, y + 5, 0, 1);
		drawNumberLarge(g, 2, x + 20, y + 5, 0, 2);
		updateAndDraw(g);
		// The hint text is built once when busy is false, and it needs redrawPending to be set
		// again to come back.
		if (!busy && redrawPending) {
			redrawPending = false;
			new String();
			showLabeledPanel((String)null, "«Cff0000 trái và phím phải để chọn` d `cff0000 chuyển sang mua hoặc bán chức năng d`.", tx + 2, ty + 2, 143, 43, 0, false);
		}

		int infoY = y + 102 + 2;
		drawDefaultPanel(g, x + 7, infoY, 162, 17);
		fillBox(g, x + 110, infoY + 5, 52, 9, 4805747, 4805747);
		drawNumberLarge(g, GameCanvas.gameState.maxHp, x + 159, infoY + 6, 0, 1);
		drawGoldIcon(g, x + 84, infoY + 5);
		drawIndexedIconBar(g);
		// Modes 9 and 10 use the same dialog and differ only in the count they pass.
		if (activeMode == 9) {
			drawEnhanceDialog(g, 9, mapCount);
		} else if (activeMode == 10) {
			drawEnhanceDialog(g, 10, itemCount2);
		}

	}

	/**
	 * gridX and gridY hold the point one pixel above and left of the first cell. The cells are 18
	 * pixels with a 19-pixel pitch, so 7 columns and 4 rows fit the 132x75 clip, and the icons are
	 * drawn 1 pixel in so they sit inside the frames.
	 */
	private static void drawGrid2(Graphics g, int x, int y) {
		gridX = x - 1;
		gridY = y - 1;
		Sprite2.setClip(g, x, y, 132, 75);

		for (int row = 0; row < 4; ++row) {
			for (int col = 0; col < 7; ++col) {
				drawFlatBox(g, x + 19 * col, y + 19 * row, 18, 18);
			}
		}

		drawGridItems(g, x + 1, y + 1);
	}

	private static void drawGridItems(Graphics g, int x, int y) {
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
			// Slots past the end of costs are left empty, and idx still goes up, so the slots keep
			// their grid positions.
			if (idx < costs.length && idx > -1) {
				short entry = costs[idx];
				int cellX = x + slot % 7 * 19;
				int cellY = y + slot / 7 * 19;
				int iid = entry / 1000;
				int itemType = entry % 1000;
				GameCanvas.drawBuffIcon(g, ItemData.getCode(iid, itemType), cellX, cellY, iid);
			}

			++idx;
		}

	}

}
