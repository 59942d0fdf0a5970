package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import support.Emulator;

/** The game screen that GameMidlet.startGame() shows, driven by its keys, to the gameroom and back. */
public class GameScreenTest {

	static final int GRASS = 0x40A040, PATH = 0xC8B070, SKIN = 0xF0C090, EYE = 0x202080, SHIRT = 0xD02020;

	static Image frame(GameEngine screen) {
		// The view is 176 × 208, so centring on (160, 192) puts the camera at 160 − 88 = 72, 192 −
		// 104 = 88.
		Image frame = Image.createImage(176, 208);
		screen.paint(frame.getGraphics());
		return frame;
	}

	static void waitForCurrent(Display display, Object displayable) throws Exception {
		for (int i = 0; i < 100 && display.getCurrent() != displayable; i++)
			Thread.sleep(20);
		assertSame(displayable, display.getCurrent());
	}

	@Test
	public void startGameShowsMapPlayerAndTextArrowsMoveSoftKeysLeave() throws Exception {
		Emulator.start("GameMidlet", "GC-Server-URL: http://localhost:9/gameroom\nGC-Leaderboard-Names: All\n"
				+ "GC-Leaderboard-Ids: 1\nGC-Leaderboard-Max-Entries: 10\nGC-Leaderboard-Flags: 0\n");
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// the first picture: the view centred on the player at (160, 192) of the 320x384 map, camera at (72, 88)
		Image frame = frame(PackWriter.gameScreen(midlet));
		assertEquals(GRASS, EngineDataTest.rgb(frame, 0, 0));
		// Path column 9 covers map x 144 to 159, which is view x 72 to 87.
		assertEquals(PATH, EngineDataTest.rgb(frame, 74, 0));
		// The player's origin (-8, -16) puts the sprite's top left at view (80, 88): shirt rows 5
		// to 10 and columns 4 to 11, eye at row 2, column 9.
		assertEquals(SHIRT, EngineDataTest.rgb(frame, 88, 96));
		assertEquals(EYE, EngineDataTest.rgb(frame, 89, 90));
		// "GAMEROOM" bottom left, "EXIT" bottom right: the top rows of G (.##) and E (###)
		assertEquals(0, EngineDataTest.rgb(frame, 2, 195));
		assertEquals(0xFFFFFF, EngineDataTest.rgb(frame, 4, 195));
		assertEquals(0xFFFFFF, EngineDataTest.rgb(frame, 142, 195));

		midlet.getClass().getMethod("startGame", new Class[0]).invoke(midlet, new Object[0]);
		GameEngine screen = (GameEngine) midlet.getClass().getField("returnDisplayable").get(midlet);
		Display display = Display.getDisplay(midlet);
		waitForCurrent(display, screen);
		// Gives the frame loop time to start before keys are sent.
		Thread.sleep(300);
		screen.keyPressed(-3);
		// Holds left until the player has passed x 140.
		for (int i = 0; i < 50 && PackWriter.intField(screen, "playerX") > 140; i++)
			Thread.sleep(20);
		screen.keyReleased(-3);
		Thread.sleep(300);
		int moved = 160 - PackWriter.intField(screen, "playerX");
		// The player moves in steps of 4 pixels.
		assertTrue(moved >= 20 && moved % 4 == 0);

		// left soft: the gameroom comes up; the game screen, hidden, shows the player moved and facing left
		screen.keyPressed(-6);
		screen.keyReleased(-6);
		Canvas gameroom = (Canvas) Class.forName("GameCanvas").getMethod("getInstance", new Class[0]).invoke(null,
				new Object[0]);
		waitForCurrent(display, gameroom);
		assertEquals(Boolean.TRUE, gameroom.getClass().getField("returnToGameroom").get(gameroom));
		Thread.sleep(200);
		frame = frame(screen);
		// The camera follows the player, so the path moves by the same amount.
		assertEquals(PATH, EngineDataTest.rgb(frame, 74 + moved, 0));
		assertEquals(SKIN, EngineDataTest.rgb(frame, 89, 90));
		// Facing left mirrors the head, so the eye moves from column 9 to 80 + 6 = 86.
		assertEquals(EYE, EngineDataTest.rgb(frame, 86, 90));
		// pausing drops the music, as hiding did
		MusicPlayer music = screen.controller;
		// Holding the player's lock keeps the game's own thread from taking pendingClip between
		// the calls.
		synchronized (music) {
			music.play(0, 1);
			assertEquals(1, PackWriter.intField(music, "pendingClip"));
			screen.setPauseState(1);
			assertEquals(-1, PackWriter.intField(music, "pendingClip"));
		}

		// Back in the gameroom returns to the game; its right soft key exits and the frame loop ends
		Method key = Canvas.class.getDeclaredMethod("keyPressed", new Class[] { int.class });
		key.setAccessible(true);
		key.invoke(gameroom, new Object[] { Integer.valueOf(-7) });
		waitForCurrent(display, screen);
		// Waits past the 750 ms resume delay so the exit key is handled.
		Thread.sleep(1000);
		screen.keyPressed(-7);
		screen.keyReleased(-7);
		Thread.sleep(300);
		int x = PackWriter.intField(screen, "playerX");
		screen.keyPressed(-4);
		Thread.sleep(400);
		// Once the frame loop has ended, a held key no longer moves the player.
		assertEquals(x, PackWriter.intField(screen, "playerX"));
	}
}
