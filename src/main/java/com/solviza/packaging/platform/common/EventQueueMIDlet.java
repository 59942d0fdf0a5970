// SKELETON: replace with the real class (issue 5)
package com.solviza.packaging.platform.common;
public abstract class EventQueueMIDlet extends javax.microedition.midlet.MIDlet {
    public abstract void startApp();
    public abstract void pauseApp();
    public abstract void destroyApp(boolean unconditional);
}
