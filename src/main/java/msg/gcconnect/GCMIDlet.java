package msg.gcconnect;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public abstract class GCMIDlet
extends MIDlet
{
    private GCConnection    connection  = null;

    ////////////////////////////////////////////////////////////////
    //
    //  Connection to the game's server
    //

    /** Starts the connection thread; the server's URL is the JAD property GC-Server-URL. */
    protected final void openConnection() {
        connection = new GCConnection(this);
        connection.start();
        }

    /** Sends a request to the server and waits for its reply; errors are thrown as "code;description". */
    protected final Hashtable request(String messageKey, String urlParams) throws Exception {
        return connection.sendRequest(messageKey,
            "methodKey=" + messageKey + (urlParams.length() > 0 ? "&" + urlParams : ""),
            getAppProperty("GC-Server-URL"), true);
        }

    /** Sets the ident that the server returned at registration; later requests carry it. */
    protected final void setIdent(String ident) {
        connection.setIdent(ident);
        }

    protected final void closeConnection() {
        try {
            connection.shutdown();
            } catch (Exception e) {}
        }

    /** Called by the connection thread with the reply to a request sent without waiting. */
    public abstract void rxData(Hashtable response);

    }
