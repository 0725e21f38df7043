/*
 * Runs the in-game pause menu: a strip of six tabs whose key handling lives in updateMenuInput,
 * plus small helpers that draw icons from frames of actors held by Game. While busy is false, left
 * and right cycle menuTab through 0..5 and down enters the tab. Once busy, each tab runs its own
 * state machine keyed by activeMode, and its yes/no dialogs flip confirmFlag. The item tab's flows
 * for grid moves, swaps, actions, selling, discarding, equipping and inlaying live in
 * updateListInput. These flows share selectedIndex, chosenIndex, hoverTab and cursorIndex between
 * calls, so each exit path resets those fields itself.
 */
import javax.microedition.lcdui.Graphics;

public final class GameState
{
	public static byte stateCode = -1;
	/**
	 * Subtraction binds tighter than the shift, so this centres a 176-wide panel: a 240-wide
	 * screen gives (240 - 176) >> 1 = 32.
	 */
	public static final int panelX = GameCanvas.screenWidth - 176 >> 1;
	public static final int panelY = GameCanvas.screenHeight - 204 >> 1;
	/**
	 * Both scroll bars are re-laid through placeSprite whenever the tab strip has focus, using
	 * sizes that depend on the tab.
	 */
	private static ScrollBar mainScroll = new ScrollBar();
	private static ScrollBar subScroll = new ScrollBar();
	private static int pageIndex = 0;
	private static boolean redrawPending = false;
	private static boolean confirmPending = false;
	private static boolean confirmPending2 = false;
	private static boolean confirmFlag = false;
	private static int[] pendingStats = new int[3];
	private static int[] pendingSkills = new int[15];
	public static int scrollOffset = 0;
	private static int menuTab = 0;
	/**
	 * -1 means no row or cell is selected. In the item grid it is a slot index with 7 slots per
	 * row, so slot 15 is row 2, column 1.
	 */
	private static int selectedIndex = -1;
	/**
	 * In the item tab, -2 focuses the five-slot equipment strip and -1 focuses the bag grid. Left
	 * and right cycle it through -1..3 when no cell is selected.
	 */
	private static int selectedTab = -1;
	private static int cursorIndex = -1;
	/**
	 * Equipment slot under the cursor; left and right wrap it within 0..4.
	 */
	private static int equipSlot = -1;
	/**
	 * false means arrows move between tabs; true means input goes to the current tab's handler.
	 */
	private static boolean busy = false;
	/**
	 * Sub-state of the current tab. 0 is plain navigation, and the other codes are dialogs or
	 * pickers handled below, such as 1 for an item picked up for a swap, 15 for the action list
	 * and 9 for choosing a sell quantity.
	 */
	public static int activeMode = 0;
	/**
	 * confirmed and chosenIndex record an item picked up for swapping; chosenIndex is the bag slot
	 * it came from.
	 */
	public static boolean confirmed = false;
	public static int chosenIndex = -1;
	/**
	 * Bag slot that the action-list operations (equip, use, sell, discard, dismantle) act on. It
	 * is copied from selectedIndex when the list opens.
	 */
	public static int hoverTab = -1;
	public static final String[] menuLabels;
	public static int tickCount;
	private static int animFrame;
	/**
	 * Set when the last grid move wrapped around an edge; drawPanelBorder then draws the animated
	 * corner sprites instead of the plain corners.
	 */
	private static boolean cursorSettled;
	/**
	 * Number of entries in the open action list; the mode-15 cursor wraps over 0..itemCount-1.
	 */
	public static int itemCount;
	// Each row holds an action entry; column 1 is the mode it switches to.
	public static byte[][] actionTable;
	public static byte[][][] actionGroups;
	public static byte actionGroupIndex;
	private static String[] optionLabels;
	public static final String[] tabTitles;
	public static String captionText;
	public static byte listMode;
	/**
	 * Sell quantity in mode 9, kept within 1..the item's hp, which serves as its stack count.
	 */
	public static int mapCount;
	public static int lastChoice;
	/**
	 * When true, confirm on a bag item opens action list 7 with a quantity of 1, and key 1 no
	 * longer picks items up.
	 */
	public static boolean cancelable;
	public static boolean isReadOnly;
	public static int rowCount;
	public static short[][] cellValues;
	public static int originX;
	public static int originY;
	public static int columnCount;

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
			Game.shopActor.setState(10, false);
			Game.shopActor.drawAnimation(g, x, y, false, false, Game.shopActor.frameValue, 0);
			Game.shopActor.drawAnimation(g, x + clientW, y, true, false, Game.shopActor.frameValue, 0);
			Game.shopActor.drawAnimation(g, x, y + clientH, false, true, Game.shopActor.frameValue, 0);
			Game.shopActor.drawAnimation(g, x + clientW, y + clientH, true, true, Game.shopActor.frameValue, 0);
			Game.shopActor.advanceFrame();
			return;
		}
		drawFrameCorners(g, x, y, clientW, clientH);
	}

	/**
	 * Advances the boss actor's state-9 animation on every call, so the icon animates across
	 * frames.
	 */
	private static void drawIconAt(Graphics g, int x, int y, boolean flipX)
	{
		Game.bossActor.setState(9, false);
		Game.bossActor.drawAnimation(g, x, y, flipX, false, Game.bossActor.frameValue, 0);
		Game.bossActor.advanceFrame();
	}

	/**
	 * Unlike drawIconAt, these item helpers use peekFrame with fixed frame numbers and never
	 * advance the animation. Here frame 1 is the collapsed arrow and frame 0 the open one.
	 */
	private static void drawArrowIcon(Graphics g, int x, int y, boolean collapsed)
	{
		Game.itemActor.setState(0, false);
		if (collapsed)
		{
			Game.itemActor.drawAnimation(g, x, y, false, false, Game.itemActor.peekFrame(1), 0);
			return;
		}
		Game.itemActor.drawAnimation(g, x, y, false, false, Game.itemActor.peekFrame(0), 0);
	}

	/**
	 * Frame 13 or 14 of state 0 is chosen by upArrow. The mirror flags orient it, so one image
	 * serves all four directions.
	 */
	private static void drawDirectionalIcon(Graphics g, int x, int y, boolean mirrorX, boolean mirrorY, boolean upArrow)
	{
		Game.itemActor.setState(0, false);
		if (upArrow)
		{
			Game.itemActor.drawAnimation(g, x, y, mirrorX, mirrorY, Game.itemActor.peekFrame(13), 0);
			return;
		}
		Game.itemActor.drawAnimation(g, x, y, mirrorX, mirrorY, Game.itemActor.peekFrame(14), 0);
	}

	/**
	 * The state-0 background frame 7 is drawn first, then frame digit of state 1 on top at the
	 * same point. Reversing the order would hide the digit. digit is used directly as a frame
	 * index.
	 */
	private static void drawNumberedIcon(Graphics g, int x, int y, int digit)
	{
		Game.itemActor.setState(0, false);
		Game.itemActor.drawAnimation(g, x, y, false, false, Game.itemActor.peekFrame(7), 0);
		Game.itemActor.setState(1, false);
		Game.itemActor.drawAnimation(g, x, y, false, false, Game.itemActor.peekFrame(digit), 0);
	}

	private static void drawIcon8(Graphics g, int x, int y)
	{
		Game.itemActor.setState(0, false);
		Game.itemActor.drawAnimation(g, x, y, false, false, Game.itemActor.peekFrame(8), 0);
	}

	/**
	 * A state of 0 selects frame 11; any other value selects frame 12.
	 */
	public static void drawToggleIcon(Graphics g, int x, int y, int state)
	{
		Game.itemActor.setState(0, false);
		Game.itemActor.drawAnimation(g, x, y, false, false, Game.itemActor.peekFrame(state == 0 ? 11 : 12), 0);
	}

	private static void drawIcon10(Graphics g, int x, int y)
	{
		Game.itemActor.setState(0, false);
		Game.itemActor.drawAnimation(g, x, y, false, false, Game.itemActor.peekFrame(10), 0);
	}

	/**
	 * The frame is offset by one, so index 0 draws frame 1 of state 6.
	 */
	private static void drawIndexedIcon(Graphics g, int x, int y, int index)
	{
		Game.itemActor.setState(6, false);
		Game.itemActor.drawAnimation(g, x, y, false, false, Game.itemActor.peekFrame(index + 1), 0);
	}

	public static void drawIconAtIndex(Graphics g, int x, int y, int index)
	{
		Game.itemActor.setState(2, false);
		Game.itemActor.drawAnimation(g, x, y, false, false, Game.itemActor.peekFrame(index), 0);
	}

	public static void drawFrameIcon(Graphics g, int x, int y)
	{
		Game.itemActor.setState(3, false);
		Game.itemActor.drawAnimation(g, x, y, false, false, Game.itemActor.peekFrame(0), 0);
	}

	/**
	 * Forwards to ScrollBar.setup; the meaning of each argument is set there.
	 */
	private static void placeSprite(ScrollBar sprite, int x, int y, int width, int focus)
	{
		sprite.setup(x, y, width, focus);
	}

	// Key masks: 4112 left, 8256 right, 16388 up, 33024 down, 131072/65568 confirm, 262144 back.
	public static void updateMenuInput()
	{
		// The layout block after the key checks runs on every call while the tab strip has focus,
		// not only when the tab changes. On tab 1, for example, equipSlot and selectedTab are
		// reset each tick until the player enters the tab.
		if (!busy)
		{
			if (Game.wasKeyPressed(4112))
			{
				selectedIndex = -1;
				// Wraps from tab 0 to tab 5; the right branch wraps from 5 back to 0.
				menuTab--;
				if (menuTab < 0)
				{
					menuTab = 5;
				}
			}
			else if (Game.wasKeyPressed(8256))
			{
				selectedIndex = -1;
				menuTab++;
				if (menuTab > 5)
				{
					menuTab = 0;
				}
			}
			else if (Game.wasKeyPressed(33024))
			{
				// Tab 3 can only be entered when the bag holds at least one item; otherwise focus
				// stays on the tab strip.
				if (menuTab != 3 || Game.player.bagSize > 0)
				{
					busy = true;
					selectedIndex = 0;
				}
			}
			else if (Game.wasKeyPressed(262144) || Game.wasKeyPressed(1))
			{
				// Back or key 1 closes the menu and resets to tab 0, so it reopens on the first
				// tab.
				Game.menuOpen = false;
				menuTab = 0;
				System.gc();
			}
			if (menuTab == 1)
			{
				redrawPending = true;
				equipSlot = 0;
				selectedIndex = -1;
				selectedTab = -2;
				// Focus starts on the equipment strip (-2). The main bar gets one step per grid
				// row, so slotCount 35 gives 5 rows of 7.
				placeSprite(mainScroll, 1, 76, 1, ItemRules.slotCount / 7);
				placeSprite(subScroll, 1, 76, 1, 9);
				return;
			}
			if (menuTab == 2)
			{
				redrawPending = false;
				selectedTab = 0;
				selectedIndex = -1;
				placeSprite(mainScroll, 1, 42, 1, 1);
				return;
			}
			if (menuTab == 3)
			{
				redrawPending = true;
				placeSprite(mainScroll, 1, 72, 4, 10);
				return;
			}
			if (menuTab == 4)
			{
				selectedTab = 0;
				selectedIndex = -1;
				// Rebuilds the option lists before their lengths size the two scroll bars, so the
				// bars match the current contents.
				refreshOptions();
				placeSprite(mainScroll, 1, 121, 6, optionLists[0].length);
				placeSprite(subScroll, 1, 121, 6, optionLists[1].length);
				return;
			}
		}
		else
		{
			switch (menuTab)
			{
				case 0:
					// Tab 0 edits three rows of pending values with left and right. If
					// confirmPending2 is set, back or moving up past row 0 opens dialog 16 with
					// "yes" preselected. Otherwise back calls returnPendingPoints and leaves the
					// tab.
					if (activeMode == 0)
					{
						if (!Game.wasKeyPressed(131072) && !Game.wasKeyPressed(65568))
						{
							if (Game.wasKeyPressed(262144))
							{
								if (confirmPending2)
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
							if (Game.wasKeyPressed(4112))
							{
								adjustPending(false);
								return;
							}
							if (Game.wasKeyPressed(8256))
							{
								adjustPending(true);
								return;
							}
							if (Game.wasKeyPressed(16388))
							{
								selectedIndex--;
								if (selectedIndex < 0)
								{
									if (confirmPending2)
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
							if (Game.wasKeyPressed(33024))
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
						if (confirmPending2)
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
					if (!Game.wasKeyPressed(131072) && !Game.wasKeyPressed(65568))
					{
						if (Game.wasKeyPressed(262144))
						{
							activeMode = 0;
							return;
						}
						if (!Game.wasKeyPressed(4112) && !Game.wasKeyPressed(8256))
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
					handleMainKeys();
					return;
				case 3:
					// Tab 3 is a plain bag list. For example, with bagSize 3 and row 2 selected,
					// down moves to 3, which is clamped back to 2, and no redraw is requested.
					// Moving up past row 0 leaves the tab, and setScroll is still called, with -1.
					if (activeMode == 0)
					{
						if (!Game.wasKeyPressed(131072) && !Game.wasKeyPressed(65568))
						{
							if (Game.wasKeyPressed(262144))
							{
								pageIndex = 0;
								selectedIndex = -1;
								busy = false;
								hide();
								return;
							}
							if (Game.wasKeyPressed(33024))
							{
								selectedIndex++;
								if (selectedIndex > Game.player.bagSize - 1)
								{
									selectedIndex = Game.player.bagSize - 1;
								}
								else
								{
									redrawPending = true;
								}
								ensureVisible(selectedIndex);
								return;
							}
							if (Game.wasKeyPressed(16388))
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
								setScroll(selectedIndex);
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
					handleSubmenuKeys();
					return;
				case 5:
					// Tab 5 has four rows. Down wraps from 3 to 0, but up from 0 leaves the tab.
					// Confirm on row 1 opens save dialog 13 with yes preselected, row 2 opens
					// level control 8, and row 3 opens dialog 14 with no preselected.
					if (activeMode == 0)
					{
						if (!Game.wasKeyPressed(131072) && !Game.wasKeyPressed(65568))
						{
							if (Game.wasKeyPressed(262144))
							{
								selectedIndex = -1;
								busy = false;
								return;
							}
							if (Game.wasKeyPressed(33024))
							{
								selectedIndex++;
								if (selectedIndex > 3)
								{
									selectedIndex = 0;
									return;
								}
								break;
							}
							if (Game.wasKeyPressed(16388))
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
							Game.prepareLoader("Loader_hytx");
							cursorIndex = 0;
							activeMode = 13;
							confirmFlag = true;
							return;
						}
						if (selectedIndex == 0)
						{
							ShopScreen.openShopItem();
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
					// Mode 8 keeps Game.cursorLevel in 0..8 and reapplies it through
					// setMusicTrack. A right press also turns music on, and a left press at 0
					// still reapplies the level.
					if (activeMode == 8)
					{
						if (!Game.wasKeyPressed(131072) && !Game.wasKeyPressed(65568))
						{
							if (Game.wasKeyPressed(4112))
							{
								Game.cursorLevel--;
								if (Game.cursorLevel < 0)
								{
									Game.cursorLevel = 0;
								}
								Game.setMusicTrack(Game.focusIndex);
							}
							else if (Game.wasKeyPressed(8256))
							{
								Game.isMusicOn = true;
								if (Game.cursorLevel < 8)
								{
									Game.cursorLevel++;
									Game.setMusicTrack(Game.focusIndex);
								}
							}
						}
					}
					else if (activeMode == 12)
					{
						if (Game.wasKeyPressed(131072) || Game.wasKeyPressed(65568))
						{
							activeMode = 13;
							if (cursorIndex == 0)
							{
								Game.saveRecordStore("SanguoI_1_hytx");
							}
							else
							{
								Game.saveRecordStore("SanguoI_2_hytx");
							}
							activeMode = 0;
							cursorIndex = 0;
							Game.setMenuItems(Game.labels[16], 1, 0);
						}
						else if (!Game.wasKeyPressed(262144))
						{
							if (Game.wasKeyPressed(33024))
							{
								cursorIndex = 1 - cursorIndex;
							}
							else if (Game.wasKeyPressed(16388))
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
						if (Game.wasKeyPressed(131072) || Game.wasKeyPressed(65568))
						{
							if (confirmFlag)
							{
								Game.saveRecordStore(Game.currentSaveFile);
								Game.saveRecordStore("SMS_HYTX");
								activeMode = 0;
								cursorIndex = 0;
								Game.setMenuItems(Game.labels[16], 1, 0);
							}
							activeMode = 0;
							cursorIndex = 0;
						}
					}
					else if (activeMode == 14 && (Game.wasKeyPressed(131072) || Game.wasKeyPressed(65568)))
					{
						if (confirmFlag)
						{
							selectedIndex = -1;
							Game.menuOpen = false;
							menuTab = 0;
							Game.menuState = 0;
							busy = false;
							Game.busy = true;
							Game.showResultDialog(false);
						}
						activeMode = 0;
						cursorIndex = 0;
					}
					// This runs after the handling of every non-zero mode. Left or right flips
					// confirmFlag, including in mode 8, and back returns to mode 0 with the cursor
					// reset.
					if (!Game.wasKeyPressed(4112) && !Game.wasKeyPressed(8256))
					{
						if (Game.wasKeyPressed(262144))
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
				if (Game.wasKeyPressed(33024))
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
				else if (Game.wasKeyPressed(16388))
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
				else if (Game.wasKeyPressed(4112))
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
				else if (Game.wasKeyPressed(8256))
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
				if (Game.wasKeyPressed(131072) || Game.wasKeyPressed(65568))
				{
					assignSlot(2);
					activeMode = 0;
					confirmPending = false;
					confirmed = false;
					chosenIndex = -1;
					return;
				}
				if (Game.wasKeyPressed(262144))
				{
					activeMode = 0;
					confirmPending = false;
					confirmed = false;
					chosenIndex = -1;
					return;
				}
			}
			else if (activeMode == 15)
			{
				// Action list: the cursor wraps. Confirm replaces activeMode with column 1 of the
				// chosen row. The checks below then act on that new mode within the same call, so
				// an entry whose column 1 is 5 equips at once.
				if (Game.wasKeyPressed(33024))
				{
					cursorIndex++;
					if (cursorIndex > itemCount - 1)
					{
						cursorIndex = 0;
					}
				}
				else if (Game.wasKeyPressed(16388))
				{
					cursorIndex--;
					if (cursorIndex < 0)
					{
						cursorIndex = itemCount - 1;
					}
				}
				if (!Game.wasKeyPressed(131072) && !Game.wasKeyPressed(65568))
				{
					if (Game.wasKeyPressed(262144))
					{
						activeMode = 0;
						itemCount = 0;
						confirmed = false;
						chosenIndex = -1;
					}
				}
				else
				{
					activeMode = actionTable[cursorIndex][1];
					itemCount = 0;
				}
				if (activeMode == 5)
				{
					// Equipping needs a player level of at least the item's posX. The item's range
					// picks the slot: 1 to 0, 2 to 1, 3 to 2, 4 to 3 and 5 to 4. The item that was
					// equipped goes back into the vacated bag slot, so nothing is lost.
					if (Game.player.level >= Game.player.getItem(hoverTab).posX)
					{
						if (Game.player.getItem(hoverTab).range == 1)
						{
							Item temp = Game.player.getEquipped(0);
							Game.player.equip(hoverTab, 0);
							Game.player.putItem(temp, hoverTab);
						}
						else if (Game.player.getItem(hoverTab).range == 2)
						{
							Item temp = Game.player.getEquipped(1);
							Game.player.equip(hoverTab, 1);
							Game.player.putItem(temp, hoverTab);
						}
						else if (Game.player.getItem(hoverTab).range == 4)
						{
							Item temp = Game.player.getEquipped(3);
							Game.player.equip(hoverTab, 3);
							Game.player.putItem(temp, hoverTab);
						}
						else if (Game.player.getItem(hoverTab).range == 3)
						{
							Item temp = Game.player.getEquipped(2);
							Game.player.equip(hoverTab, 2);
							Game.player.putItem(temp, hoverTab);
						}
						else if (Game.player.getItem(hoverTab).range == 5)
						{
							Item temp = Game.player.getEquipped(4);
							Game.player.equip(hoverTab, 4);
							Game.player.putItem(temp, hoverTab);
						}
						Game.frameB = 0;
						Game.setScreen(24);
						hide();
						redrawPending = true;
					}
					else
					{
						Game.showMenuTitleColor(Game.labels[1], 1);
					}
					confirmed = false;
					chosenIndex = -1;
					activeMode = 0;
					return;
				}
				if (activeMode == 21)
				{
					// Mode 21 calls findQuest on equipSlot and switches to screen 24 on success;
					// otherwise it shows labels[11].
					if (Game.player.findQuest(equipSlot))
					{
						Game.frameB = 0;
						Game.setScreen(24);
					}
					else
					{
						Game.showMenuTitleColor(Game.labels[11], 1);
					}
					confirmed = false;
					chosenIndex = -1;
					activeMode = 0;
					return;
				}
				// Modes 3 and 2 only open here and take keys on later calls. Mode 7 resets the
				// picker cursor, and mode 9 stores the unit sell price in lastChoice before
				// waiting for a quantity.
				if (activeMode == 3)
				{
					return;
				}
				if (activeMode == 11)
				{
					Game.player.useItem(hoverTab);
					confirmed = false;
					chosenIndex = -1;
					activeMode = 0;
					return;
				}
				if (activeMode == 7)
				{
					confirmPending = true;
					cursorIndex = 0;
					return;
				}
				if (activeMode == 2)
				{
					return;
				}
				if (activeMode == 9)
				{
					lastChoice = ItemRules.sellPrice(Game.player.getItem(hoverTab));
					return;
				}
				// Reached after back was pressed in the action list, which already set mode 0;
				// this clears what is left of the open list.
				if (activeMode == 0)
				{
					itemCount = 0;
					confirmed = false;
					chosenIndex = -1;
					return;
				}
				if (activeMode == 29)
				{
					Game.showMenuTitleColor(Game.labels[32], 2);
					return;
				}
			}
			else if (activeMode == 9)
			{
				// Left and right cycle the sell quantity through 1..the stack size, wrapping at
				// both ends.
				if (Game.wasKeyPressed(4112))
				{
					mapCount--;
					if (mapCount < 1)
					{
						mapCount = Game.player.getItem(hoverTab).hp;
						return;
					}
				}
				else if (Game.wasKeyPressed(8256))
				{
					mapCount++;
					if (mapCount > Game.player.getItem(hoverTab).hp)
					{
						mapCount = 1;
						return;
					}
				}
				else
				{
					if (Game.wasKeyPressed(131072) || Game.wasKeyPressed(65568))
					{
						int sellPrice = ItemRules.sellPrice(Game.player.getItem(hoverTab));
						int remaining = Game.player.getItem(hoverTab).hp - mapCount;
						// A price of zero or less still pays 1 per unit. For example, price 15, a
						// stack of 4 and a quantity of 3 add 45 money and leave 1 in the stack;
						// selling all 4 leaves 0, and the item is removed.
						int unitPrice = sellPrice <= 0 ? 1 : sellPrice;
						int total = unitPrice * mapCount;
						Game.player.addMoney(total);
						Game.player.getItem(hoverTab).setHp(remaining);
						if (remaining < 1)
						{
							Game.player.removeItem(hoverTab);
						}
						Game.showMenuTitleColor("Giao d\u1ecbch th\u00e0nh c\u00f4ng", 2);
						confirmed = false;
						chosenIndex = -1;
						activeMode = 0;
						hide();
						redrawPending = true;
						return;
					}
					if (Game.wasKeyPressed(262144))
					{
						confirmed = false;
						chosenIndex = -1;
						activeMode = 0;
						return;
					}
				}
			}
			else if (activeMode == 2)
			{
				if (Game.wasKeyPressed(262144))
				{
					activeMode = 0;
					confirmed = false;
					chosenIndex = -1;
					hide();
					redrawPending = true;
					return;
				}
			}
			else if (activeMode == 19)
			{
				// Mode 19 dismantles the hoverTab item only when the answer is yes. Both confirm
				// and back clear confirmPending2.
				if (Game.wasKeyPressed(131072) || Game.wasKeyPressed(65568))
				{
					if (confirmFlag)
					{
						showDismantleResult(hoverTab);
					}
					confirmPending2 = false;
					confirmed = false;
					chosenIndex = -1;
					activeMode = 0;
					return;
				}
				if (Game.wasKeyPressed(262144))
				{
					confirmPending2 = false;
					confirmed = false;
					chosenIndex = -1;
					activeMode = 0;
					return;
				}
				if (Game.wasKeyPressed(4112) || Game.wasKeyPressed(8256))
				{
					confirmFlag = !confirmFlag;
					return;
				}
			}
			else if (activeMode == 28)
			{
				if (Game.wasKeyPressed(131072) || Game.wasKeyPressed(65568))
				{
					if (confirmFlag)
					{
						Game.setMenuItems("Mosaic th\u00e0nh c\u00f4ng", 1, 0);
						// The gem at chosenIndex is read and inlaid into the target at
						// selectedIndex before it is removed from the bag. Answering no, or
						// pressing back, returns to mode 29 so another target can be picked.
						ItemRules.inlay(Game.player.getItem(chosenIndex).cooldown, Game.player.getItem(selectedIndex));
						Game.player.removeItem(chosenIndex);
						confirmPending2 = false;
						confirmed = false;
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
				if (Game.wasKeyPressed(262144))
				{
					activeMode = 29;
					hide();
					redrawPending = true;
					return;
				}
				if (Game.wasKeyPressed(4112) || Game.wasKeyPressed(8256))
				{
					confirmFlag = !confirmFlag;
					return;
				}
			}
			else if (activeMode == 3)
			{
				// Mode 3 discards the hoverTab item on yes; on no it just returns to mode 0.
				if (Game.wasKeyPressed(131072) || Game.wasKeyPressed(65568))
				{
					if (confirmFlag)
					{
						Game.player.removeItem(hoverTab);
						confirmed = false;
						chosenIndex = -1;
						activeMode = 0;
						Game.showMenuTitleColor("Ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng", 2);
					}
					else
					{
						activeMode = 0;
					}
					hide();
					redrawPending = true;
					return;
				}
				if (Game.wasKeyPressed(262144))
				{
					activeMode = 0;
					hide();
					redrawPending = true;
					return;
				}
				if (Game.wasKeyPressed(4112) || Game.wasKeyPressed(8256))
				{
					confirmFlag = !confirmFlag;
				}
			}
		}
		else if (!Game.wasKeyPressed(131072) && !Game.wasKeyPressed(65568))
		{
			// Key 1 is a pick-up shortcut when cancelable is false. In modes 1 and 29 it puts the
			// picked item back and returns the cursor to it; otherwise it picks up the item under
			// the cursor and enters mode 1.
			if (!cancelable && Game.wasKeyPressed(1))
			{
				if (activeMode == 1)
				{
					confirmed = false;
					selectedIndex = chosenIndex;
					chosenIndex = -1;
					activeMode = 0;
					return;
				}
				if (activeMode == 29)
				{
					confirmed = false;
					selectedIndex = chosenIndex;
					chosenIndex = -1;
					activeMode = 0;
					hide();
					redrawPending = true;
					return;
				}
				if (selectedIndex > -1 && Game.player.getItem(selectedIndex) != null)
				{
					confirmed = true;
					chosenIndex = selectedIndex;
					hoverTab = selectedIndex;
					activeMode = 1;
					return;
				}
			}
			else
			{
				if (Game.wasKeyPressed(262144))
				{
					// In mode 0, back leaves the tab. In modes 1 and 29 it cancels the pick and
					// moves the cursor back to the picked slot.
					if (activeMode != 1 && activeMode != 29)
					{
						selectedIndex = -1;
						busy = false;
						itemCount = 0;
						pageIndex = 0;
						hide();
						redrawPending = true;
						return;
					}
					confirmed = false;
					selectedIndex = chosenIndex;
					chosenIndex = -1;
					pageIndex = 0;
					activeMode = 0;
					hide();
					redrawPending = true;
					return;
				}
				if (Game.wasKeyPressed(4112))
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
				if (Game.wasKeyPressed(8256))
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
				if (Game.wasKeyPressed(33024))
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
						if (selectedIndex / 7 == ItemRules.slotCount / 7 - 1)
						{
							selectedIndex -= ItemRules.slotCount - 7;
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
						ensureVisible(selectedIndex);
					}
					hide();
					redrawPending = true;
					return;
				}
				if (Game.wasKeyPressed(16388))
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
							if (confirmed)
							{
								selectedIndex += ItemRules.slotCount - 7;
							}
							else
							{
								selectedIndex = -1;
								if (cancelable || isReadOnly)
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
						setScroll(selectedIndex);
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
					Game.player.swapItems(chosenIndex, selectedIndex);
				}
				confirmed = false;
				chosenIndex = -1;
				activeMode = 0;
				return;
			}
			if (activeMode == 29)
			{
				// Inlay mode accepts only a target that canInlay approves. Any other target shows
				// labels[32] and stays in mode 29.
				if (Game.player.getItem(selectedIndex) != null && ItemRules.canInlay(Game.player.getItem(selectedIndex)))
				{
					activeMode = 28;
					confirmFlag = true;
					hide();
					redrawPending = true;
					return;
				}
				Game.showMenuTitleColor(Game.labels[32], 2);
				return;
			}
			if (activeMode != 1)
			{
				if (selectedTab == -1 && selectedIndex > -1 && Game.player.getItem(selectedIndex) != null)
				{
					chosenIndex = selectedIndex;
					hoverTab = selectedIndex;
					cursorIndex = 0;
					itemCount = 0;
					if (cancelable)
					{
						mapCount = 1;
						buildActionMenu(7);
					}
					else
					{
						// A bag item opens action list 7 when cancelable is set; otherwise the
						// list comes from selectRecipe. Both paths preset yes and set
						// confirmPending2 before entering the list.
						selectRecipe(Game.player.getItem(selectedIndex));
					}
					confirmFlag = true;
					confirmPending2 = true;
					activeMode = 15;
					return;
				}
				if (selectedTab == -2 && selectedIndex == -1 && Game.player.getEquipped(equipSlot) != null)
				{
					// Here selectedIndex is -1, so chosenIndex and hoverTab are -1 while the list
					// acts on the equipped slot.
					chosenIndex = selectedIndex;
					hoverTab = selectedIndex;
					cursorIndex = 0;
					itemCount = 0;
					buildActionMenu(16);
					activeMode = 15;
					return;
				}
			}
		}
	}
}
