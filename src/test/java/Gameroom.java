import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import gameserver.GameServer;
import support.Emulator;

/** Starts the stand-in game server on a free port and GameMidlet headless against it; presses keys. */
public class Gameroom {
	/**
	 * Key codes as handleKey receives them; -6 and -7 are the soft keys at levels 1 and 2.
	 */
	public static final int UP = -1, DOWN = -2, OK = -6, BACK = -7;

	/** Two leaderboards: id 1 (alice best, kim absent) and id 2. */
	static final String SCORES = "1,alice,1200\n1,alice,800\n1,bob,950\n1,carol,700\n2,bob,42\n2,alice,35\n";

	static GameServer server;
	static int port;

	/** Starts the server and the program with these JAD lines besides GC-Server-URL; returns the MIDlet. */
	static GameMidlet start(String jadLines) throws Exception {
		// Port 0 lets the system choose a free port; the socket is closed so the server can bind
		// that same number.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		// The server must be running before the program starts, so its first request finds it.
		startServer();
		Emulator.start("GameMidlet", "GC-Server-URL: http://localhost:" + port + "/gameroom\n" + jadLines);
		return GameCanvas.midlet;
	}

	/** Starts as start does, then registers the user, who plays under that name. */
	static GameMidlet startRegistered(String jadLines, String name, String phone) throws Exception {
		GameMidlet midlet = start(jadLines);
		// Set on the canvas before registerUser, so the user plays under that name rather than as
		// a guest.
		GameCanvas.isGuest = false;
		GameCanvas.userName = name;
		midlet.registerUser(name, phone);
		return midlet;
	}

	static void startServer() throws Exception {
		// Rewritten on every start, so a restarted server begins again with exactly SCORES.
		File scores = File.createTempFile("scores", ".csv");
		scores.deleteOnExit();
		FileWriter writer = new FileWriter(scores);
		writer.write(SCORES);
		writer.close();
		server = GameServer.start(port, scores.getPath());
	}

	/** The JAD lines of a gameroom with accounts, guest and progress animation on, and the given leaderboards. */
	static String jad(String names, String ids) {
		// Each id is replaced by 10 or 0, which keeps the count and the separators: "1, 2" gives
		// "10, 10" and "0, 0".
		return "GC-Accounts: true\nGC-Guest: true\nGC-Animate-Progress: true\nGC-Leaderboard-Names: " + names
				+ "\nGC-Leaderboard-Ids: " + ids + "\nGC-Leaderboard-Max-Entries: " + ids.replaceAll("\\d+", "10")
				+ "\nGC-Leaderboard-Flags: " + ids.replaceAll("\\d+", "0") + "\n";
	}

	/** Hands the keys to the gameroom's key handling, one after another, painting the screen after each. */
	static void press(int... keys) {
		GameCanvas canvas = GameCanvas.getInstance();
		for (int i = 0; i < keys.length; i++) {
			// Called directly on the test thread, so the key's effect is complete when the call
			// returns, unlike pressOnPhone.
			canvas.handleKey(keys[i]);
			paint();
		}
	}

	/** Paints the gameroom as the phone's screen would (the headless emulator paints nothing). */
	static Image paint() {
		GameCanvas canvas = GameCanvas.getInstance();
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(screen.getGraphics());
		return screen;
	}

	/** Presses a key on the phone: the canvas's game thread handles it. */
	static void pressOnPhone(int key) throws InterruptedException {
		GameCanvas.getInstance().keyPressed(key);
		GameCanvas.getInstance().keyReleased(key);
		// Nothing signals when the game thread is done, so the wait is a fixed 600 ms.
		Thread.sleep(600);
	}

	/** Opens the gameroom menu the way the game screen does. */
	static void openGameroom() {
		GameCanvas canvas = GameCanvas.getInstance();
		canvas.returnToGameroom = true;
		canvas.setScreen(GameCanvas.SCREEN_GAMEROOM);
		Display.getDisplay(GameCanvas.midlet).setCurrent(canvas);
	}

	static Displayable current() throws InterruptedException {
		// Waits for a pending setCurrent to take effect before reading the current screen.
		Thread.sleep(300);
		return Display.getDisplay(GameCanvas.midlet).getCurrent();
	}

	static String screenText() {
		GameCanvas canvas = GameCanvas.getInstance();
		StringBuffer sb = new StringBuffer();
		// Stops at the smaller of the count and the array length and skips nulls; every item ends
		// in '|', so an empty menu gives "".
		for (int i = 0; i < canvas.menuItemCount && i < canvas.menuItems.length; i++)
			if (canvas.menuItems[i] != null)
				sb.append(canvas.menuItems[i]).append('|');
		return sb.toString();
	}
}
