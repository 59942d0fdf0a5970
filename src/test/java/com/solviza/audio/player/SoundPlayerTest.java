/*
 * Checks that SoundUtil opens WAV and tone-sequence resources as players with the right content
 * types. It also checks that a WAV player moves through its states for as long as its data lasts,
 * that its volume control keeps its level across a mute, and that tones map MIDI note numbers to
 * rounded frequencies. The WAV data comes from wav(), so its play time follows from the byte rate
 * written into a zeroed header.
 */
package com.solviza.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

import support.AppFiles;

public class SoundPlayerTest {

	/** A WAV file of 100 data bytes at 1000 bytes a second: it plays for 100 ms. */
	static byte[] wav() {
		// 144 bytes are a 44-byte WAV header plus the 100 data bytes.
		byte[] b = new byte[144];
		// Offset 28 of a WAV header is the byte rate, stored little-endian: 1000 splits into a low
		// byte of 232 and a high byte of 3.
		b[28] = (byte) 1000;
		b[29] = (byte) (1000 >> 8);
		return b;
	}

	static class Events implements PlayerListener {
		Vector seen = new Vector();

		public void playerUpdate(Player player, String event, Object data) {
			seen.addElement(event);
		}
	}

	/** Opens the .wav and .ott resources as players. */
	public static class Open implements Callable {
		public Object call() throws Exception {
			return new Player[] { SoundUtil.openPlayer("file:///s.wav"), SoundUtil.openPlayer("file:///t.ott") };
		}
	}

	@Test
	public void playsNokiaSoundsAsPlayers() throws Exception {
		AppFiles.start(new Object[] { "s.wav", wav(), "t.ott", new byte[50] });
		Player[] players = (Player[]) AppFiles.run(Open.class);
		Player wav = players[0];
		assertEquals("audio/x-wav", wav.getContentType());
		assertEquals("audio/x-tone-seq", players[1].getContentType());

		Events events = new Events();
		wav.addPlayerListener(events);
		// Two loops of 100 ms play for about 200 ms, so the player is still STARTED at 100 ms and
		// back to PREFETCHED by 400 ms.
		wav.setLoopCount(2);
		wav.start();
		assertEquals(Player.STARTED, wav.getState());
		Thread.sleep(100);
		assertEquals(Player.STARTED, wav.getState());
		Thread.sleep(300);
		assertEquals(Player.PREFETCHED, wav.getState());
		assertEquals(PlayerListener.STARTED, events.seen.firstElement());
		assertEquals(PlayerListener.STOPPED, events.seen.lastElement());

		// The short name "VolumeControl" finds the control here.
		VolumeControl volume = (VolumeControl) wav.getControl("VolumeControl");
		volume.setLevel(40);
		volume.setMute(true);
		assertTrue(volume.isMuted());
		volume.setMute(false);
		assertEquals(40, volume.getLevel());

		wav.close();
		assertEquals(Player.CLOSED, wav.getState());

		// MIDI note 69 is A4, which is 440 Hz.
		SoundUtil.playTone(69, 100, 50);
		assertEquals(440, Sound.lastToneFrequency);
	}

	static SoundPlayer player() throws Exception {
		// The cast holds because createPlayer returns a SoundPlayer for WAV_TYPE, and the tests
		// below rely on it.
		return (SoundPlayer) SoundUtil.createPlayer(new ByteArrayInputStream(wav()), SoundUtil.WAV_TYPE);
	}

	@Test
	public void unmutingWhenNotMutedKeepsTheGain() throws Exception {
		SoundPlayer player = player();
		player.setLevel(60);
		player.setMute(false);
		assertEquals(60, player.getLevel());
	}

	@Test
	public void setLevelReturnsTheLevelSet() throws Exception {
		assertEquals(40, player().setLevel(40));
	}

	@Test
	public void stateLeavesStartedWhenTheSoundEndsWithoutListeners() throws Exception {
		SoundPlayer player = player();
		player.start();
		// 300 ms is well past the 100 ms sound, so the player must fall back to PREFETCHED even
		// though nothing listens.
		Thread.sleep(300);
		assertEquals(Player.PREFETCHED, player.getState());
	}

	static int toneFrequency(int note) throws Exception {
		Sound.lastToneFrequency = 0;
		SoundUtil.playTone(note, 10, 50);
		return Sound.lastToneFrequency;
	}

	@Test
	public void noteTableHasTheRightFrequencies() throws Exception {
		// Frequencies are rounded to whole hertz, so neighbours can match: notes 21 and 22 (27.5
		// and 29.1 Hz) both give 28.
		int[] notes = { 21, 22, 53, 54, 55, 57, 88, 89, 108 };
		int[] hz = { 28, 28, 175, 175, 196, 220, 1319, 1397, 4186 };
		for (int i = 0; i < notes.length; i++)
			assertEquals("note " + notes[i], hz[i], toneFrequency(notes[i]));
	}

	@Test
	public void controlsAreFoundByFullNameAndUnknownOnesAreNull() throws Exception {
		SoundPlayer player = player();
		// The player serves as its own volume control when asked by the full interface name; an
		// unknown name gives null.
		assertSame(player, player.getControl("javax.microedition.media.control.VolumeControl"));
		assertNull(player.getControl("RateControl"));
	}
}
