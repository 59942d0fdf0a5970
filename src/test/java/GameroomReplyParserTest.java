/*
 * Checks how GameMidlet parses server replies. A local HTTP server answers every request with the
 * static reply string, and the emulated MIDlet is pointed at it through GC-Server-URL. Each test
 * assigns reply before calling getUserStats or getLeaderboard, because the handler reads the
 * string at request time. A good parse is checked through the returned Hashtable or Vector. A
 * failure is checked through a null result plus the errorMessage and errorCode left in GameCanvas,
 * which clearError resets before each test.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import support.Emulator;

/** GCConnection's reply parser, fed by a server that answers every request with the reply set here. */
public class GameroomReplyParserTest {
	/**
	 * The handler reads this on every request, so it must be set before the MIDlet call that sends
	 * one.
	 */
	static String reply;
	static GameMidlet midlet;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, and the real one is read back from
		// getAddress() when the server URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] bytes = reply.getBytes("ISO-8859-1");
				// The length passed is the byte count. With ISO-8859-1 each character is one byte,
				// so it equals the string length.
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		// The server line goes ahead of the leaderboard attributes, so the MIDlet sends its
		// requests to this server.
		Emulator.start("GameMidlet", "GC-Server-URL: http://localhost:" + server.getAddress().getPort() + "/\n"
				+ Gameroom.jad("All Time", "1"));
		midlet = GameCanvas.midlet;
	}

	@Before
	public void clearError() {
		// -1 stands for no code, so a test only sees errors that its own request set.
		GameCanvas.errorMessage = null;
		GameCanvas.errorCode = -1;
	}

	@Test
	public void typedFieldsListsAndMaps() {
		// Per the asserts, name:T=value picks the boxed type by its letter: Z Boolean, S Short, J
		// Long, B Byte, I Integer. A line starting with a space continues the previous value after
		// a newline. name( … ) holds comma-separated maps, and name{ … } holds one map.
		reply = "message\nmethodKey=getUserStats\non:Z=true\ns:S=7\nj:J=9000000000\nb:B=-3\ni:I=42\n"
				+ "text=two\n lines\nlist(\nn:I=1\n,\nn:I=2\n)\nmap{\nscore:I=5\n}\n";
		Hashtable h = midlet.getUserStats(1);
		assertEquals(Boolean.TRUE, h.get("on"));
		assertEquals(new Short((short) 7), h.get("s"));
		assertEquals(new Long(9000000000L), h.get("j"));
		assertEquals(new Byte((byte) -3), h.get("b"));
		assertEquals(new Integer(42), h.get("i"));
		assertEquals("two\nlines", h.get("text"));
		Vector list = (Vector) h.get("list");
		assertEquals(2, list.size());
		assertEquals(new Integer(2), ((Hashtable) list.elementAt(1)).get("n"));
		assertEquals(new Integer(5), ((Hashtable) h.get("map")).get("score"));
	}

	@Test
	public void emptyList() {
		reply = "message\nmethodKey=getLeaderboard\nentries(\n)\n";
		// A list opened and at once closed comes back as an empty Vector, not a null result.
		assertEquals(0, midlet.getLeaderboard(1, 10, 0, 0, 0).size());
	}

	/** Sends a request that gets the reply and returns the error code it shows. */
	private int errorCodeOf(String badReply) {
		clearError();
		reply = badReply;
		assertNull(midlet.getUserStats(1));
		assertNotNull(GameCanvas.errorMessage);
		return GameCanvas.errorCode;
	}

	@Test
	public void malformedReplies() {
		// Per these cases, a lone first line or an error reply with no code gives 2002, and an
		// unknown first line gives 2003. A stray close, an unclosed list, mismatched brackets, a
		// line without '=' or a reply lacking methodKey gives 2014.
		assertEquals(2002, errorCodeOf("message"));
		assertEquals(2002, errorCodeOf("error\nmethodKey=getUserStats\n"));
		assertEquals(2003, errorCodeOf("hello\nmethodKey=getUserStats\n"));
		assertEquals(2014, errorCodeOf("message\nmethodKey=getUserStats\n)\n"));
		assertEquals(2014, errorCodeOf("message\nmethodKey=getUserStats\nlist(\nn=1\n"));
		assertEquals(2014, errorCodeOf("message\nmethodKey=getUserStats\nmap{\nn=1\n)\n"));
		assertEquals(2014, errorCodeOf("message\nno key\n"));
		assertEquals(2014, errorCodeOf("message\nx=1\n"));
	}

	@Test
	public void errorReplyShowsItsDescription() {
		// The code field becomes errorCode, and the description comes back with underscores turned
		// to spaces and a full stop added.
		assertEquals(7001, errorCodeOf("error\nmethodKey=getUserStats\ncode=7001\ndescription=Server_busy\n"));
		assertEquals("Server busy.", GameCanvas.errorMessage);
	}
}
