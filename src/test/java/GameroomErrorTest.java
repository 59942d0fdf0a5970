/*
 * Drives the gameroom of the registered user kim, who has no scores in Gameroom.SCORES, into three
 * server errors. Each test reopens the gameroom menu first, then assertErrorScreen checks the
 * message and the painted title, and checks that DOWN clears the error back to the menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The error screens: each shows its message and any key dismisses it. */
public class GameroomErrorTest {
	static GameMidlet midlet;

	@BeforeClass
	public static void start() throws Exception {
		midlet = Gameroom.startRegistered(Gameroom.jad("All Time", "1"), "kim", "5550101");
	}

	@Before
	public void openGameroom() {
		Gameroom.openGameroom();
	}

	/** Checks the error's message and whether the "Error!" title is painted (also when painted again), then dismisses it with a key. */
	private void assertErrorScreen(String message, boolean titled) {
		assertEquals(message, GameCanvas.errorMessage);
		Gameroom.paint();
		Image screen = Gameroom.paint();
		int[] title = new int[screen.getWidth() * GameCanvas.font.getHeight()];
		// Reads a strip one font-height tall from row 5 across the whole width. Any pixel that
		// differs from the background, with alpha masked off, counts as a drawn title.
		screen.getRGB(title, 0, screen.getWidth(), 0, 5, screen.getWidth(), GameCanvas.font.getHeight());
		boolean drawn = false;
		for (int i = 0; i < title.length; i++)
			drawn |= (title[i] & 0xffffff) != GameCanvas.backgroundColor;
		assertEquals(titled, drawn);
		Gameroom.press(Gameroom.DOWN);
		assertNull(GameCanvas.errorMessage);
		assertEquals(GameCanvas.SCREEN_GAMEROOM, GameCanvas.currentScreen);
	}

	@Test
	public void wrongRating() {
		midlet.rateGame((short) 11, "too good");
		assertErrorScreen("Invalid rating.", true);
	}

	@Test
	public void userWithNoScores() {
		// UP from the first item wraps to My Stats; with one leaderboard the stats are requested
		// at once.
		Gameroom.press(Gameroom.UP, Gameroom.OK);
		assertErrorScreen("User stats not available.", false);
	}

	@Test
	public void unreachableServer() throws Exception {
		Gameroom.server.stop();
		try {
			// Pressing UP twice reaches Recommend Game.
			Gameroom.press(Gameroom.UP, Gameroom.UP, Gameroom.OK);
			assertErrorScreen("No network connection at this time, please retry later.", true);
		} finally {
			// Restarts the server on the same port so that later tests can reach it again.
			Gameroom.startServer();
		}
	}
}
