/*
 * A Player that plays no media. It only records a state value, a mute flag and a volume level, and
 * serves as its own VolumeControl and ToneControl. State changes are assigned directly, with no
 * check of the current state. Start, stop, close and volume changes send an event to every
 * registered listener through PlayerFactory.registerPlayerListener. Many methods have a
 * differently named twin with the same body. The twins differ in two places: setVolumeInternal
 * does not clamp, and findControl throws where getControl returns null.
 */
package com.solviza.packaging.platform.common;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

public class StubPlayer implements Player, VolumeControl, ToneControl
{
	
	/**
	 * Listeners are kept in registration order without a duplicate check, so a listener added
	 * twice receives each event twice.
	 */
	private Vector playerListeners = new Vector();
	/**
	 * Starts UNREALIZED, and no method ever sets this state again.
	 */
	private int playerState = Player.UNREALIZED;
	
	public void addListenerEntry(PlayerListener pl)
	{
		this.playerListeners.addElement(pl);	
	}
	
	public void markClosed()
	{
		this.playerState = Player.CLOSED;
		
		this.notifyListeners(PlayerListener.CLOSED, this);
	}

	/**
	 * Like deallocate, this moves to REALIZED from any state, even STARTED or CLOSED, and sends no
	 * event.
	 */
	public void markDeallocated()
	{
		this.playerState = Player.REALIZED;	
	}

	public String contentTypeUnset()
	{
		return null;
	}

	public long getDurationUnknown()
	{
		return 0;
	}

	public long getZeroMediaTime()
	{
		return 0;
	}

	public int currentPlayerState()
	{
		return this.playerState;
	}

	public void markPrefetched()
		throws MediaException
	{
		this.playerState = Player.PREFETCHED;
	}

	public void resetToRealized()
		throws MediaException
	{
		this.playerState = Player.REALIZED;
	}

	public void removeListenerEntry(PlayerListener pl)
	{
		this.playerListeners.removeElement(pl);	
	}

	public void applyLoopCount(int count)
	{
		
	}

	public long applyMediaTime(long now)
		throws MediaException
	{
		return 0;
	}

	public void startPlayback()
		throws MediaException
	{
		this.playerState = Player.STARTED;
		
		this.notifyListeners(PlayerListener.STARTED, this);	
	}

	public void stopPlayback()
		throws MediaException
	{
		this.playerState = Player.PREFETCHED;
		
		// The STOPPED event carries null data, while STARTED and CLOSED pass this player.
		this.notifyListeners(PlayerListener.STOPPED, null);
	}
	
	public Control []controlArray()
	{
		// The list is always empty, so the controls are reachable only by name through findControl
		// or getControl.
		return new Control[0];	
	}
	
	public Control findControl(String name)
	{
		// Only the short names match here. A fully qualified name, or any other name, throws
		// IllegalArgumentException.
		if (name.compareTo("VolumeControl") == 0)
		{
			return this;	
		}
		
		if (name.compareTo("ToneControl") == 0)
		{
			return this;	
		}
		
		throw new IllegalArgumentException();
	}

	/**
	 * This has the same body as notifyListeners.
	 */
	public void dispatchEventInternal(String event, Object data)
	{
		for (int i = 0; i < this.playerListeners.size(); i++)
		{
			PlayerFactory.registerPlayerListener(
					this, event,
					(PlayerListener)this.playerListeners.elementAt(i), data);
		}	
	}

	public void applySequenceData(byte[] sequence)
	{
		
	}

	/**
	 * Only stored and returned, with no effect on volume or events.
	 */
	boolean muted = false;
	
	public void setMuteFlag(boolean mute)
	{
		this.muted = mute;	
	}

	public boolean isMuteFlag()
	{
		return this.muted;
	}

	int volumeLevel = 100;
	
