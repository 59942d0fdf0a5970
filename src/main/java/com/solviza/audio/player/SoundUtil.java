package com.solviza.audio.player;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Sound player support built on the Nokia Sound class.
 * <p>
 * The following MIME types are supported:
 * <li>audio/x-wav
 * <li>audio/x-tone-seq
 * <p>
 */
public class SoundUtil {
	/**
	 * MIME type for wave encoded audio
	 */
	protected static final String WAV_TYPE = "audio/x-wav";
	/**
	 * MIME type for Tone Sequence encoded audio
	 */
	protected static final String TONE_SEQ_TYPE = "audio/x-tone-seq";
	/**
	 * Protocol for simple tone
	 */
	public static final String TONE_URL = "device://tone";
	/**
	 * MIDI note numbers and their frequencies in Hz.
	 */
	private static final int[][] NOTE_TABLE = { { 21, 28 }, { 23, 31 },
	{ 24, 33 }, { 26, 37 }, { 28, 41 }, { 29, 44 }, { 31, 49 },
	{ 33, 55 }, { 35, 62 }, { 36, 65 }, { 38, 73 }, { 40, 82 },
	{ 41, 87 }, { 43, 98 }, { 45, 110 }, { 47, 123 }, { 48, 131 },
	{ 50, 147 }, { 52, 165 }, { 53, 175 }, { 55, 196 }, { 57, 220 },
	{ 59, 247 }, { 60, 262 },
	{ 62, 294 }, { 64, 330 }, { 65, 349 }, { 67, 392 }, { 69, 440 },
	{ 71, 494 }, { 72, 523 }, { 74, 587 }, { 76, 659 }, { 77, 698 },
	{ 79, 784 }, { 81, 880 }, { 83, 988 }, { 84, 1047 }, { 86, 1175 },
	{ 88, 1319 }, { 89, 1397 },
	{ 91, 1568 }, { 93, 1760 }, { 95, 1976 }, { 96, 2093 },
	{ 98, 2349 }, { 100, 2637 }, { 101, 2793 }, { 103, 3136 },
	{ 105, 3520 }, { 107, 3951 }, { 108, 4186 } };
	private static final String PROTOCOLS[] = {"file://", "device://"};
	private static final String CONTENT_TYPES[] = {WAV_TYPE, TONE_SEQ_TYPE};

	/**
	 * See {@link Manager#createPlayer(InputStream, String)}
	 */
	public static Player createPlayer(InputStream in, String type) throws IOException, IllegalArgumentException {
		if (in == null)
		{
			throw new IllegalArgumentException("InputStream is null");
		}
		// The whole stream is copied into memory in 1 KB chunks before the Sound is built.
		byte[] readBuffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int length = 0;
		try
		{
			// The loop stops at end of stream and also on a zero-byte read.
			while ((length = in.read(readBuffer)) > 0)
			{
				baos.write(readBuffer, 0, length);
			}
		}
		finally
		{
			// The stream is closed even when reading fails.
			in.close();
		}
		return new SoundPlayer(baos.toByteArray(), type);		
	}


	/**
	 * See {@link Manager#createPlayer(String)}
	 * The locator "device://tone" is passed on to Manager.
	 */
	public static Player openPlayer(String locator) throws MediaException, IOException{
		if (locator.equals(TONE_URL))
		{
			// Only this exact locator goes to Manager, and the result is not wrapped in a
			// SoundPlayer.
			return Manager.createPlayer(locator);			
		}
		else if (locator.startsWith("file://"))
		{
			if (locator.endsWith(".ott"))
			{
				return createPlayer(locator.getClass().getResourceAsStream(locator.substring(7)), TONE_SEQ_TYPE);			
			}
			else if (locator.endsWith(".wav"))
			{
				return createPlayer(locator.getClass().getResourceAsStream(locator.substring(7)), WAV_TYPE);			
			}
			else
			{
				throw new MediaException("Unsupported protocol/type"); 
			}
		}
		else
		{
			throw new MediaException("Unsupported protocol/type"); 
		}
	}
	/**
	 * See {@link Manager#getSupportedProtocols(String)}
	 */
	public static String[] getProtocols(String content)
	{
		// The argument is ignored and the same array comes back on every call, so callers must not
		// modify it.
		return PROTOCOLS;
	}
	/**
	 * See {@link Manager#getSupportedContentTypes(String)}
	 */
	public static String[] getContentTypes(String string) {
		return CONTENT_TYPES;
	}
	/**
	 * Plays a simple tone with the Nokia Sound class.
	 * @param note MIDI note number, where 69 is A 440Hz
	 * @param duration in milliseconds
	 * @param velocity 100 is loud, 0 is "off".
	 * @throws MediaException
	 */
    public static void playTone(int note, int duration, int velocity) throws MediaException
    {
    	int freq = -1;
    	// Roundabout way to translate a specific note to a frequency
    	for( int iFreq = 0; iFreq < NOTE_TABLE.length; iFreq++)
    	{
    		if(NOTE_TABLE[iFreq][0] == note )
    		{
    			freq = NOTE_TABLE[iFreq][1];
    		}
    		else if (NOTE_TABLE[iFreq][0] < note && iFreq + 1 < NOTE_TABLE.length && NOTE_TABLE[iFreq+1][0] > note)
    		{
    			freq = NOTE_TABLE[iFreq][1];
    		}
    	}
    	Sound sound = new Sound(freq, duration);
    	// Velocity is doubled into the Sound gain, so 100 gives 200.
    	sound.setGain(velocity * 2);
    	sound.play(1);	
    };

}
