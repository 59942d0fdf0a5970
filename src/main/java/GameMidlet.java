/*
 * Runs the gameroom MIDlet. startApp copies the GC- JAD properties into GameCanvas's static
 * settings, reloads a saved user, opens the server connection and shows the canvas on the Play As
 * screen. Every server operation goes through call, which sets the ident and sends a blocking
 * request, so each operation returns null after an error instead of throwing. registerUser saves
 * the name and the server's ident, and readUser reads them back at the next start.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import msg.gcconnect.GCMIDlet;

public class GameMidlet extends GCMIDlet {
	/** The record store that keeps the registered user's name and ident. */
	private static final String USER_STORE = "gameroom";

	/**
	 * Static, so a GameMidlet started later in the same VM sees the value an earlier one set; it
	 * is set only by readUser or by a successful registerUser.
	 */
	public static boolean signedIn = false;

	public boolean animateProgress = false;
	public Displayable returnDisplayable = null;

	private String ident = null;
	private boolean started = false;

	protected void startApp() {
		// startApp can be called again after a pause, and this flag keeps the setup to the first
		// call.
		if (started) return;
		started = true;

		GameCanvas.accountsEnabled = getFlag("GC-Accounts", GameCanvas.accountsEnabled);
		GameCanvas.guestEnabled = getFlag("GC-Guest", GameCanvas.guestEnabled);
		animateProgress = getFlag("GC-Animate-Progress", animateProgress);
		GameCanvas.leaderboardNames = getList("GC-Leaderboard-Names");
		GameCanvas.leaderboardIds = toInts(getList("GC-Leaderboard-Ids"));
		GameCanvas.leaderboardMaxEntries = toInts(getList("GC-Leaderboard-Max-Entries"));
		GameCanvas.leaderboardFlags = toInts(getList("GC-Leaderboard-Flags"));
		// Names are split on commas, so "All Time, Speed Run" gives two names and turns this on.
		GameCanvas.multipleLeaderboards = GameCanvas.leaderboardNames.length > 1;

		// The saved name is read before the Play As screen is set up, so it can appear there.
		// openConnection must come before any call, because call sets the ident on the connection.
		readUser();
		openConnection();

		GameCanvas canvas = GameCanvas.getInstance();
		canvas.setMidlet(this);
		canvas.setScreen(GameCanvas.SCREEN_PLAY_AS);
		canvas.startGameThread();
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// ProgressBarAnimator's loop ends once gameThread no longer matches the thread it
		// captured.
		GameCanvas.gameThread = null;
		closeConnection();
	}

	/** Called for replies to requests sent without waiting; no gameroom request is sent that way. */
	public void rxData(Hashtable response) {
	}

	/** Returns the leaderboard's entries from rank start + 1 on; flags and period are passed to the server. */
	public Vector getLeaderboard(int leaderboardId, int maxResults, int flags, int start, int period) {
		Hashtable reply = call("getLeaderboard", "leaderboardId=" + leaderboardId + "&maxResults=" + maxResults
				+ "&flags=" + flags + "&start=" + start + "&period=" + period);
		return reply == null ? null : (Vector) reply.get("entries");
	}

	public Hashtable getUserStats(int leaderboardId) {
		return call("getUserStats", "leaderboardId=" + leaderboardId);
	}

	public void registerUser(String name, String phone) {
		Hashtable reply = call("registerUser", "name=" + encode(name) + "&phone=" + encode(phone));
		if (reply == null) return;
		ident = (String) reply.get("ident");
		signedIn = true;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Writes the name and then the ident, in the order readUser reads them back.
			out.writeUTF(name);
			out.writeUTF(ident);
			byte[] data = bytes.toByteArray();
			// Record ids start at 1, so the first addRecord creates record 1 and later
			// registrations overwrite it in place.
			RecordStore store = RecordStore.openRecordStore(USER_STORE, true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			GameCanvas.setErrorFromException(e);
		}
	}

	public void rateGame(short rating, String comment) {
		call("rateGame", "rating=" + rating + "&comment=" + encode(comment));
	}

	public void recommendGame() {
		call("recommendGame", "");
	}

	/** The gameroom menu has no extra entry in this game, so there is no extra menu to open. */
	public void openExtraMenu() {
	}

	public void startGame() {
		returnDisplayable = new GameScreen(this);
		Display.getDisplay(this).setCurrent(returnDisplayable);
	}

	/** Sends a request while the processing screen is up; on an error shows it and returns null. */
	private Hashtable call(String messageKey, String params) {
		GameCanvas.showProcessing();
		try {
			// A guest's requests carry no ident, even while a registered ident is kept.
			setIdent(GameCanvas.isGuest ? null : ident);
			return request(messageKey, params);
		} catch (Exception e) {
			GameCanvas.setErrorFromException(e);
			return null;
		} finally {
			// Runs in finally, so the processing screen is left both on success and on error.
			GameCanvas.restoreScreen();
		}
	}

	/** Reads back the user saved by an earlier registration. */
	private void readUser() {
		try {
			// With false the store is not created, so on a first run this throws into the empty
			// catch and leaves ident null.
			RecordStore store = RecordStore.openRecordStore(USER_STORE, false);
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				GameCanvas.userName = in.readUTF();
				ident = in.readUTF();
				signedIn = true;
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			// nobody has registered yet
		}
	}

	private boolean getFlag(String key, boolean defaultValue) {
		String value = getAppProperty(key);
		// Only "true" after trimming counts as true; "TRUE" or "yes" give false, and a missing
		// property keeps the default.
		return value == null ? defaultValue : "true".equals(value.trim());
	}

	/** Splits a comma separated JAD property. */
	private String[] getList(String key) {
		String value = getAppProperty(key);
		Vector items = new Vector();
		int start = 0;
		int comma;
		// Each item is trimmed, so "1, 2" gives "1" and "2"; a value without commas gives one
		// item.
		while ((comma = value.indexOf(',', start)) != -1) {
			items.addElement(value.substring(start, comma).trim());
			start = comma + 1;
		}
		items.addElement(value.substring(start).trim());
		String[] list = new String[items.size()];
		items.copyInto(list);
		return list;
	}

	private static int[] toInts(String[] items) {
		int[] values = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			// An item that is not a number throws NumberFormatException out of startApp.
			values[i] = Integer.parseInt(items[i]);
		}
		return values;
	}

	/** URL-encodes a form value. */
	private static String encode(String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9') {
				sb.append(c);
			} else if (c == ' ') {
				sb.append('+');
			} else {
				// OR-ing with 0x100 forces three hex digits, and substring(1) keeps the last two
				// with any leading zero. For example '@' (0x40) becomes 0x140, then "140", then
				// "%40", and a newline becomes "%0a".
				sb.append('%').append(Integer.toHexString(0x100 | (c & 0xff)).substring(1));
			}
		}
		return sb.toString();
	}
}
