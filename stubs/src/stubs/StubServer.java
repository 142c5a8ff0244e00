// Stand-in for the congress data server and the news site medinfoweb.de (see the class comment).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Stand-in for the two servers the app reads and that can't be had here, told apart by the Host
 * header:
 * <ul>
 * <li>the congress data server (congress-data.example), which serves the files under
 * stubs/congress-data by path, e.g. /program/spring_meeting.json;</li>
 * <li>the news site medinfoweb.de, whose pages index.php?offset=N and article.php?articleID=ID are
 * built from stubs/medinfoweb-articles.txt, dated relative to today.</li>
 * </ul>
 * stubs/hosts points both names at 127.0.0.1. Start it from the project root with
 * {@code java stubs/src/stubs/StubServer.java}; it listens on 127.0.0.1 port 80.
 */
public class StubServer {

	private static final Charset PAGE_CHARSET = StandardCharsets.ISO_8859_1;
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	private final Path base;

	private StubServer(Path base) {
		this.base = base;
	}

	/**
	 * Serves the folder base (holding congress-data/ and medinfoweb-articles.txt) on 127.0.0.1.
	 */
	public static HttpServer start(Path base, int port) throws IOException {
		StubServer stub = new StubServer(base);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				stub.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get("stubs"), 80);
		System.out.println("Stand-in servers listening on 127.0.0.1:80");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();

		if (host.equals("congress-data.example")) {
			Path file = base.resolve("congress-data").resolve(path.substring(1)).normalize();
			if (file.startsWith(base.resolve("congress-data")) && Files.isRegularFile(file)) {
				send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file));
				return;
			}
		} else if (host.equals("medinfoweb.de") && query != null) {
			String page = null;
			if (path.equals("/index.php") && query.startsWith("offset=")) {
				page = indexPage(Integer.parseInt(query.substring(7)));
			} else if (path.equals("/article.php") && query.startsWith("articleID=")) {
				page = articlePage(query.substring(10));
			}
			if (page != null) {
				send(exchange, 200, "text/html; charset=ISO-8859-1", page.getBytes(PAGE_CHARSET));
				return;
			}
		}
		send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * One line an article: days ago|id|source|headline|text.
	 */
	private List<String[]> articles() throws IOException {
		return Files.readAllLines(base.resolve("medinfoweb-articles.txt"), StandardCharsets.UTF_8).stream()
				.filter(line -> !line.isBlank() && !line.startsWith("#"))
				.map(line -> line.split("\\|", 5))
				.toList();
	}

	private String indexPage(int offset) throws IOException {
		StringBuilder page = new StringBuilder("<html><body>\n<h1>Aktuelles vom ")
				.append(LocalDate.now().minusDays(offset).format(DATE)).append("</h1>\n");
		for (String[] article : articles()) {
			if (Integer.parseInt(article[0]) == offset) {
				page.append("<p><a href=\"article.php?articleID=").append(article[1]).append("&amp;offset=")
						.append(offset).append("\">").append(article[3]).append("</a></p>\n");
			}
		}
		return page.append("</body></html>\n").toString();
	}

	private String articlePage(String id) throws IOException {
		for (String[] article : articles()) {
			if (article[1].equals(id)) {
				String date = LocalDate.now().minusDays(Integer.parseInt(article[0])).format(DATE);
				return "<html><body><table>\n"
						+ "<tr><td><span class=\"headline\">" + article[3] + "</span></td></tr>\n"
						+ "<tr><td colspan=\"2\" valign=\"top\" class=\"hellgrauklein\" style=\"padding-bottom:6px;\">"
						+ date + " - " + article[2] + "</td></tr>\n"
						+ "<tr><td><span class=\"fliesstext\">" + article[4] + "</span></td></tr>\n"
						+ "</table></body></html>\n";
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