	/**
	 * Unlike setLevel this does not clamp: 150 is stored and returned as 150.
	 */
	public int setVolumeInternal(int newVolumeLevel)
	{
		this.volumeLevel = newVolumeLevel;
		
		this.notifyListeners(PlayerListener.VOLUME_CHANGED, null);
		
		return this.volumeLevel;
	}

	public int getVolumeInternal()
	{
		return this.volumeLevel;
	}

    public void setTimeBase(javax.microedition.media.TimeBase tb)
        throws MediaException
    {

    }
    public TimeBase getTimeBase()
    {
        return null;
    }
    public void addPlayerListener(PlayerListener playerListener)
    {
        this.playerListeners.addElement(playerListener);
    }
    public void close() 
    {
        this.playerState = Player.CLOSED;
        
        this.notifyListeners(PlayerListener.CLOSED, this);
    }
    public void deallocate()
    {
        this.playerState = Player.REALIZED;    
    }
    public String getContentType()
    {
        return null;
    }
    public long getDuration() 
    {
        return 0;
    }
    public long getMediaTime()
    {
        return 0;
    }
    public int getState()
    {
        return this.playerState;
    }
    public void prefetch() 
        throws MediaException 
    {
        this.playerState = Player.PREFETCHED;
    }
    public void realize()
        throws MediaException
    {
        this.playerState = Player.REALIZED;
    }
    public void removePlayerListener(PlayerListener playerListener)
    {
        this.playerListeners.removeElement(playerListener);
    }
    public void setLoopCount(int count)
    {
    }
    /**
     * The requested time is ignored, and the reported media time is always 0.
     */
    public long setMediaTime(long now)
        throws MediaException
    {
        return 0;
    }
    public void start()
        throws MediaException
    {
        this.playerState = Player.STARTED;
        
        this.notifyListeners(PlayerListener.STARTED, this);    
    }
    public void stop()
        throws MediaException
    {
        this.playerState = Player.PREFETCHED;
        
        this.notifyListeners(PlayerListener.STOPPED, null);
    }

    public Control [] getControls()
    {
        return new Control[0];    
    }
    public Control getControl(String controlType)
    {
        if (controlType.startsWith("javax.microedition.media.control."))
        {
            // 33 is the length of the "javax.microedition.media.control." prefix, so
            // "javax.microedition.media.control.VolumeControl" becomes "VolumeControl". Unknown
            // names fall through to null.
            controlType = controlType.substring(33);
        }

        if (controlType.compareTo("VolumeControl") == 0)
        {
            return this;    
        }
        
        if (controlType.compareTo("ToneControl") == 0)
        {
            return this;
        }
        
        return null;
    }
    public void notifyListeners(String event, Object eventData)
    {
        for (int i = 0; i < this.playerListeners.size(); i++)
        {
            // Delivery is handed to PlayerFactory one listener at a time, with this player, the
            // event name and the data.
            PlayerFactory.registerPlayerListener(
                    this, event,
                    (PlayerListener)this.playerListeners.elementAt(i),
                    eventData);
        }    
    }
    public void setSequence(byte[] sequence)
    {
    }
    public void setMute(boolean mute)
    {
        this.muted = mute;    
    }
    public boolean isMuted()
    {
        return this.muted;
    }
    public int setLevel(int newVolumeLevel)
    {
        // Clamped to the range 0 to 100: -5 becomes 0, 250 becomes 100 and 40 stays 40.
        // VOLUME_CHANGED is sent even when the level is unchanged.
        this.volumeLevel = newVolumeLevel < 0 ? 0 : (newVolumeLevel > 100 ? 100 : newVolumeLevel);
        
        this.notifyListeners(PlayerListener.VOLUME_CHANGED, null);
        
        return this.volumeLevel;
    }
    public int getLevel()
    {
        return this.volumeLevel;
    }
    public void setTimeBaseInternal(javax.microedition.media.TimeBase tb)
        throws MediaException
    {
    }
    public TimeBase timeBaseUnset()
    {
        return null;
    }
}
