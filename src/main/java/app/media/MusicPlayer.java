/*
 * Plays audio clips through the MIDP media API, keeping one Player per numbered slot. Clip bytes
 * come from the game's resources (loadSound) or a MIDI file on the classpath (loadMidi). play
 * loads the fixed tracks and, if priority allows, records the clip as pending; a later call to run
 * starts it. run frees the previous active clip's player and keeps a queue of slots that hold
 * players, oldest first, so it can evict one of the same type before creating a new player.
 */
package app.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer implements Runnable {

	private GameEngine game;
	private int clipCount;
	/**
	 * Holds slots that have players, least recently started first. run removes a slot before
	 * appending it, so each slot appears at most once and queueSize stays within clipCount.
	 */
	private int[] queue;
	private int queueSize;
	public static final int NO_CLIP = -1;
	public static final int NO_PENDING = -1;
	private volatile boolean stopped;
	/**
	 * Holds the clip that play chose for run to consume, or NO_PENDING. run clears it before
	 * trying to start, so a failed start drops the request.
	 */
	private int pendingClip;
	public static final int ALL_CLIPS = -1;
	/**
	 * Holds the slot that run last switched to; when another clip is requested, this slot's player
	 * is deallocated and closed first.
	 */
	private int activeClip;
	private int playingClip;
	public static final int PLAY_ONCE = 1;
	public static int lastChannel = -1;
	/**
	 * Holds a per-slot format code. mimeTypeFor turns it into a content type, and it also decides
	 * which slots can evict each other and whether run rewinds.
	 */
	private byte[] clipTypes;
	private Player[] players;
	private int[] loopCounts;
	private int[] priorities;
	private Player currentPlayer;
	private byte[][] clipData;

	public synchronized void stopAll() {
		if (!stopped) {
			release(ALL_CLIPS);
		}
	}

	public boolean isReady() {
		// Calls syncSettings before reading soundOn, so the check sees whatever that call leaves
		// in the engine.
		game.syncSettings(false);
		return !stopped && game.soundOn;
	}

	static String mimeTypeFor(byte type) {
		if (type == 1) {
			return "audio/x-wav";
		}
		if (type == 2) {
			return "audio/mpeg";
		}
		if (type == 3) {
			return "audio/amr";
		}
		if (type == 8) {
			return "audio/x-tone-seq";
		}
		if (type == 9) {
			return "audio/imelody";
		}
		// Any type without a match, including the default 0, falls back to MIDI.
		return "audio/midi";
	}

	public synchronized void run() {
		if (!isReady()) {
			return;
		}
		int clip = pendingClip;
		if (clip < 0) {
			return;
		}
		Player player;
		if (activeClip != clip) {
			// Switching clips releases the previous clip's player entirely; failures are ignored,
			// and the new clip becomes active regardless.
			if (activeClip >= 0 && (player = players[activeClip]) != null) {
				try {
					player.deallocate();
					player.close();
					player = null;
					players[activeClip] = null;
				} catch (Throwable t) {
				}
			}
			activeClip = clip;
		}
		pendingClip = NO_PENDING;

		player = players[clip];

		// A player made by loadSound or loadMidi starts unrealized. If realizing fails, the player
		// is closed, dropped from the queue and rebuilt below.
		if (player != null && player.getState() == Player.UNREALIZED) {
			try {
				player.realize();
			} catch (Throwable t) {
				player.close();
				player = null;
				players[clip] = null;
				for (int i = 0; i < queueSize; ++i) {
					if (queue[i] == clip) {
						for (int j = i + 1; j < queueSize; ++j) {
							queue[j - 1] = queue[j];
						}
						--queueSize;
						break;
					}
				}
			}
		}

		if (player == null) {
			// the queue runs from least to most recently played; free the oldest player of the same type
			for (int i = 0; i < queueSize; ++i) {
				int candidate = queue[i];
				if (clipTypes[clip] == clipTypes[candidate] && players[candidate] != null) {
					players[candidate].close();
					players[candidate] = null;
					for (int j = i + 1; j < queueSize; ++j) {
						queue[j - 1] = queue[j];
					}
					--queueSize;
					break;
				}
			}
			// Builds a fresh player from the slot's stored bytes; if this fails, run returns with
			// the request already cleared.
			try {
				player = Manager.createPlayer(new ByteArrayInputStream(clipData[clip]), mimeTypeFor(clipTypes[clip]));
				players[clip] = player;
				player.realize();
			} catch (Throwable t) {
				return;
			}
		}
		// Moves the clip to the tail of the queue, marking it as the most recently played.
		for (int i = 0; i < queueSize; ++i) {
			if (queue[i] == clip) {
				for (int j = i + 1; j < queueSize; ++j) {
					queue[j - 1] = queue[j];
				}
				--queueSize;
				break;
			}
		}
		queue[queueSize++] = clip;
		try {
			player.prefetch();
		} catch (Throwable t) {
			return;
		}
		// Types 0 and 9 skip the rewind; every other type restarts from time 0 once prefetched.
		if (clipTypes[clip] != 0 && clipTypes[clip] != 9) {
			try {
				if (player.getState() == Player.PREFETCHED) {
					player.setMediaTime(0L);
				}
			} catch (Throwable t) {
			}
		}
		try {
			// In the media API a loop count of -1 repeats without end, so track 0 as loaded by
			// play keeps looping until stopped.
			player.setLoopCount(loopCounts[clip]);
		} catch (Throwable t) {
		}
		try {
			player.start();
		} catch (Throwable t) {
			return;
		}
		playingClip = clip;
		currentPlayer = player;
	}

	public synchronized void loadSound(int slot, int resourceId, int loopCount, int priority) {
		if (stopped) {
			return;
		}
		loopCounts[slot] = loopCount;
		priorities[slot] = priority;
		// The loop count and priority are updated even when the slot already has a player; only
		// the loading is skipped.
		if (players[slot] != null) {
			return;
		}
		try {
			byte[] data = game.readBytes(resourceId);
			// Only the low ten bits of the id index chunkTypes: play's 1047 becomes 1047 & 0x3ff =
			// 23.
			clipTypes[slot] = game.chunkTypes[resourceId & 0x3ff];
			System.gc();
			clipData[slot] = data;
			// If createPlayer throws, the error is swallowed and the player stays null, but
			// clipData already holds the bytes, so run can still build a player later.
			players[slot] = Manager.createPlayer(new ByteArrayInputStream(data), mimeTypeFor(clipTypes[slot]));
		} catch (Throwable t) {
		}
	}

	/**
	 * Unlike loadSound, this runs even when stopped, always replaces the slot's player and leaves
	 * clipTypes unchanged, so run treats the slot by its existing type, where the default 0 maps
	 * to MIDI.
	 */
	public synchronized void loadMidi(int slot, String path, int loopCount, int priority) {
		loopCounts[slot] = loopCount;
		priorities[slot] = priority;
		try {
			InputStream is = getClass().getResourceAsStream(path);
			if (is == null) {
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			try {
				// Copies the stream in 1024-byte chunks until read returns -1 at its end.
				for (int n; (n = is.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			byte[] data = out.toByteArray();
			System.gc();
			clipData[slot] = data;
			players[slot] = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
		} catch (Throwable t) {
			System.out.println("Exception: " + t);
		}
	}

	public synchronized void release(int clip) {
		// ALL_CLIPS recurses over every slot index below clipCount; any other value must be a
		// valid slot index.
		if (clip == ALL_CLIPS) {
			for (int i = 0; i < clipCount; ++i) {
				release(i);
			}
			return;
		}
		if (players[clip] != null) {
			players[clip].close();
			players[clip] = null;
			System.gc();
		}
	}

	public void play(int dummy, int trackId) {
		// Tracks 0 to 3 first close every player, so the chosen track is always reloaded from
		// scratch.
		if (trackId >= 0 && trackId <= 3) {
			releaseAll();
		}
		if (trackId == 0) {
			loadSound(0, 1047, -1, 6);
		}
		if (trackId == 1) {
			loadMidi(trackId, "/InGame1.mid", 1, 6);
		}
		if (trackId == 2) {
			loadMidi(trackId, "/InGame2.mid", 1, 6);
		}
		if (trackId == 3) {
			loadMidi(trackId, "/Boss.mid", 1, 6);
		}
		// Nothing becomes pending when sound is off or the track's bytes failed to load.
		if (!isReady() || clipData[trackId] == null) {
			return;
		}
		// A request loses only to a strictly higher priority, held either by the pending clip or
		// by the clip that is playing. With a priority-6 track started, another priority-6 request
		// is accepted.
		if (pendingClip >= 0) {
			if (priorities[pendingClip] > priorities[trackId]) {
				return;
			}
		}
		Player prevPlayer;
		int prevClip = playingClip;
		if ((prevPlayer = currentPlayer) != null && prevPlayer.getState() == Player.STARTED) {
			if (priorities[prevClip] > priorities[trackId]) {
				return;
			}
		}
		// Only records the request; the clip starts the next time run is called.
		pendingClip = trackId;
	}

	private void releaseAll() {
		try {
			// Unlike release, this leaves the queue alone, which is why run's eviction loop checks
			// players[candidate] != null to skip these entries.
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].close();
				}
				players[i] = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stops whatever player run last started, whichever slot is passed, and discards any pending
	 * request.
	 */
	public synchronized void stop(int slot) {
		if (currentPlayer != null) {
			try {
				Player player = currentPlayer;
				if (player.getState() == Player.STARTED) {
					player.stop();
				}
			} catch (Throwable t) {
			}
			currentPlayer = null;
		}
		pendingClip = NO_PENDING;
		playingClip = NO_CLIP;
	}

	public MusicPlayer(GameEngine game, int maxSlots) {
		this.game = game;
		this.pendingClip = NO_PENDING;
		playingClip = NO_PENDING;
		clipCount = maxSlots;
		loopCounts = new int[clipCount];
		priorities = new int[clipCount];
		clipTypes = new byte[clipCount];
		clipData = new byte[clipCount][];
		queue = new int[clipCount];
		players = new Player[clipCount];
		activeClip = NO_CLIP;
		// Stores this instance in the engine's controller field as the last step, after every
		// per-slot array exists.
		this.game.controller = this;
	}
}
