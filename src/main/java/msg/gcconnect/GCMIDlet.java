// SKELETON: replace with the real class (issue 3)
package msg.gcconnect;
import java.util.Hashtable;
public abstract class GCMIDlet extends javax.microedition.midlet.MIDlet {
    public void rxData(Hashtable response) { }
}
