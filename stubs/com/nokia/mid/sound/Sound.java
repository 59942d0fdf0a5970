// Stand-in for the Nokia UI API's Sound (not served by any registry). A plain device stand-in:
// it plays nothing, but keeps the sound's state and gain and tells its listener when the sound
// starts (0), ends after its duration or data length (1) and is released (3). It notes the
// frequency of the last tone made, to show what a device would have sounded.
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int FORMAT_WAV = 5;

	private SoundListener listener;
	private long duration;
	private int gain = 255;
	private boolean released;
	private Thread playing;

	/** The frequency (Hz) given to the last tone made. */
	public static int lastToneFrequency;

	/** A sound from data; it lasts as long as a WAV header's byte rate says, else one ms a byte. */
	public Sound(byte[] data, int type) {
		duration = data.length;
		if (type == FORMAT_WAV && data.length >= 44) {
			long byteRate = (data[28] & 0xff) | (data[29] & 0xff) << 8 | (data[30] & 0xff) << 16 | (data[31] & 0xff) << 24;
			if (byteRate > 0)
				duration = (data.length - 44) * 1000L / byteRate;
		}
	}

	/** A tone of freq Hz lasting duration ms. */
	public Sound(int freq, long duration) {
		lastToneFrequency = freq;
		this.duration = duration;
	}

	public void setSoundListener(SoundListener soundListener) {
		listener = soundListener;
	}

	/** Plays loop times; 0 plays until stopped. */
	public void play(int loop) {
		if (released)
			return;
		stop();
		final long length = loop == 0 ? Long.MAX_VALUE : duration * loop;
		final Thread thread = new Thread() {
			public void run() {
				try {
					Thread.sleep(length);
				} catch (InterruptedException e) {
					return;
				}
				end(this);
			}
		};
		playing = thread;
		notifyState(0);
		thread.start();
	}

	public void stop() {
		Thread thread = playing;
		if (thread != null) {
			thread.interrupt();
			end(thread);
		}
	}

	public void release() {
		stop();
		released = true;
		notifyState(3);
	}

	public int getGain() {
		return gain;
	}

	public void setGain(int gain) {
		this.gain = Math.max(0, Math.min(255, gain));
	}

	private void end(Thread thread) {
		synchronized (this) {
			if (playing != thread)
				return;
			playing = null;
		}
		notifyState(1);
	}

	private void notifyState(int event) {
		if (listener != null)
			listener.soundStateChanged(this, event);
	}
}
