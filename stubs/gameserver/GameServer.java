// Stand-in for the game's server (the gameroom backend that GCConnection posts to): registers users,
// keeps ratings and recommendations, and computes leaderboards and user stats from a scores file.
package gameserver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Usage: GameServer port scoresFile. Listens on localhost:port; every path takes the same POSTs.
 * The scores file has one "leaderboardId,name,score" line per game played ('#' starts a comment).
 * An ident is derived from the user's name, so a user keeps it when the server restarts.
 */
public class GameServer implements HttpHandler {

	/** One game played: its leaderboard, player and score. */
	static class Score {
		int leaderboardId;
		String name;
		int score;
	}

	private final List<Score> scores = new ArrayList<Score>();
	private final Map<String, String> users = new HashMap<String, String>(); // ident -> name
	public final List<String> ratings = new ArrayList<String>(); // "ident rating comment"
	public int recommendations;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Game server listening on http://localhost:" + args[0] + "/gameroom");
	}

	/** Reads the scores and starts serving on localhost:port. */
	public static GameServer start(int port, String scoresFile) throws IOException {
		GameServer server = new GameServer();
		BufferedReader in = new BufferedReader(new FileReader(scoresFile));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] fields = line.split(",");
			Score s = new Score();
			s.leaderboardId = Integer.parseInt(fields[0].trim());
			s.name = fields[1].trim();
			s.score = Integer.parseInt(fields[2].trim());
			server.scores.add(s);
		}
		in.close();
		server.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.http.createContext("/", server);
		server.http.start();
		return server;
	}

	private HttpServer http;

	public void stop() {
		http.stop(0);
	}

	static String identOf(String name) {
		return "u" + Integer.toHexString(name.toLowerCase().hashCode());
	}

	/** The name behind an ident: a user registered here, or a player in the scores file. */
	private String nameOf(String ident) {
		if (ident == null)
			return null;
		if (users.containsKey(ident))
			return users.get(ident);
		for (Score s : scores)
			if (identOf(s.name).equals(ident))
				return s.name;
		return null;
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(body, "ISO-8859-1").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
		}
		String reply;
		synchronized (this) {
			reply = answer(params.get("methodKey"), params);
		}
		byte[] bytes = reply.getBytes("ISO-8859-1");
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(HttpExchange exchange) throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = exchange.getRequestBody().read(buf)) != -1)
			bytes.write(buf, 0, n);
		return bytes.toByteArray();
	}

	/** Computes the reply to one request, in the format GCConnection.parseResponse reads. */
	String answer(String method, Map<String, String> p) {
		String ident = p.get("ident");
		StringBuilder sb = new StringBuilder("message\nmethodKey=" + method + "\n");
		if ("registerUser".equals(method)) {
			String id = identOf(p.get("name"));
			users.put(id, p.get("name"));
			sb.append("ident=").append(id).append('\n');
		} else if ("rateGame".equals(method)) {
			int rating = Integer.parseInt(p.get("rating"));
			if (rating < 1 || rating > 10)
				return error(method, 2004, "Invalid rating");
			ratings.add(ident + " " + rating + " " + p.get("comment"));
		} else if ("recommendGame".equals(method)) {
			recommendations++;
		} else if ("getLeaderboard".equals(method)) {
			List<Score> board = ranking(Integer.parseInt(p.get("leaderboardId")));
			int start = Integer.parseInt(p.get("start"));
			int max = Integer.parseInt(p.get("maxResults"));
			sb.append("entries(\n");
			for (int i = start; i < board.size() && i < start + max; i++) {
				if (i > start)
					sb.append(",\n");
				sb.append("rank:I=").append(i + 1).append("\nname=").append(board.get(i).name)
						.append("\nscore:I=").append(board.get(i).score).append('\n');
			}
			sb.append(")\n");
		} else if ("getUserStats".equals(method)) {
			int id = Integer.parseInt(p.get("leaderboardId"));
			String name = nameOf(ident);
			if (name == null)
				return error(method, 5053, "User stats not available");
			int high = Integer.MIN_VALUE, low = Integer.MAX_VALUE, total = 0, games = 0;
			for (Score s : scores) {
				if (s.leaderboardId == id && s.name.equalsIgnoreCase(name)) {
					high = Math.max(high, s.score);
					low = Math.min(low, s.score);
					total += s.score;
					games++;
				}
			}
			if (games == 0)
				return error(method, 5053, "User stats not available");
			List<Score> board = ranking(id);
			int rank = 1;
			while (!board.get(rank - 1).name.equalsIgnoreCase(name))
				rank++;
			sb.append("bestRank=").append(rank).append("\nhighScore{\nscore:I=").append(high)
					.append("\n}\nlowScore{\nscore:I=").append(low).append("\n}\navgScore=").append(total / games)
					.append("\ngamesPlayed=").append(games).append('\n');
		} else {
			return error(method, 2010, "Unknown request " + method);
		}
		return sb.toString();
	}

	/** Each player's best score on the leaderboard, highest first. */
	private List<Score> ranking(int leaderboardId) {
		Map<String, Score> best = new HashMap<String, Score>();
		for (Score s : scores) {
			Score b = best.get(s.name.toLowerCase());
			if (s.leaderboardId == leaderboardId && (b == null || s.score > b.score))
				best.put(s.name.toLowerCase(), s);
		}
		List<Score> board = new ArrayList<Score>(best.values());
		Collections.sort(board, new Comparator<Score>() {
			public int compare(Score a, Score b) {
				return b.score != a.score ? b.score - a.score : a.name.compareTo(b.name);
			}
		});
		return board;
	}

	private static String error(String method, int code, String description) {
		return "error\nmethodKey=" + method + "\ncode=" + code + "\ndescription=" + description + "\n";
	}
}
