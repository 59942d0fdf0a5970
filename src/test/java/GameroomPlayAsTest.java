import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.device.DeviceFactory;
import org.junit.Test;

/** Play As, registering, Welcome Back, one leaderboard and the way back to the game. */
public class GameroomPlayAsTest {
	// the welcome back test starts a second GameMidlet: GameCanvas.midlet is the one that runs
	@BeforeClass
	public static void start() throws Exception {
		// Every test here shares this one started MIDlet and its static state, so each test sets
		// the screen, selection and flags it relies on itself.
		Gameroom.start(Gameroom.jad("All Time", "1"));
	}

	@Test
	public void guestStartsTheGame() throws Exception {
		GameCanvas.getInstance().setScreen(GameCanvas.SCREEN_PLAY_AS);
		// The canvas must be the current displayable for the soft-key and full-screen checks below
		// to hold.
		Display.getDisplay(GameCanvas.midlet).setCurrent(GameCanvas.getInstance());
		assertEquals("Play As|New User|Guest|", Gameroom.screenText());
		// MicroEmulator hands the soft keys to a canvas only in full-screen mode
		assertSame(GameCanvas.getInstance(), Gameroom.current());
		assertTrue(DeviceFactory.getDevice().getDeviceDisplay().isFullScreenMode());
		// two keys within one 200 ms turn of the canvas's thread are both handled
		GameCanvas.getInstance().keyPressed(Gameroom.DOWN);
		Gameroom.pressOnPhone(Gameroom.OK);
		assertTrue(Gameroom.current() instanceof GameScreen);
		assertSame(GameCanvas.midlet.returnDisplayable, Gameroom.current());
		assertTrue(GameCanvas.isGuest);
		assertFalse(GameMidlet.signedIn);
	}

	@Test
	public void newUserRegisters() throws Exception {
		GameCanvas canvas = GameCanvas.getInstance();
		// With no name in memory, Play As offers "New User" in the row after the title.
		GameCanvas.userName = null;
		canvas.setScreen(GameCanvas.SCREEN_PLAY_AS);
		// leave the form from the phone field: it opens again on the name
		canvas.selectedIndex = 1;
		// OK opens the form, Down moves to the phone field, and Back leaves the form from there.
		Gameroom.press(Gameroom.OK, Gameroom.DOWN, Gameroom.BACK);
		// Set again so the next OK does not depend on where Back left the selection.
		canvas.selectedIndex = 1;
		Gameroom.press(Gameroom.OK);
		assertEquals(GameCanvas.SCREEN_USER_INFO, GameCanvas.currentScreen);
		// "bob" by multi-tap; down to the phone field, 55 9, * deletes the 9, then 1; up goes back to the name
		Gameroom.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6,
				Canvas.KEY_NUM2, Canvas.KEY_NUM2, Gameroom.DOWN, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM9,
				Canvas.KEY_STAR, Canvas.KEY_NUM1);
		assertEquals("Enter User Info:|Name:|bob_|PCS Phone #:|551_||Press * to Delete|", Gameroom.screenText());
		Gameroom.press(Gameroom.UP);
		assertTrue(canvas.editingName);
		// OK from the name field registers and starts the game.
		Gameroom.press(Gameroom.OK);
		assertTrue(Gameroom.current() instanceof GameScreen);
		assertTrue(GameMidlet.signedIn);

		// Record 1 of "gameroom" starts with the name as a UTF string, followed by a non-empty
		// second string.
		RecordStore store = RecordStore.openRecordStore("gameroom", false);
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		assertEquals("bob", saved.readUTF());
		assertTrue(saved.readUTF().length() > 0);
		// later requests carry the ident: the server finds bob's stats
		assertEquals("2", GameCanvas.midlet.getUserStats(1).get("bestRank"));
	}

	@Test
	public void nextStartWelcomesTheUserBack() throws Exception {
		// The guest flag is set here rather than assumed from an earlier test.
		GameCanvas.isGuest = false;
		GameCanvas.midlet.registerUser("alice", "5550100");
		// Cleared so the second MIDlet can only get "alice" from what registerUser stored.
		GameCanvas.userName = null;

		GameMidlet next = new GameMidlet();
		next.startApp();
		assertEquals("Play As|alice|Guest|", Gameroom.screenText());
		GameCanvas.getInstance().selectedIndex = 1;
		Gameroom.press(Gameroom.OK);
		assertEquals("Welcome Back|alice|", Gameroom.screenText());
		Gameroom.press(Gameroom.OK);
		assertSame(next.returnDisplayable, Gameroom.current());
		// The stats server reports 1200 for alice, the same score as her leaderboard row.
		assertEquals("1200", ((java.util.Hashtable) next.getUserStats(1).get("highScore")).get("score").toString());
	}

	@Test
	public void viewTheLeaderboard() throws Exception {
		GameCanvas.isGuest = true;
		Gameroom.openGameroom();
		assertEquals("gameroom|View Leaderboard|Rate This Game|Recommend Game|My Stats|", Gameroom.screenText());
		Gameroom.press(Gameroom.OK);
		// a guest has no stats, so no own row is added
		assertEquals("Leaderboard|1. alice|1200|2. bob|950|3. carol|700|", Gameroom.screenText());
		// OK on the leaderboard goes back to the gameroom menu.
		Gameroom.press(Gameroom.OK);
		assertEquals(GameCanvas.SCREEN_GAMEROOM, GameCanvas.currentScreen);
	}

	@Test
	public void backFromTheGameroomReturnsToTheGame() throws Exception {
		GameCanvas canvas = GameCanvas.getInstance();
		canvas.setScreen(GameCanvas.SCREEN_PLAY_AS);
		// Down, OK picks Guest, so the gameroom below is opened from a running game.
		Gameroom.press(Gameroom.DOWN, Gameroom.OK);
		Gameroom.openGameroom();
		// Back leaves the gameroom for the game and must clear returnToGameroom.
		Gameroom.pressOnPhone(Gameroom.BACK);
		assertSame(GameCanvas.midlet.returnDisplayable, Gameroom.current());
		assertFalse(canvas.returnToGameroom);

		// opened again from the game, the gameroom handles keys again
		Gameroom.openGameroom();
		assertSame(canvas, Gameroom.current());
		Gameroom.pressOnPhone(Gameroom.BACK);
		assertSame(GameCanvas.midlet.returnDisplayable, Gameroom.current());
	}
}
