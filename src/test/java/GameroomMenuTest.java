/*
 * Exercises a registered alice's gameroom menu against the test server, which has two
 * leaderboards: All Time (id 1) and Speed Run (id 2). Each test reopens the menu and picks items
 * by key presses. The tests check the texts the canvas builds, the server's recorded ratings and
 * recommendations, the progress thumb, and the replies given to two concurrent callers.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import msg.gcconnect.GCMIDlet;

/** The gameroom menu of a registered user with two leaderboards. */
public class GameroomMenuTest {
	static GameMidlet midlet;

	@BeforeClass
	public static void start() throws Exception {
		midlet = Gameroom.startRegistered(Gameroom.jad("All Time, Speed Run", "1, 2"), "alice", "5550100");
	}

	@Before
	public void openGameroom() {
		Gameroom.openGameroom();
	}

	@Test
	public void selectALeaderboard() throws Exception {
		// OK on the first item, View Leaderboard, opens the list of leaderboards because there are
		// two.
		Gameroom.press(Gameroom.OK);
		assertEquals("Leaderboards|All Time|Speed Run|", Gameroom.screenText());
		// Speed Run holds bob at 42 and alice at 35, so alice is at rank 2.
		Gameroom.press(Gameroom.DOWN, Gameroom.OK);
		// the user's own best rank and score end the list
		assertEquals("Leaderboard|1. bob|42|2. alice|35|Best Rank: 2|Best Score: 35|", Gameroom.screenText());
		Gameroom.press(Gameroom.BACK);
		assertEquals(GameCanvas.SCREEN_GAMEROOM, GameCanvas.currentScreen);
	}

	@Test
	public void rateWithAComment() throws Exception {
		Gameroom.press(Gameroom.DOWN, Gameroom.OK);
		assertEquals(GameCanvas.SCREEN_RATE, GameCanvas.currentScreen);
		Gameroom.press(Gameroom.DOWN, Gameroom.DOWN, Gameroom.OK);
		// "ok" by multi-tap
		Gameroom.press(Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Gameroom.OK);
		assertEquals("gameroom|You have rated|this game: 8|Thank you for| your feedback.|", Gameroom.screenText());
		assertTrue(Gameroom.server.ratings.contains("u5899680 8 ok"));
		// KEY_NUM1 leaves the thank-you screen for the menu.
		Gameroom.press(Canvas.KEY_NUM1);
		assertEquals(GameCanvas.SCREEN_GAMEROOM, GameCanvas.currentScreen);
	}

	@Test
	public void recommendTheGame() throws Exception {
		int before = Gameroom.server.recommendations;
		Gameroom.press(Gameroom.UP, Gameroom.UP, Gameroom.OK);
		assertEquals("Recommend Game|Thank You|For Recommending|The Game|", Gameroom.screenText());
		assertEquals(before + 1, Gameroom.server.recommendations);
	}

	@Test
	public void myStats() throws Exception {
		Gameroom.press(Gameroom.UP, Gameroom.OK);
		assertEquals("Leaderboards|All Time|Speed Run|", Gameroom.screenText());
		Gameroom.press(Gameroom.OK);
		// alice's two All Time scores, 1200 and 800, give an average of 1000.
		assertEquals("alice|Best Rank: 1|Best Score: 1200|Worst Score: 800|Avg. Score: 1000|Games Played: 2|",
				Gameroom.screenText());
		Gameroom.press(Gameroom.OK);
		assertEquals(GameCanvas.SCREEN_GAMEROOM, GameCanvas.currentScreen);
	}

	@Test
	public void progressBarMovesWhileProcessing() throws Exception {
		GameCanvas canvas = GameCanvas.getInstance();
		GameCanvas.showProcessing();
		int x = canvas.thumbX;
		// The animator adds 2 to thumbX every 50 ms while the processing screen is up, so 300 ms
		// moves it several steps; after restoreScreen the thumb stays put.
		Thread.sleep(300);
		assertTrue(canvas.thumbX != x);
		GameCanvas.restoreScreen();
		x = canvas.thumbX;
		Thread.sleep(300);
		assertEquals(x, canvas.thumbX);
	}

	@Test
	public void aSecondCallerWhileTheFirstWaitsLeavesItsReplyAlone() throws Exception {
		final Vector[] first = new Vector[1];
		Thread caller = new Thread() {
			public void run() {
				first[0] = midlet.getLeaderboard(1, 10, 0, 0, 0);
			}
		};
		Thread stall = new Thread() {
			public void run() {
				synchronized (Gameroom.server) { // the stand-in answers under this lock
					try { Thread.sleep(600); } catch (InterruptedException e) {}
				}
			}
		};
		stall.start();
		// Lets stall take the server's lock first, so the first request hangs there.
		Thread.sleep(100);
		caller.start();
		// Reads GCMIDlet's private connection field so that the test can hold the connection's
		// monitor.
		Field field = GCMIDlet.class.getDeclaredField("connection");
		field.setAccessible(true);
		Object connection = field.get(midlet);
		// Gives the first request time to reach the server before the monitor is taken.
		Thread.sleep(200);
		Vector second;
		synchronized (connection) {
			Thread.sleep(600); // the first reply has come; the connection thread waits to hand it over
			// This request is sent from the thread that already holds the monitor, while the first
			// reply is still pending.
			second = midlet.getLeaderboard(2, 10, 0, 0, 0);
		}
		caller.join();
		// Board 1 has three distinct players (alice, bob, carol) and board 2 has two, so each
		// caller got its own board's reply.
		assertEquals(3, first[0].size());
		assertEquals(2, second.size());
	}
}
