/*
 * Hands out Player objects and forwards content-type and protocol queries to the MMAPI Manager.
 * Each create method first calls ensureEventThread, which starts a thread running the shared
 * EventPump only while playerCount is zero. It then increments playerCount and returns a new
 * StubPlayer without reading its arguments. Listener registration is passed on to
 * EventPump.postPlayerEvent.
 */
package com.solviza.packaging.platform.common;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.protocol.DataSource;

public class PlayerFactory
{
	/**
	 * One Runnable shared by every event thread this class starts.
	 */
	static EventPump eventRunner = new EventPump();

	static int playerCount = 0;
	static Thread eventThread;

	public static Player createPlayer(InputStream stream, String contentType) throws IOException, MediaException {
		ensureEventThread();
		// The count rises after ensureEventThread, so only a call made while it is still zero
		// starts the thread.
		playerCount++;

		return new StubPlayer();
	}

	public static Player createPlayerFromLocator(String url) throws IOException, MediaException {
		ensureEventThread();
		playerCount++;

		return new StubPlayer();
	}

	public static String[] getSupportedContentTypes(String protocol) {
		return Manager.getSupportedContentTypes(protocol);
	}

	public static String[] getSupportedProtocols(String contentType) {
		return Manager.getSupportedProtocols(contentType);
	}

	/**
	 * Empty body; the three arguments are ignored, as they are in ignoreTripleChecked.
	 */
	public static void ignoreTriple(int free1, int free2, int free3) {
	}

	public static void addPlayerListener(Player player, String event, PlayerListener listener, Object data) {
		EventPump.postPlayerEvent(player, event, listener, data);
	}

	/**
	 * Same check and start as ensureEventThread, which is the method the create methods call.
	 */
	static void startEventThread() {
		if((playerCount == 0)) {
			eventThread = new Thread(eventRunner);
			eventThread.start();
		}
	}

	public static Player createPlayerFromStream(InputStream stream, String contentType) throws MediaException, IOException {
		ensureEventThread();
		playerCount++;

		return new StubPlayer();
	}

	public static Player createPlayerFromUrl(String url) throws MediaException, IOException {
		ensureEventThread();
		playerCount++;

		return new StubPlayer();
	}

	public static String[] listContentTypes(String protocol) {
		return Manager.getSupportedContentTypes(protocol);
	}

	public static String[] listProtocols(String contentType) {
		return Manager.getSupportedProtocols(contentType);
	}

	public static void ignoreTripleChecked(int free1, int free2, int free3) throws MediaException {
	}

	public static void registerPlayerListener(Player player, String event, PlayerListener listener, Object data) {
		EventPump.postPlayerEvent(player, event, listener, data);
	}

	static void ensureEventThread() {
		if((playerCount == 0)) {
			eventThread = new Thread(eventRunner);
			eventThread.start();
		}
	}

	public static Player createPlayerFromDataSource(DataSource dataSource) {
		ensureEventThread();
		playerCount++;

		return new StubPlayer();
	}
	/**
	 * Returns null rather than a TimeBase.
	 */
	public static TimeBase getTimeBase() { return null; }
}
