/*
 * Runs a set of full-screen menu screens (play-as choice, user sign-up, gameroom, leaderboards,
 * stats, rating with comment, thank-you pages) on a single shared canvas. keyPressed only queues
 * key codes; a background thread in run drains the queue and calls handleKey, which turns the key
 * into direction/OK/back flags with setKeyState, acts on the current screen (often calling the
 * midlet for network work), then repaints or, once the screen becomes SCREEN_NONE, hands the
 * display back to the game. setScreen builds menuItems for a screen, and paint picks soft key
 * labels and layout and delegates to paintMenu. A non-null static errorMessage overrides every
 * screen when painting, and the next key only clears it. setMidlet must be called before
 * showNotify, since startGameThread reads midlet.animateProgress.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends com.solviza.canvas.GameCanvas implements Runnable {
/**
 * Reaching this screen in handleKey hands control back (to the gameroom, returnDisplayable or
 * startGame); keys are ignored while it is current.
 */
public static final byte SCREEN_NONE = -1;
	public static final byte SCREEN_PROCESSING = 0;
	public static final byte SCREEN_PLAY_AS = 1;
	public static final byte SCREEN_USER_INFO = 2;
	public static final byte SCREEN_GAMEROOM = 3;
	public static final byte SCREEN_LEADERBOARD = 4;
	public static final byte SCREEN_RATE = 5;
	public static final byte SCREEN_COMMENT = 6;
	public static final byte SCREEN_RATED = 7;
	public static final byte SCREEN_RECOMMEND = 8;
	public static final byte SCREEN_STATS = 9;
	public static final byte SCREEN_LEADERBOARDS = 10;
	public static final byte SCREEN_SELECT_LEADERBOARD = 11;
	public static final byte SCREEN_WELCOME_BACK = 12;
	
	public static String userName = null;
	public static String errorMessage = null;
	public static String phoneNumber = null;
	
	public static boolean isGuest = true;
	
	/**
	 * Starts at -99, which matches no screen constant, so paint draws only the background until
	 * setScreen is called.
	 */
	public static int currentScreen = -99;
	/**
	 * Written by showProcessing and read by restoreScreen, which then sets it to -999.
	 */
	private static int savedScreen = -99;
	public static int errorCode = -1;
	
	/**
	 * When true, reaching SCREEN_NONE reopens the gameroom menu instead of handing control back;
	 * Back on the gameroom clears it.
	 */
	public boolean returnToGameroom = false;
	
	boolean okPressed = false;
	boolean backPressed = false;
	boolean upPressed = false;
	boolean downPressed = false;
	boolean leftPressed = false;
	boolean rightPressed = false;
	
	boolean editingName = true;
	
	/**
	 * Set whenever the Play As menu is built; the first time handleKey reaches SCREEN_NONE with it
	 * set, it is cleared and midlet.startGame is called.
	 */
	boolean pendingHostReturn = false;
	
	String[] menuItems = null;
	int menuItemCount = 0;
	/**
	 * Index into menuItems; element 0 is the title, so selectable rows run from 1. On the
	 * scroll-only screens it holds the row kept mid-view instead.
	 */
	int selectedIndex = 1;
	/**
	 * Set to 11 - selectedIndex on the rate screen; -1 means none chosen, and the rated screen
	 * then leaves out the rating lines.
	 */
	int rating = -1;
	
	InputField nameField;
	InputField phoneField;
	InputField commentField;
	
	/**
	 * Vector of Hashtables read through rankKey, nameKey and scoreKey; loadLeaderboard may append
	 * the user's own entry as the last element.
	 */
	Vector leaderboardEntries = null;
	Hashtable userStats = null;
	
	public static GameMidlet midlet;

	{
		setFullScreenMode(true); // the gameroom paints its own soft key labels and gets the soft keys
	}

	/**
	 * Read once at construction; initializers run in textual order, so full-screen mode is already
	 * set. Later size changes are not picked up.
	 */
	final int screenWidth = getWidth();
	final int screenHeight = getHeight();
	
    public int selectedUserIndex = -1;

	public static Font font;
	
	public static int backgroundColor = 0x000000;
	public static int textColor = 0xffffff;
    public static int highlightColor = 0x0000ff;
	
	/** leaderboardMaxEntries and leaderboardNames must have the same length & cannot be null. */
	public static int[] leaderboardMaxEntries;
	/**
	 * Indexed like leaderboardNames: the leaderboard list uses selectedIndex - 1 as the index into
	 * this array, leaderboardMaxEntries and leaderboardIds.
	 */
	public static int[] leaderboardFlags;
	public static String[] leaderboardNames;
	public static int[] leaderboardIds;
	
	public static int scrollBorderColor = 0xffffff;
	public static int scrollThumbColor = 0xff0000;
	
	public static boolean multipleLeaderboards = false;
	
	public static boolean guestEnabled = true;
	
	public static boolean accountsEnabled = false;
	
	/**
	 * Keys for the entry Hashtables, used both when reading results and when building the user's
	 * own entry.
	 */
	protected static String nameKey = "name";
	protected static String rankKey = "rank";
	protected static String scoreKey = "score";
	
	protected static String fieldPrefix = "m7field_";

	/**
	 * run loops only while it is the current thread; setting this to null ends the loop after the
	 * queued keys are drained, and showNotify starts a new thread when it is null.
	 */
	public static Thread gameThread = null;
	
	/** Keys pressed and not yet handled, oldest first. */
	public static Vector pendingKeys = new Vector();
	
	/**
	 * Built during class initialization; the constructor calls initResources, so font is set
	 * before it is used to size the comment field.
	 */
	private static GameCanvas instance = new GameCanvas(); 
	
	/**
	 * Handles queued keys oldest first, then sleeps 200 ms, so a key can wait up to about that
	 * long before it is handled.
	 */
	public void run() {
		while (Thread.currentThread() == gameThread) {
			while (!pendingKeys.isEmpty()) {
				int key = ((Integer) pendingKeys.elementAt(0)).intValue();
				pendingKeys.removeElementAt(0);
				handleKey(key);
			}
			// sleep now.
			try {
				Thread.sleep(200L);
			} catch (Exception e) {
				System.out.println("GCCanvas Run Exception: "+e);
			}
		}
	}

	/**
	 * With animateProgress the thumb is one tenth of the track and the bar half the thumb's
	 * height: a 176-pixel screen gives a track of 166, a thumb of 16 and a bar of 8.
	 */
	public void startGameThread() {
		if (midlet.animateProgress) {
			thumbWidth = trackWidth / 10;
			scrollBarHeight = thumbWidth >> 1;
			touchEnabled = true;
		}
		
		gameThread = new Thread(this);
		gameThread.start();

		if (midlet.animateProgress) {
			new ProgressBarAnimator(this).start();
		}
	}
	
	public static boolean touchEnabled = false;
	
	/**
	 * maxChars counts how many 'W' characters fit across the screen; for a width of 176 and a W
	 * width of 11 it is 16, and the comment field is built with 16 * 16 - 1 = 255.
	 */
	private GameCanvas() {
		initResources();
		
		int maxChars = (screenWidth / font.charWidth('W'));
		phoneField = new InputField((byte) 1, 10);
		nameField = new InputField((byte) 2, 15);
		commentField = new InputField((byte) 3, 16 * maxChars - 1);
	}
	
	public static GameCanvas getInstance() {
		return instance;
	}

	public static void setTouchEnabled(boolean touchEnabled) {
		GameCanvas.touchEnabled = touchEnabled;
	}

	public static void initResources() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * Saves the current screen for restoreScreen, and uses serviceRepaints so the processing
	 * screen is drawn before this method returns.
	 */
	public static void showProcessing() {
		savedScreen = currentScreen;
		getInstance().setScreen(SCREEN_PROCESSING); 
		getInstance().repaint();
		getInstance().serviceRepaints();
	}
	
	/**
	 * Rebuilds the menu of the screen saved by showProcessing; the saved value then becomes -999,
	 * which matches no screen constant.
	 */
	public static void restoreScreen() {
		getInstance().setScreen(savedScreen);
		savedScreen = -999;
	}
	
	public int thumbX;
	
	public int thumbWidth;
	public int scrollBarHeight;
	
	public int scrollBarMargin;
	public int trackWidth;
	
	{
		// The bar is half the thumb height (5 >> 1 = 2), and the track starts at scrollBarMargin /
		// 2 in paint, so on a 176-pixel screen it spans x 5 to 171.
		thumbWidth = 5;
		scrollBarHeight = thumbWidth >> 1;
		scrollBarMargin = 10;

		thumbX = scrollBarMargin;

		trackWidth = screenWidth - scrollBarMargin;
    }
	
	/** Switches to the given screen and builds its menu items. */
	public void setScreen(int screen) {
		currentScreen = screen;
		
		if (screen == SCREEN_PLAY_AS) {
			pendingHostReturn = true;

			if (accountsEnabled) {
				// Title, the stored user name or "New User", and "Guest" only when guests are
				// enabled; selectedIndex is not reset here.
				menuItems = new String[guestEnabled ? 3 : 2];
				menuItems[0] = "Play As";
				if (userName != null && userName.length() != 0) {
					menuItems[1] = userName;
				} else {
					menuItems[1] = "New User";
				}
				if (guestEnabled) menuItems[2] = "Guest";
			} else {
				// in this case, user won't be prompted to create a new user
				// or enter their user name.
				menuItems = new String[2];
				menuItems[0] = "Play As";
				
				menuItems[1] = "Guest";

			}
		} else if (screen == SCREEN_GAMEROOM) {
			menuItems = new String[5];
			menuItems[0] = "gameroom";
			menuItems[1] = multipleLeaderboards
				? "Select Leaderboard" : "View Leaderboard";
			menuItems[2] = "Rate This Game";
			menuItems[3] = "Recommend Game";
			menuItems[4] = "My Stats";
			selectedIndex = 1;
		} else if (screen == SCREEN_RATE) {
			menuItems = new String[11];
			menuItems[0] = "Rate Game";
			menuItems[1] = "10 The Best";
			menuItems[2] = "9 Outstanding";
			menuItems[3] = "8 Excellent";
			menuItems[4] = "7 Great";
			menuItems[5] = "6 Good";
			menuItems[6] = "5 Average";
			menuItems[7] = "4 Disappointing";
			menuItems[8] = "3 Awful";
			menuItems[9] = "2 Garbage";
			menuItems[10] = "1 Root Canal";
			selectedIndex = 1;
		} else if (screen == SCREEN_COMMENT) {
			commentField.reset();
			menuItems = new String[3];
			menuItems[0] = "Rate Game";
			menuItems[1] = "Please enter your comments";
			menuItems[2] = "  Press * to Delete";
			
			// Half the rows that fit under the title: for a height of 208 and a font height of 14,
			// (208 - 14 - 10) / 16 = 11, shifted to 5, which equals visibleRows >> 1 in paintMenu,
			// so the view starts at the top.
			selectedIndex = ((screenHeight - font.getHeight() - 10) / (font.getHeight() + 2) >> 1);
		} else if (screen == SCREEN_LEADERBOARDS || screen == SCREEN_SELECT_LEADERBOARD) {
			// leaderboardNames must be non-null here; the names become rows 1 onward under the
			// title.
			menuItems = new String[leaderboardNames.length + 1];
			menuItems[0] = "Leaderboards";
			System.arraycopy(leaderboardNames, 0, menuItems, 1, leaderboardNames.length);
			selectedIndex = 1;
		} else if (screen == SCREEN_PROCESSING) {
			menuItems = new String[] {"Processing...", "Please Wait"};
		} else if (screen == SCREEN_USER_INFO) {
			nameField.reset();
			editingName = true;
			phoneField.reset();
			// Rows 2 and 4 are the name and phone lines; paint replaces them with the field text
			// plus a "_" cursor each time it draws.
			menuItems = new String[] {"Enter User Info:", "Name:", "_",
					"PCS Phone #:", "_", "", "Press * to Delete"};
		} else if (screen == SCREEN_LEADERBOARD) {
			if (leaderboardEntries != null && leaderboardEntries.size() > 0) {
				int itemCount = leaderboardEntries.size();
				// Two rows per entry plus the title and one spare, so the last element stays null;
				// paintMenu skips it but still reserves its row height.
				menuItems = new String[itemCount * 2 + 2];
				menuItems[0] = "Leaderboard";
				for (int i = 0; i < itemCount; i++) {
					Hashtable item = (Hashtable) leaderboardEntries.elementAt(i);
					Integer rank = (Integer)item.get(rankKey);
					String name = (String) item.get(nameKey);
					String score = String.valueOf(item.get(scoreKey));
					// The last entry is taken as the user's own when userStats is set, matching
					// loadLeaderboard, which appends that entry last.
					if (i == itemCount - 1 && userStats != null) {
						// show own rank at bottom of list
						menuItems[(i + 1) * 2 - 1] = "Best Rank: "+rank.toString();
						menuItems[(i + 1) * 2] = "Best Score: "+score.toString();
					} else {
						String text = rank.toString()+". "+name;
						if (font.stringWidth(text) > screenWidth) {
							// split the line at the first character that no longer fits
							for (int chars = 1; chars <= text.length(); chars++) {
								if (font.substringWidth(text, 0, chars) > screenWidth) {
									menuItems[(i + 1) * 2 - 1] = text.substring(0, chars - 1);
									menuItems[(i + 1) * 2] = text.substring(chars - 1,
											text.length()) + " " + score.toString();
									break;
								}
							}
						} else {
							menuItems[(i + 1) * 2 - 1] = rank.toString()+". "+name;
							menuItems[(i + 1) * 2] = score.toString();
						}
					}
				}
			} else {
				menuItems = new String[] {"No leaderboard", "found."};
			}
			// Same start row as the comment screen, so the list opens at its top.
			selectedIndex = ((screenHeight - font.getHeight() - 10) / (font.getHeight() + 2) >> 1);
		} else if (screen == SCREEN_STATS) {
			// Pairs each key in userStats with its label; userStats must be non-null here.
			String[][] statNames = new String[5][2];
			statNames[0][0] = "bestRank";
			statNames[0][1] = "Best Rank:";
			statNames[1][0] = "highScore";
			statNames[1][1] = "Best Score:";
			statNames[2][0] = "lowScore";
			statNames[2][1] = "Worst Score:";
			statNames[3][0] = "avgScore";
			statNames[3][1] = "Avg. Score:";
			statNames[4][0] = "gamesPlayed";
			statNames[4][1] = "Games Played:";
			menuItems = new String[statNames.length + 1];
			menuItems[0] = userName;
			for (int i = 0; i < statNames.length; i++) {
				String name = statNames[i][1];
				Object valObj = userStats.get(statNames[i][0]);
				String value;
				// A stat is either a Hashtable whose score sits under scoreKey or a String shown
				// as is.
				if (valObj instanceof Hashtable) {
					value = ((Hashtable)valObj).get(scoreKey).toString();
				} else {
					value = (String) valObj;
				}
				menuItems[i + 1] = name+" "+value;
			}
			selectedIndex = ((screenHeight - font.getHeight() - 10) / (font.getHeight() + 2) >> 1);
		} else if (screen == SCREEN_RATED) {
			if (rating >= 1) {
				menuItems = new String[5];
				menuItems[0] = "gameroom";
				menuItems[1] = "You have rated";
				menuItems[2] = "this game: "+rating;
				menuItems[3] = "Thank you for";
				menuItems[4] = " your feedback.";
			} else {
				menuItems = new String[3];
				menuItems[0] = "gameroom";
				menuItems[1] = "Thank you for";
				menuItems[2] = " your feedback.";
			}
		} else if (screen == SCREEN_RECOMMEND) {
			menuItems = new String[4];
			menuItems[0] = "Recommend Game";
			menuItems[1] = "Thank You";
			menuItems[2] = "For Recommending";
			menuItems[3] = "The Game";
		} else if (screen == SCREEN_WELCOME_BACK) {
			menuItems = new String[2];
			menuItems[0] = "Welcome Back";
			menuItems[1] = userName;
		}
		// For the comment screen paintMenu later adds the wrapped comment lines to this count.
		menuItemCount = menuItems.length;
	}
	
	/**
	 * Clears the screen, then picks soft key labels and layout per screen; an error message
	 * replaces every screen.
	 */
	public void paint(Graphics g) {
		clearBackground(g);
		g.setColor(textColor);
		g.setFont(font);
		
		final int center = screenWidth >> 1;

		final int leftMargin = 3;
		String leftSKLabel = "";
		String rightSKLabel = ""; 
		
		if (errorMessage != null) {
			paintError(g);
		} else if (currentScreen == SCREEN_PROCESSING) {
			leftSKLabel = "";
			rightSKLabel = "";
			// Passing true for doubleSpacing centres the rows vertically.
			paintMenu(g, true, false, center, Graphics.TOP | Graphics.HCENTER, leftSKLabel, rightSKLabel);
			if (midlet.animateProgress) {
				g.setColor(backgroundColor);
				// The bar sits just above the bottom text row, cleared first so a shrinking thumb
				// leaves no trace.
				int y = screenHeight - (font.getHeight() + 2) - scrollBarHeight;
	            g.fillRect(0, y, screenWidth, scrollBarHeight);
				g.setColor(scrollBorderColor);
				g.drawRect(scrollBarMargin >> 1, y, trackWidth, scrollBarHeight);
				g.setColor(scrollThumbColor);
				g.fillRect(thumbX, y + 1, thumbWidth, scrollBarHeight - 1);
				g.setColor(textColor);
			}
		} else if (currentScreen == SCREEN_PLAY_AS) {
		    leftSKLabel = "OK";
		    rightSKLabel = "Quit";
		    paintMenu(g, false, true, center, Graphics.TOP | Graphics.HCENTER, leftSKLabel, rightSKLabel);
		} else if (currentScreen == SCREEN_USER_INFO) {
			leftSKLabel = "Submit";
		    rightSKLabel = "Back";
		  
		    // The typed text is copied into the statics on each paint; the Submit key in handleKey
		    // sends these values, so they reflect the text as of the last paint.
		    userName = nameField.getText();
		    phoneNumber = phoneField.getText();
		    
		    menuItems[2] = userName + "_";
		    menuItems[4] = phoneNumber + "_";
		    
			paintMenu(g, false, false, center, Graphics.TOP | Graphics.HCENTER,leftSKLabel,rightSKLabel);
		} else if (currentScreen == SCREEN_GAMEROOM ||
				currentScreen == SCREEN_LEADERBOARDS || 
				currentScreen == SCREEN_SELECT_LEADERBOARD) {
		    leftSKLabel = "OK";
		    rightSKLabel = "Back";
			paintMenu(g, false, true, center, Graphics.TOP | Graphics.HCENTER, leftSKLabel, rightSKLabel);
		} else if (currentScreen == SCREEN_RATE) {
			leftSKLabel = "OK";
			rightSKLabel = "Back";
			paintMenu(g, false, true, leftMargin, Graphics.TOP | Graphics.LEFT, leftSKLabel, rightSKLabel);
		} else if (currentScreen == SCREEN_LEADERBOARD || 
				currentScreen == SCREEN_COMMENT || 
				currentScreen == SCREEN_STATS) {
			leftSKLabel = "OK";
			rightSKLabel = "Back";
			paintMenu(g, false, false, leftMargin, Graphics.TOP | Graphics.LEFT, leftSKLabel, rightSKLabel);
		} else if (currentScreen == SCREEN_RATED || 
				currentScreen == SCREEN_RECOMMEND) {
			leftSKLabel = "";
			rightSKLabel = "";
			paintMenu(g, false, false, center, Graphics.TOP | Graphics.HCENTER, leftSKLabel, rightSKLabel);
			// Any key leaves these two screens, so no soft key labels are shown.
			drawText(g, "Press a Key.", screenWidth >> 1, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
		} else if (currentScreen == SCREEN_WELCOME_BACK) {
			leftSKLabel = "OK";
			rightSKLabel = "";
			paintMenu(g, true, false, center, Graphics.TOP | Graphics.HCENTER, leftSKLabel, rightSKLabel);
		}
	}
	
	/**
	 * Expects messages shaped "code;text": "2004;..." gives "Invalid rating.", while
	 * "9999;Server_busy" gives "Server busy." with underscores turned into spaces and a period
	 * added.
	 */
	public static void setErrorFromException(Exception ex) {
		ex.printStackTrace();
		errorCode = -1;
		String exMessage = ex.getMessage();
		if (exMessage == null || "".equals(exMessage.trim())) {
			errorMessage = "Cause Unknown. Please try again.";
		} else {
			int sc = exMessage.indexOf(";");
			// Only a semicolon after position 0 marks a code; otherwise the whole message is shown
			// and errorCode stays -1.
			if (sc > 0) {
			    errorCode = Integer.parseInt(exMessage.substring(0, sc));
			    if (errorCode == 2004) {
			    	errorMessage = "Invalid rating.";
			    } else if (errorCode == 5053) {
			    	errorMessage = "User stats not available.";
			    } else if (errorCode == 2008 || errorCode == 2010 || errorCode == 2011) {
			    	errorMessage = "Unknown error.";
			    } else if (errorCode >= 2000 && errorCode <= 2013) {
			    	errorMessage = "No network connection at this time, please retry later.";
			    } else {
				    errorMessage = exMessage.substring(sc + 1).replace('_', ' ');
			    }
			} else {
				errorMessage = exMessage;
			}
			// Appends a period unless the message already ends with one.
			if (errorMessage != null && !errorMessage.endsWith(".")) {
				errorMessage = errorMessage + ".";
			}
		}
	}
	
	public void paintError(Graphics g) {
		int y = 5;
		if (errorCode != 5053) { // no error title is painted for code 5053
			drawText(g, "Error!", screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
		}
		// The message starts one row plus 2 pixels below the title, and is wrapped to the screen
		// width.
		y += (font.getHeight() + 2);
		drawWrappedText(g, errorMessage, screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
		drawText(g, "Press a Key.", screenWidth >> 1, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	/** Draws the up/down scroll arrows at the right edge of the screen. */
	public void paintScrollArrows(Graphics g, int itemCount, int visibleRows, int selectedItemPosition, int skipTop, int endY) {
		int x = screenWidth - 10;
		int topY = skipTop;
		int bottomY = endY - font.getHeight() - 4;
		
		if (visibleRows < itemCount) {
			if (selectedItemPosition <= itemCount - (visibleRows >> 1)) {
	            g.drawLine(x + 5, bottomY - 6, x + 1, bottomY - 6);
	            g.drawLine(x + 5, bottomY - 6, x + 3, bottomY - 1);
	            g.drawLine(x + 1, bottomY - 6, x + 3, bottomY - 1);
			}
			if (selectedItemPosition - 1 > (visibleRows >> 1) + 1) {
	            g.drawLine(x + 5, topY + 5, x + 1, topY + 5);
	            g.drawLine(x + 3, topY, x + 5, topY + 5);
	            g.drawLine(x + 3, topY, x + 1, topY + 5);
			}
		}
	}
	
	/** Draws the title, the (scrollable) menu items and the soft key labels. */
	public void paintMenu(Graphics g, boolean doubleSpacing, boolean highlightSelection,
			int containerX, int containerAnchor, String leftSKLabel, String rightSKLabel) {
		final String[] items = menuItems;
		if (items == null || menuItemCount == 0) return;
		
		boolean translated = false;
		boolean clipped = false;

		final int spacing = 2;
		
		int effectiveHeight = font.getHeight() + spacing;
		
		int top = 5;
		if (doubleSpacing) {
			top = (screenHeight - (effectiveHeight * items.length)) >> 1;
		}
		final int center = screenWidth >> 1;
		drawText(g, items[0], center, top, Graphics.TOP | Graphics.HCENTER);

		int y = top + (effectiveHeight + 3);
		
		// Rows that fit below the title and its 3-pixel gap, less one row kept for the soft key
		// labels.
		int visibleRows = ((screenHeight - y) / effectiveHeight) - 1;
		
		if (visibleRows < menuItemCount - 1) {
			// Arrows are drawn before the clip is set, so they are not cut off by it.
			paintScrollArrows(g, menuItemCount - 1, visibleRows, selectedIndex + 1, font.getHeight() << 1, screenHeight);
			g.setClip(0, y, screenWidth, visibleRows * effectiveHeight);
			clipped = true;
			// keep the selected item in the middle of the visible rows
			if (selectedIndex > (visibleRows >> 1)) {
				// Shifts the rows up so the selected one stays mid-view: with 10 visible rows and
				// selectedIndex 8, the rows move up 2 rows (32 pixels for a font height of 14).
				g.translate(0, -(selectedIndex - 1 - (visibleRows >> 1)) * effectiveHeight);
				translated = true;
			}
		}
		g.setColor(textColor);
		for (int i = 1; i < items.length; i++) {
			if (items[i] != null) {
				// On the user info screen the active input row (2 for name, 4 for phone) is
				// highlighted even though highlightSelection is false there.
				boolean selectable = selectedIndex == i && highlightSelection
						|| i == 2 && currentScreen == SCREEN_USER_INFO && editingName
						|| i == 4 && currentScreen == SCREEN_USER_INFO && !editingName;
				if (selectable) {
					g.setColor(highlightColor);
					drawText(g, items[i], containerX, y, containerAnchor);
					g.setColor(textColor);
				} else {
					drawText(g, items[i], containerX, y, containerAnchor);
				}
			}
			y += effectiveHeight;
		}
		
		if (currentScreen == SCREEN_COMMENT) {
			g.setColor(highlightColor);
			// The comment is drawn after the rows while the translation is still in effect, so it
			// scrolls with them; adding its line count lets handleKey scroll down to the end of
			// the comment.
			menuItemCount = menuItems.length + drawWrappedText(g, commentField.getText() + "_", containerX, y, containerAnchor);
			g.setColor(textColor);
		}

		if (translated) {
			// translate adds to the current offset, so undoing the current translation returns the
			// origin to 0,0 before the soft keys are drawn.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			translated = false;
		}
		
		if (clipped) {
			// The clip is reset so the soft key labels at the bottom are not cut off.
			g.setClip(0, 0, screenWidth, screenHeight);
			clipped = false;
		}
		paintSoftKeyLabels(g, leftSKLabel, rightSKLabel);
	}
	
	public void paintSoftKeyLabels(Graphics g, String leftLabel, String rightLabel) {
		final int textMargin = 2;
		final int textBaseline = screenHeight - 2; 
		// Null or blank labels are skipped, so screens pass "" for a soft key without a label.
		if (leftLabel != null && !"".equals(leftLabel.trim())) 
			drawText(g, leftLabel, textMargin, textBaseline, Graphics.BOTTOM | Graphics.LEFT);
		if (rightLabel != null && !"".equals(rightLabel.trim())) 
			drawText(g, rightLabel, screenWidth - textMargin, textBaseline, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** Draws text wrapped at spaces to the screen width; returns the number of lines drawn. */
	public int drawWrappedText(Graphics g, String text, int x, int y, int anchor) {
		int lineCount = 0;
		text = text.trim();
		int maxChars = screenWidth / font.charWidth('W');
		int height = font.getHeight() + 2;
		while (text.length() > maxChars) {
			String toDraw = text.substring(0, maxChars);
			int lastSpace = toDraw.lastIndexOf(' ');
			int chopPos;
			if (lastSpace == -1) {
				chopPos = maxChars;
			} else {
				chopPos = lastSpace + 1;
				toDraw = toDraw.substring(0, lastSpace);
			}
			text = text.substring(chopPos).trim();
			drawText(g, toDraw, x, y, anchor);
			lineCount++;
			y += height;
		}
		drawText(g, text, x, y, anchor);
		lineCount++;
		return lineCount;
	}

	public void clearBackground(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * && binds tighter than ||, so the screen test applies only to the digit keys: 2 and 8 are
	 * kept for typing on the comment screen, and 5 on both input screens, while the other codes
	 * always map.
	 */
	protected void setKeyState(int keyCode, boolean pressed) {
		if (keyCode == -1 || keyCode == Canvas.KEY_NUM2
            && currentScreen != SCREEN_COMMENT) {
			upPressed = pressed;
		} else if (keyCode == -2 || keyCode == Canvas.KEY_NUM8
		    && currentScreen != SCREEN_COMMENT) {
			downPressed = pressed;
		} else if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
			leftPressed = pressed;
		} else if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
			rightPressed = pressed;
		} else if (keyCode == -5 
		    || keyCode == -6 
		    || keyCode == -10 
		    || keyCode == Canvas.KEY_NUM5 && currentScreen != SCREEN_USER_INFO && currentScreen != SCREEN_COMMENT) {
			okPressed = pressed;
		} else if (keyCode == -7 
		    || keyCode == -8) {
			backPressed = pressed;
		}
	}
	
	/**
	 * handleKey clears all flags before setting the one for its key, so at most one flag is true
	 * per handled key.
	 */
	protected void clearKeyStates() {
		upPressed = false;
		downPressed = false;
		leftPressed = false;
		rightPressed = false;
		okPressed = false;
		backPressed = false;
	}
	
	public void loadLeaderboard(int which, int maxResults, int flags) {
		// which == -1 is the single-leaderboard case and uses id 1; otherwise it indexes
		// leaderboardIds.
		int leaderboardId = which == -1 ? 1 : leaderboardIds[which];
		
		leaderboardEntries = midlet.getLeaderboard(leaderboardId, maxResults, flags, 0, 0);
		// A null result with no error reported by the midlet gets a generic error; any error then
		// stops here and is painted instead of a screen.
		if (leaderboardEntries == null && errorMessage == null) {
			setErrorFromException(new Exception("Leaderboard not available"));
		}
		
		if (errorMessage != null) return;
		
		// Append the user's own entry to the leaderboard result.
		userStats = midlet.getUserStats(leaderboardId);
		// Failing to fetch the user's stats does not block the leaderboard; the error is dropped.
		if (errorMessage != null) {
			errorMessage = null; // user stats errors are ignored here.
		}
		if (userStats != null) {
			Hashtable h = new Hashtable();
			// bestRank arrives as a String and highScore as a Hashtable, matching the types the
			// stats screen reads.
			Integer bestRank = Integer.valueOf((String)userStats.get("bestRank"));
			Integer highScore = (Integer) ((Hashtable) userStats.get("highScore")).get(scoreKey);
			h.put(rankKey, bestRank);
			h.put(nameKey, userName);
			h.put(scoreKey, highScore);
			// Inserting at size() appends, so the user's entry is last, as setScreen expects.
			if (leaderboardEntries != null) leaderboardEntries.insertElementAt(h, leaderboardEntries.size());
		}
		if (leaderboardEntries != null) {
			selectedUserIndex = which == -1 ? 0 : which;
			setScreen(SCREEN_LEADERBOARD);
		}
	}
	
	public void loadUserStats(int which) {
		// Same index rule as loadLeaderboard; if the midlet set an error and returned null,
		// neither branch runs and the error is painted on the next repaint.
		int leaderboardId = which == -1 ? 1 : leaderboardIds[which];
		
		userStats = midlet.getUserStats(leaderboardId);
		if (userStats == null && errorMessage == null) {
			setErrorFromException(new Exception("User stats not available"));
			return;
		}
		if (userStats != null) {
			selectedUserIndex = which == -1 ? 0 : which;
			setScreen(SCREEN_STATS);
		}
	}

	/**
	 * Only queues the code; all handling, midlet calls included, runs on the game thread in run.
	 */
	protected void keyPressed(int keyCode) {
		pendingKeys.addElement(new Integer(keyCode));
	}
	
	protected void handleKey(int keyCode) {
		if (currentScreen == SCREEN_NONE) return;
		else if (errorMessage != null) {
			errorMessage = null;
			repaint();
			serviceRepaints();
			return;
		}

	    clearKeyStates();
        setKeyState(keyCode, true);
		
		if (currentScreen == SCREEN_PLAY_AS) {
		    if (upPressed) {
		    	selectedIndex--;
		    	// Up and down wrap between rows 1 and menuItems.length - 1.
		    	if (selectedIndex < 1) selectedIndex = menuItems.length - 1;
		    } else if (downPressed) {
		    	selectedIndex++;
		    	if (selectedIndex >= menuItems.length) selectedIndex = 1;
		    } else if (okPressed) {
		    	if (accountsEnabled) {
			    	if (selectedIndex == 1) {
			    		isGuest = false;
			    		if (userName == null || userName.equals("")) {
						    setScreen(SCREEN_USER_INFO);
			    		} else {
			    			setScreen(SCREEN_WELCOME_BACK);
			    		}
			    	} else if (selectedIndex == 2) {
			    		// guest
			    		isGuest = true;
			    		GameMidlet.signedIn = false;
			    		setScreen(SCREEN_NONE);
			    	}
		    	} else {
		    		if (selectedIndex == 1) {
		    			isGuest = true;
		    			GameMidlet.signedIn = false;
		    			setScreen(SCREEN_NONE);
		    		}
		    	}
		    } else if (backPressed) {
		    	// Back on this screen closes the application; exceptions from it are ignored.
		    	try {
				    midlet.destroyApp(true);
				    midlet.notifyDestroyed();
		    	} catch (Exception e) {}
		    }
        } else if (currentScreen == SCREEN_WELCOME_BACK) {
        	if (okPressed) {
        		setScreen(SCREEN_NONE);
        	}
		} else if (currentScreen == SCREEN_USER_INFO) {
			if (okPressed) {
				// Uses userName and phoneNumber as copied from the fields by the last paint; on
				// error the screen stays so the message can be shown.
				midlet.registerUser(userName, phoneNumber);
				if (errorMessage != null) {
					repaint();
					serviceRepaints();
					return;
				}
				setScreen(SCREEN_NONE);
			} else if (backPressed) {
				nameField.clear();
				phoneField.clear();
				userName = null;
				phoneNumber = null;
				setScreen(SCREEN_PLAY_AS);
			} else if (keyCode == -2) {
				editingName = false;
			} else if (keyCode == -1) {
				editingName = true;
			} else {
				if (editingName) nameField.processKey(keyCode);
				else if (!editingName) phoneField.processKey(keyCode);
			}
		} else if (currentScreen == SCREEN_GAMEROOM) {
		    if (upPressed) {
		    	selectedIndex--;
		    	if (selectedIndex < 1) selectedIndex = menuItems.length - 1;
		    } else if (downPressed) {
		    	selectedIndex++;
		    	if (selectedIndex >= menuItems.length) selectedIndex = 1;
		    } else if (okPressed) {
		    	if (selectedIndex == 1) {
		    		// Without multiple leaderboards the default one is loaded with 10 entries and
		    		// flags 0.
		    		if (multipleLeaderboards) setScreen(SCREEN_LEADERBOARDS);
		    		else loadLeaderboard(-1, 10, 0);
		    	} else if (selectedIndex == 2) {
		    		// rate this game
		    		setScreen(SCREEN_RATE);
		    	} else if (selectedIndex == 3) {
		    		// recommend game
					midlet.recommendGame();
					if (errorMessage == null) setScreen(SCREEN_RECOMMEND);
		    	} else if (selectedIndex == 4) {
		    		// my stats
		    		if (multipleLeaderboards) setScreen(SCREEN_SELECT_LEADERBOARD);
		    		else loadUserStats(-1);
		    	} else if (selectedIndex == 5) {
		    		midlet.openExtraMenu();
		    	}
		    } else if (backPressed) {
		    	// Cleared so the SCREEN_NONE handoff below does not reopen this menu.
		    	returnToGameroom = false;
		    	setScreen(SCREEN_NONE);
		    }
	    } else if (currentScreen == SCREEN_LEADERBOARDS || currentScreen == SCREEN_SELECT_LEADERBOARD) {
	    	if (upPressed) {
	    		selectedIndex--;
	    		if (selectedIndex < 1) selectedIndex = menuItems.length - 1;
	    	} else if (downPressed) {
	    		selectedIndex++;
	    		if (selectedIndex >= menuItems.length) selectedIndex = 1;
	    	} else if (okPressed) {
	    		if (currentScreen == SCREEN_LEADERBOARDS) loadLeaderboard(selectedIndex - 1,
	    				leaderboardMaxEntries[selectedIndex-1], leaderboardFlags[selectedIndex-1]);
	    		else loadUserStats(selectedIndex - 1);
	    	} else if (backPressed) {
	    		setScreen(SCREEN_NONE);
	    	}
	    } else if (currentScreen == SCREEN_LEADERBOARD || currentScreen == SCREEN_STATS) {
	    	if (downPressed) {
	    		// Keeps selectedIndex at least half a view from either end: for a height of 208
	    		// and a font height of 14, (11 - 1) >> 1 = 5, so up stops at 6 and, with 22 items,
	    		// down stops at 16.
	    		if (selectedIndex < menuItems.length - ((screenHeight - font.getHeight() - 10) / (font.getHeight() + 2) - 1 >> 1) - 1)
	    			selectedIndex++;
	    	} else if (upPressed) {
	    		if (selectedIndex > ((screenHeight - font.getHeight() - 10) / (font.getHeight() + 2) - 1 >> 1) + 1) selectedIndex--;
	    	} else if (okPressed || backPressed) {
	    		setScreen(SCREEN_NONE);
	    	}
	    } else if (currentScreen == SCREEN_RATE) {
		    if (upPressed) {
		    	selectedIndex--;
		    	if (selectedIndex < 1) selectedIndex = menuItems.length - 1;
		    } else if (downPressed) {
		    	selectedIndex++;
		    	if (selectedIndex >= menuItems.length) selectedIndex = 1;
		    }
		    if (okPressed) {
		    	// Row 1 ("10 The Best") gives 10 and row 10 gives 1.
		    	rating = 11 - selectedIndex;
		    	commentField.reset();
		    	setScreen(SCREEN_COMMENT);
		    } else if (backPressed) {
		    	setScreen(SCREEN_NONE);
		    }
		} else if (currentScreen == SCREEN_COMMENT) {
			// Every key, navigation keys included, goes to the comment field before the flags are
			// checked.
			commentField.processKey(keyCode);
			
			if (downPressed || upPressed || okPressed || backPressed) {
				if (downPressed) {
					if (selectedIndex < menuItemCount - 
							((screenHeight - font.getHeight() - 10) / 
							(font.getHeight() + 2) - 1 >> 1) - 1) selectedIndex++;
				} else if (upPressed) {	
					if (selectedIndex > ((screenHeight - font.getHeight() - 10) / 
						(font.getHeight() + 2) - 1 >> 1) + 1) selectedIndex--;
				}
				
				if (okPressed) {
					midlet.rateGame((short)rating, commentField.getText());
					if (errorMessage == null) {
						commentField.clear();
						setScreen(SCREEN_RATED);
					}
				} else if (backPressed) {
					commentField.clear();
					setScreen(SCREEN_NONE);
				}
			} else {
				// scroll to the end of the comment being typed
				selectedIndex = menuItemCount - ((screenHeight - font.getHeight() - 10) / 
							(font.getHeight() + 2) - 1 >> 1) - 1;
			}
		} else if (currentScreen == SCREEN_RATED || currentScreen == SCREEN_RECOMMEND) {
			setScreen(SCREEN_NONE);
		}
		// Hands control back when no menu screen is left. The first exit after Play As stops the
		// loop by clearing gameThread, switches to returnDisplayable if one is set, and starts the
		// game. Later exits only switch to a returnDisplayable that is not a GameCanvas. The
		// return skips the repaint.
		if (currentScreen == SCREEN_NONE && returnToGameroom) {
			setScreen(SCREEN_GAMEROOM);
		} else if (currentScreen == SCREEN_NONE) {
			if (pendingHostReturn) {
				pendingHostReturn = false;
				if (midlet.returnDisplayable != null) {
					gameThread = null;
					Display.getDisplay(midlet).setCurrent(midlet.returnDisplayable);
				}
				try {
					midlet.startGame();
				} catch (Exception e) {}
			} else if (midlet.returnDisplayable != null && !(midlet.returnDisplayable instanceof GameCanvas)) {
				gameThread = null;
				Display.getDisplay(midlet).setCurrent(midlet.returnDisplayable);
			}
			return;
		}
		repaint();
		serviceRepaints();
	}
	
	/**
	 * Flags are already reset for each handled key; this also clears them on release.
	 */
	protected void keyReleased(int keyCode) {
		clearKeyStates();
	}

	/**
	 * Starts a new game thread when none is running, for example after the handoff cleared
	 * gameThread.
	 */
	public void showNotify() {
		if (gameThread == null) startGameThread();
		repaint();
	}
	
	public void setMidlet(GameMidlet midlet) {
		GameCanvas.midlet = midlet;
	}
	
	/**
	 * All text drawing goes through this one method.
	 */
	protected static void drawText(Graphics g, String text, int x, int y, int anchor) {
		g.drawString(text, x, y, anchor);
	}
}
