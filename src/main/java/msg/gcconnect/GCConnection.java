/*
 * A background thread that queues HTTP POST requests, sends them one at a time, and turns each
 * line-based reply into a Hashtable. sendRequest appends a request Hashtable to the shared
 * requests Vector and wakes the thread. run drains that queue in FIFO order and calls transmit,
 * which posts the parameters and passes the body to parseResponse and parseFields. A blocking
 * caller waits on this object's monitor until run marks its request "ready", for up to 30 seconds;
 * otherwise run hands the result to the listener's rxData. The thread must be started before a
 * blocking call, or nothing ever marks the request ready and the caller times out.
 */
package msg.gcconnect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class GCConnection
extends Thread
{
    /**
     * Pending requests in arrival order, and also the monitor that run waits on for work. Each
     * entry holds the keys wait, urlParams, url and messageKey; run later adds response and ready
     * for blocking callers.
     */
    private Vector          requests    = new Vector();
    /**
     * Receives non-blocking results through rxData; its class name is also sent as the class
     * parameter with every request.
     */
    private GCMIDlet        listener    = null;
    /**
     * Cleared only by shutdown; run checks it after each wake-up and at the top of its loop.
     */
    private boolean         running;
    /**
     * Holds the connection of the request being transmitted; only transmit opens and closes it.
     */
    private HttpConnection  connection  = null;
    /**
     * When non-null, this turns on console tracing and is appended to every POST body as ident.
     */
    private String          ident       = null;
    /**
     * Sent unchanged as the x-up-subno request header on every POST.
     */
    private String          upSubno     = null;

    ////////////////////////////////////////////////////////////////
    //
    //  Public GCConnection API
    //

    public GCConnection(GCMIDlet listener) {
        this.listener = listener;
        running = true;
    }

    /**
     * Holds this object's monitor, but wait releases it so run can take the monitor to call
     * notifyAll. Returns the parsed reply only when waitForResponse is true; otherwise it returns
     * null and the reply goes to rxData. Failures surface as exceptions whose message is
     * "code;description".
     */
    final synchronized Hashtable sendRequest(
            String messageKey,
            String urlParams,
            String url,
            boolean waitForResponse
        ) throws Exception
    {
        // Enqueue the request, with flags indicating whether the requesting thread must
        // wait for a response
        Hashtable request = new Hashtable();
        request.put("wait", new Boolean(waitForResponse));
        request.put("urlParams", urlParams);
        request.put("url", url);
        request.put("messageKey", messageKey);
        // Vector methods lock the Vector themselves, so the append needs no outer lock; the notify
        // afterwards wakes run if it is blocked in requests.wait.
        requests.addElement(request);
        synchronized(requests) {
            requests.notify();
            }
        if (waitForResponse) {
            // the reply is kept in the request itself, so no other caller can take or reset it
            long end = System.currentTimeMillis() + 30000;
            while (!request.containsKey("ready") && System.currentTimeMillis() < end) {
                // Math.max keeps the argument at least 1, since wait(0) would block with no limit.
                // For example, if the deadline is exactly reached between the check and this call,
                // the wait is 1 ms instead of forever.
                wait(Math.max(1, end - System.currentTimeMillis()));
                }
            if (!request.containsKey("ready")) {
                throw new Exception("2012;Timed out waiting for response");
                }
            // If run stored no response, an error with no code is built, which the next check
            // turns into "2002;Unrecognized error from server".
            Hashtable response = (Hashtable)request.get("response");
            if (response == null) {
                response = new Hashtable();
                response.put("msgType", "error");
                }
            // Error replies, whether built locally by buildError or sent by the server, carry code
            // and description. For example, code 404 with description "404 Not Found" becomes the
            // exception message "404;404 Not Found".
            if ("error".equals(response.get("msgType"))) {
                if (response.get("code") == null || response.get("description") == null) {
                    throw new Exception("2002;Unrecognized error from server");
                    }
                throw new Exception(response.get("code") + ";" + response.get("description"));
                }
            return response;
            }
        return null;
        }

    ////////////////////////////////////////////////////////////////
    //
    //  Thread methods
    //

    public final void run() {
        while(running) {

            //  Wait until a request is sent

            if (ident != null) {
                System.out.println("GCConnection thread: waiting ...");
                }
            try {
                // The thread waits only when the queue is empty, so a request queued before run
                // reaches this point is still processed. It wakes on notify from sendRequest or
                // shutdown.
                synchronized(requests) {
                    if (requests.size() == 0) {
                        requests.wait();
                        }
                    }
                } catch (InterruptedException e) {}
            // shutdown clears running and notifies, so the thread exits here instead of draining
            // the queue.
            if (!running) {
                break;
                }

            // Process every queued request in order.

            while (requests.size() > 0) {
                Hashtable request = (Hashtable)requests.elementAt(0);
                requests.removeElementAt(0);
                boolean waitForResponse = ((Boolean)request.get("wait")).booleanValue();
                String messageKey = (String)request.get("messageKey");
                if (ident != null) {
                    System.out.println("Processing " + messageKey + " request");
                    }

                // Transmit the request to the server then process the server's
                // response appropriately.

                Hashtable response;
                try {
                    response = transmit(request);
                    if (ident != null) {
                        System.out.println("Got good response from HTTP request: " + response);
                        }
                    } catch(Exception e) {
                        if (ident != null) {
                            System.out.println("Exception in HTTP Request");
                            }
                        e.printStackTrace();
                        // transmit converts most failures itself. Exceptions that escape it, such
                        // as a null urlParams failing before its try block, are turned into code
                        // 2012 here.
                        response = buildError(messageKey, String.valueOf(2012), e.toString());
                        }

                // Notify the waiting requestor ...

                if (waitForResponse) {
                    if (ident != null) {
                        System.out.println("Synch request; notifying calling thread");
                        }
                    // The response must be stored before ready is set, because sendRequest reads
                    // response as soon as it sees ready.
                    if (response != null) {
                        request.put("response", response);
                        }
                    request.put("ready", Boolean.TRUE);
                    // notifyAll needs this object's monitor, which a blocked sendRequest caller
                    // has released inside wait.
                    synchronized (this) {
                        notifyAll();
                        }

                    // ... or call the applet.

                    } else {
                    // Exceptions from rxData are caught so that one failing callback does not stop
                    // the thread or the remaining queued requests.
                    try {
                        if (ident != null) {
                            System.out.println("Asynch request; calling " +
                                listener.getClass().getName() + ".rxData");
                            }
                        listener.rxData(response);
                        if (ident != null) {
                            System.out.println("- returned from rxData");
                            }
                        } catch (Exception e) {
                            if (ident != null) {
                                System.out.println("exception from rxData: " +
                                    e.toString());
                                e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        if (ident != null) {
            System.out.println("GCConnection thread: exiting ...");
            }
        }

    ////////////////////////////////////////////////////////////////
    //
    //  Internal methods
    //

    protected final void clearRequests() throws Exception {
        requests.removeAllElements();
        }

    /**
     * The queue is cleared before running is reset so that an inner drain loop in progress ends
     * early. The notify wakes run if it is blocked on an empty queue.
     */
    protected final synchronized void shutdown() throws Exception {
        clearRequests();
        running = false;
        synchronized(requests) {
            requests.notify();
            }
        }

    /**
     * Returns either the parsed reply or an error Hashtable. Connection failures become code 2012,
     * with dbSb's progress steps appended to the description. Any status other than 200 becomes an
     * error whose code is the HTTP status.
     */
    private Hashtable transmit(Hashtable request)
                        throws Exception {
        DataInputStream     is      = null;
        DataOutputStream    os      = null;
        StringBuffer    sb      = new StringBuffer();
        StringBuffer    dbSb    = new StringBuffer();
        String          mk      = (String)request.get("messageKey");
        String          url     = (String)request.get("url");
        // Works on a copy, so appending ident and class does not change the urlParams stored in
        // the request.
        StringBuffer    urlParam= new StringBuffer((String)request.get("urlParams"));
        try {
            //  Establish the URL connection and indicate that we want to POST information to the server.
            if (ident != null) {
                System.out.println("url: " + url);
                }
            dbSb.append("opening connection\n");
            connection = (HttpConnection)Connector.open(url,
                    Connector.READ_WRITE);
            dbSb.append("connection opened\n");

            //  When an ident is set, pass it to the server
            if (ident != null) {
                if (urlParam.length() > 0) {
                    urlParam.append("&");
                    }
                urlParam.append("ident=" + ident);
                System.out.println("urlParams: " + urlParam.toString());
                dbSb.append("ident=" + ident + "\n");
                }

            // Always pass the class name to the server
            if (urlParam.length() > 0) {
                urlParam.append("&");
                }
            urlParam.append("class=" + listener.getClass().getName() + "&v=4.0");

            //  Now send the request with the POST input
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Length", String.valueOf(urlParam.length()));
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("x-up-subno", upSubno);
            dbSb.append("writing stream\n");
            os = connection.openDataOutputStream();
            // The body is written as the platform-default bytes of the parameter string, limited
            // to urlParam.length() bytes.
            os.write(urlParam.toString().getBytes(), 0, urlParam.length());

            if ((connection.getResponseCode()) != HttpConnection.HTTP_OK) {
                String rcString = String.valueOf(connection.getResponseCode());
                return buildError(mk, rcString, rcString + " " + connection.getResponseMessage());
                }
            dbSb.append("reading stream\n");
            is = connection.openDataInputStream();
            int c;
            // The body is read one byte at a time, and each byte is cast straight to one char.
            while((c = is.read()) != -1) {
                sb.append((char)c);
                }

            //  Clean up and close the connection.
            } catch(Exception e) {
                // Returning from the catch still runs the finally block, so the streams and
                // connection are closed on failure too.
                return buildError(mk, String.valueOf(2012), e.toString() + "\n" + dbSb.toString());
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                            }
                        if (os != null) {
                            os.close();
                            }
                        if (connection != null) {
                            connection.close();
                            }
                        } catch (Exception e) {
                            if (ident != null) {
                                System.out.println("Exception " + e.getClass().getName() +
                                    ": " + e.toString() + " while closing streams");
                                }
                            }
                        }

        //  Parse the message and return a hashtable of values.
        if (ident != null) {
            System.out.println("about to parse response on message:\n<" +
                sb.toString() + ">\n");
            }
        try {
            // With useException false, format problems detected by parseResponse come back as
            // error Hashtables. Exceptions thrown by parseFields or by the length check, including
            // index errors from truncated bodies, become code 2014 here.
            return parseResponse(sb.toString(), false, mk);
            } catch (Exception e) {
                System.out.println("exception from parseResponse: " + e.toString());
                return buildError(mk, String.valueOf(2014), "malformed message");
                }
        }

    /**
     * Sets methodKey so that local errors have the same shape as parsed server messages.
     */
    private static Hashtable buildError(String messageKey, String code, String description) {
        Hashtable result = new Hashtable();
        result.put("methodKey", messageKey);
        result.put("msgType", "error");
        result.put("code", code);
        result.put("description", description);
        return result;
        }

    /**
     * The body's first line must be "message" or "error"; the rest is fields. For example,
     * "message\nmethodKey=login\ncount:I=3\n" yields methodKey "login", count as Integer 3 and
     * msgType "message".
     */
    private static Hashtable parseResponse(String message, boolean useException,
                        String messageKey) throws Exception {

        //  Read the response from the server
        if (message == null) {
            if (useException) {
                throw new Exception("2001;No response from server.");
                } else {
                    return buildError(messageKey, String.valueOf(2001),
                        "No response from server.");
                    }
            }

        //  Make sure the first line is valid
        int endOfLine = message.indexOf('\n', 0);
        if (endOfLine == -1) {
            if (useException) {
                throw new Exception("2002;Response not formatted properly.");
                } else {
                    return buildError(messageKey, String.valueOf(2002),
                        "Response not formatted properly.");
                    }
            }
        String msgType = message.substring(0, endOfLine);
        if (!"message".equals(msgType) && !"error".equals(msgType)) {
            if (useException) {
                throw new Exception("2003;Unknown server message.");
                } else {
                    return buildError(messageKey, String.valueOf(2003), "Unknown server message.");
                    }
            }

        // Everything is OK, so parse the message.

        Hashtable parsedMessage = new Hashtable();
        // parseFields must consume the whole body. In the example it returns 26, and 7 + 1 + 26
        // equals the length of 34. Unconsumed text, such as a last line with no newline, throws
        // regardless of useException.
        if (endOfLine + 1 + parseFields(message.substring(endOfLine + 1), parsedMessage) != message.length()) {
            throw new Exception("2002;Response not formatted properly.");
            }

        // Verify that we have the elements of a well-formed message

        if (parsedMessage.get("methodKey") == null) {
            throw new Exception("2002;Unrecognized response from server");
            }
        if ("error".equals(msgType)) {
            if (parsedMessage.get("code") == null || parsedMessage.get("description") == null) {
                if (useException) {
                    throw new Exception("2002;Unrecognized error from server");
                    } else {
                        return buildError(messageKey, String.valueOf(2002),
                            "Unrecognized error from server.");
                        }
                }
            // When useException is false, a well-formed server error is returned as a Hashtable
            // with msgType "error", which sendRequest then raises as "code;description".
            if (useException) {
                throw new Exception(parsedMessage.get("code") + ";" + parsedMessage.get("description"));
                }
            }
        // This is set after parsing, so it overrides any field that was itself named msgType.
        parsedMessage.put("msgType", msgType);

        return parsedMessage;

        }

    /**
     * Returns the number of characters consumed. Parsing stops when no newline remains or a line
     * starts with ',', ')' or '}', which lets list and map parsing resume at that terminator. An
     * empty line is skipped; any other line that fits no form throws 2002.
     */
    private static int parseFields(String message, Hashtable container) throws Exception {

        int offset = 0;
        int endOfLine = 0;
        int start = 0;
        while ((endOfLine = message.indexOf('\n', offset)) != -1 &&
               message.charAt(offset) != ',' &&
               message.charAt(offset) != ')' &&
               message.charAt(offset) != '}' ) {

            // Parse the name and the value
            int equalSign = message.indexOf('=', offset);
            // The '=' must fall on the current line and not at its start. Otherwise a header such
            // as "items(" followed by "id=1" would be misread as a field.
            if (equalSign > 0 && equalSign < endOfLine) {
                String key = message.substring(offset, equalSign);
                StringBuffer value = new StringBuffer(message.substring(equalSign + 1, endOfLine));

                // Now see if there's any additional lines concatenated on
                // the value
                start = endOfLine + 1;
                offset = start;
                // Continuation lines start with a space; the space is dropped and the text is
                // joined with "\n". For example, "note=a\n b\n" gives "a\nb".
                while (start < message.length() &&
                       message.charAt(start) == ' ' &&
                       (endOfLine = message.indexOf('\n', start)) != -1) {
                    value.append("\n" + message.substring(start + 1, endOfLine));
                    start = endOfLine + 1;
                    offset = start;
                    }

                // If the field has a type indicator in the field name then
                // type the contents of the variable properly.

                int typeIndicatorStart;
                if ((typeIndicatorStart = key.indexOf(':')) > 0 &&
                        typeIndicatorStart < key.length()) {
                    String fieldType = key.substring(typeIndicatorStart + 1);
                    if ("Z".equals(fieldType)) {
                        container.put(key.substring(0, typeIndicatorStart),
                            new Boolean("true".equals(value.toString())));
                    } else if ("S".equals(fieldType)) {
                        container.put(key.substring(0, typeIndicatorStart),
                            new Short(Short.parseShort(value.toString())));
                    } else if ("J".equals(fieldType)) {
                        container.put(key.substring(0, typeIndicatorStart),
                            new Long(Long.parseLong(value.toString())));
                    } else if ("B".equals(fieldType)) {
                        container.put(key.substring(0, typeIndicatorStart),
                            new Byte(Byte.parseByte(value.toString())));
                    } else if ("I".equals(fieldType)) {
                        container.put(key.substring(0, typeIndicatorStart),
                            Integer.valueOf(value.toString()));
                    }
                } else {
                    container.put(key, value.toString());
                }
            } else if (endOfLine > 0 && message.charAt(endOfLine - 1) == '(') {
                String key = message.substring(offset, endOfLine - 1);


                start = endOfLine + 1;
                offset = start;
                Vector vector = new Vector();
                Hashtable element;
                while (true) {
                    element = new Hashtable();
                    // The recursive call returns a count relative to offset; elements that parse
                    // to nothing are left out of the list.
                    offset += parseFields(message.substring(offset), element);
                    if (element.size() > 0) {
                        vector.addElement(element);
                    }
                    if (message.charAt(offset) == ',') {
                        offset += 2;
                    } else {
                        break;
                    }
                }
                if (message.charAt(offset) == ')') {
                    offset += 2;
                    container.put(key, vector);
                } else {
                    throw new Exception("2002;Response not formatted properly.");
                }
            } else if (endOfLine > 0 && message.charAt(endOfLine - 1) == '{') {
                String key = message.substring(offset, endOfLine - 1);


                int startOfMap = endOfLine + 1;
                Hashtable map = new Hashtable();
                offset = startOfMap + parseFields(message.substring(startOfMap), map);
                container.put(key, map);
                if (message.charAt(offset) == '}') {
                    offset += 2;
                } else {
                    throw new Exception("2002;Response not formatted properly.");
                }
            } else if (endOfLine != offset) {
                throw new Exception("2002;Response not formatted properly.");
            } else {
                offset = endOfLine + 1;
            }
        }

        return offset;

    }

    /**
     * Affects only requests transmitted after the call, through the x-up-subno header.
     */
    protected final void setUpSubno(String upSubno) {
        this.upSubno = upSubno;
        }

    /**
     * A non-null value enables tracing and adds the ident parameter to later requests.
     */
    protected final void setIdent(String ident) {
        this.ident = ident;
        }

    }
