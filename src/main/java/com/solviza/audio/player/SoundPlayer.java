package com.solviza.audio.player;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.VolumeControl;

/**
 * Wrapper for the Nokia Sound class that implements Player.
 */
public class SoundPlayer implements Player, SoundListener, VolumeControl {

	private Sound sound = null;
	private Vector listeners;
	private String contentType;
 	private int state;
 	private int soundType; 	
 	private long duration = 0;
 	private int loopCount = 1;
	private SoundPlayer()
	{		
	}
	/**
	 * Unknown content types fall back to the tone format; only the WAV type selects FORMAT_WAV.
	 */
	protected SoundPlayer(byte [] data, String aContentType)
	{
		contentType = aContentType;
		soundType = Sound.FORMAT_TONE;
		if (contentType.equals(SoundUtil.WAV_TYPE))
		{
			soundType = Sound.FORMAT_WAV;
		}
		else if (contentType.equals(SoundUtil.TONE_SEQ_TYPE))
		{
			soundType = Sound.FORMAT_TONE;
		}
		sound = new Sound(data, soundType);	
		listeners = new Vector();
		// Registers this object so that Nokia sound events reach soundStateChanged and are passed
		// on to the PlayerListeners.
		sound.setSoundListener(this);
		state = Player.UNREALIZED;
	}
	/**
	 * Adds a PlayerListener
	 * @param playerListener changes to the Player will be reported to this listener
	 */
	public void addPlayerListener(PlayerListener playerListener)
	{
		listeners.addElement(playerListener);
	}
	/**
	 * See {@link Player#close()}
	 */
	public void close() {
		sound.release();
		state = Player.CLOSED;
		notifyPlayerListeners(PlayerListener.CLOSED);
	}

	/**
	 * See {@link Player#deallocate()}
	 */
	public void deallocate() {
		// Unlike close, this sends no listener event.
		sound.release();
		state = Player.UNREALIZED;
	}

	/**
	 * See {@link Player#getContentType()}
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * See {@link Player#getDuration()}
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * See {@link Player#getMediaTime()}
	 */
	public long getMediaTime() {
		return -1;
	}

	/**
	 * See {@link Player#getState()}
	 */
	public int getState() {
		return state;
	}

	/**
	 * See {@link Player#prefetch()}
	 */
	public void prefetch() throws MediaException {
		// Only the reported state changes here. The data was already handed to Sound in the
		// constructor.
		state = Player.PREFETCHED;
		
	}

	/**
	 * See {@link Player#realize()}
	 */
	public void realize() throws MediaException {
		state = Player.REALIZED;
		
	}

	/**
	 * See {@link Player#removePlayerListener(PlayerListener)}
	 */
	public void removePlayerListener(PlayerListener playerListener) {
		listeners.removeElement(playerListener);		
	}

	/**
	 * See {@link Player#setLoopCount(int)}
	 */
	public void setLoopCount(int count) {
		// -1 is the Player value for looping indefinitely, and it reaches Sound.play as 0. Other
		// counts are passed through unchanged.
		if (count == -1)
		{
			loopCount = 0;
		}
		else
		{
			loopCount = count;
		}
	}

	/**
	 * See {@link Player#setMediaTime(long)}
	 */
	public long setMediaTime(long now) throws MediaException {
		return -1;
	}

	/**
	 * See {@link Player#start()}
	 */
	public void start() throws MediaException {
		state = Player.STARTED;
		sound.play(loopCount);
		notifyPlayerListeners(PlayerListener.STARTED);
		
	}

	/**
	 * See {@link Player#stop()}
	 */
	public void stop() throws MediaException {
		sound.stop();
		state = Player.PREFETCHED;
		notifyPlayerListeners(PlayerListener.STOPPED);
	}

	/**
	 * See {@link Player#getControls()}
	 */
	public Control[] getControls() {
		// The only control supported at the moment is VolumeControl
		return new Control[]{this};
	}
	/**
	 * See {@link Player#getControl(String)}
	 */
	public Control getControl(String controlName) {
		// Both the short name and the fully qualified interface name are accepted; any other name
		// gives null.
		if (controlName.equals("VolumeControl") || controlName.equals("javax.microedition.media.control.VolumeControl"))
			return this;
		else
			return null;
	}
	
	/**
	 * Converts soundStateChanged events to playerUpdate
	 */
	public void soundStateChanged(Sound sound, int event) {
		// Event codes other than 0, 1 and 3 leave the state unchanged and notify no listener. The
		// state is updated once, before any listener runs.
		if (event == 0)
			state = Player.STARTED;
		else if (event == 1)
			state = Player.PREFETCHED;
		else if (event == 3)
			state = Player.UNREALIZED;
		// Notify all listeners
        for (int i = 0; i < listeners.size(); i++) 
        {
        	PlayerListener listener = (PlayerListener) listeners.elementAt(i);
        	switch (event)
        	{
        	case 0: // playing
        		listener.playerUpdate(this, PlayerListener.STARTED, sound);
        		break;
        	case 1: // stopped
        		listener.playerUpdate(this, PlayerListener.STOPPED, sound);
        		break;
        	case 3: // uninitialized
        		listener.playerUpdate(this, PlayerListener.CLOSED, sound);
        		break;
        	}
        }
		
	}
	private void notifyPlayerListeners( String event )
	{
		// Notify all listeners
        for (int i = 0; i < listeners.size(); i++) 
        {
        	PlayerListener listener = (PlayerListener) listeners.elementAt(i);
        	// Listeners receive the Sound itself as the event data.
        	listener.playerUpdate(this, event, sound);
        }
	}
	/**
	 * Not Implemented
	 */
	public void setTimeBase(TimeBase master) throws MediaException {
		throw new MediaException("setTimeBase not supported");
	}
	/**
	 * Not Implemented
	 */
	public TimeBase getTimeBase() {
		throw new Error("getTimeBase not supported");
	}

	// Gain to restore when unmuting.
	private int savedGain;
	/**
	 * See {@link VolumeControl#setMute(boolean)}
	 */
	public void setMute(boolean mute) {
		// The current gain is saved so that unmuting can restore it. Unmuting while the gain is
		// not 0 does nothing.
		if (mute)
		{
			savedGain = sound.getGain();
			sound.setGain(0);
        }
        else if (isMuted())
        {
        	sound.setGain(savedGain);
        }
    }
	/**
	 * See {@link VolumeControl#isMuted()}
	 */
    public boolean isMuted()
    {
    	return (sound.getGain() == 0);
    }
    /**
	 * See {@link VolumeControl#setLevel(int)}
	 */
    public int setLevel(int level)
    {
    	if (level < 0)
    	{
    		level = 0;
    	}
    	else if (level > 100)
    	{
    		level = 100;
    	}
    	// Maps the 0..100 level onto a gain of 0..255 with integer division, so 50 becomes 127.
    	int gainLevel = (level * 255)/100;
    	sound.setGain(gainLevel);
    	return level;
    }
	/**
	 * See {@link VolumeControl#getLevel()}
	 */
    public int getLevel()
    {
    	// Integer division rounds down, so a level may not survive a round trip: setting 50 stores
    	// gain 127, which reads back as 49.
    	return (sound.getGain() * 100)/255;
    }
}
