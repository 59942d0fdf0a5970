// SKELETON: replace with the real class (issue 6)
package com.solviza.packaging.platform.common;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
public class EventPump implements Runnable {
    public void run() { }
    public static void postPlayerEvent(Player p, String event, PlayerListener l, Object data) { }
}
