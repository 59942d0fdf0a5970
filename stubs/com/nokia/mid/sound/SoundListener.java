// Stand-in for the Nokia UI API's SoundListener (not served by any registry): the one callback SoundPlayer implements.
package com.nokia.mid.sound;

public interface SoundListener {
	/** event: 0 playing, 1 stopped, 3 uninitialized (released). */
	public void soundStateChanged(Sound sound, int event);
}
