/*
 * Tests SCMedinfowebParser, a task that takes a Date, against StubServer and against a small
 * server built here that fails on purpose. setUp makes async tasks run synchronously on the test
 * thread. It also hands the parser a bare activity and an ArrayAdapter whose backing list is days,
 * so the assertions read the parser's output straight from that list. parse() runs one task and
 * then idles the main looper so that results posted to the main thread arrive before any
 * assertion.
 */
package de.belvetor.medinfoweb_parser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SCMedinfowebParserTest {

	private final List<MedinfowebNewsDay> days = new ArrayList<MedinfowebNewsDay>();
	private ArrayAdapter<MedinfowebNewsDay> adapter;
	private Activity activity;

	@Before
	public void setUp() {
		// With this executor, doInBackground runs inside execute on the test thread. That is why
		// an interrupt from cancel(true) lands on the test thread itself.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Resource id 0 is never inflated here, because no views are requested. ArrayAdapter
		// stores its items in the list it is given, so whatever the parser adds appears in days.
		adapter = new ArrayAdapter<MedinfowebNewsDay>(activity, 0, days);
	}

	private static Date daysAgo(int days) {
		// Gives midnight in the system zone n days before today, so daysAgo(2) is two days back at
		// 00:00. The parser's dates must match this exactly for the Date equality checks to pass.
		return Date.from(LocalDate.now().minusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	private void parse(Date date) {
		// A fresh task is needed for each call, since an AsyncTask can be executed only once.
		new SCMedinfowebParser(activity, adapter).execute(date);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readsTheDaysArticlesAtTheOffsetFromTheServersDate() throws Exception {
		HttpServer server = StubServer.start(Paths.get("stubs"), 80);
		try {
			// days fills in call order, so index 0 holds two days ago and index 1 holds three days
			// ago. The asserts rely on the stub article file having exactly one article two days
			// back and none three days back; a day with no articles is still added.
			parse(daysAgo(2));
			parse(daysAgo(3));
		} finally {
			server.stop(0);
		}

		NewsArticle[] articles = days.get(0).getArticles();
		assertEquals(1, articles.length);
		assertEquals("50090", articles[0].getIdentifier());
		assertEquals("Telemedizin in der Notaufnahme erprobt", articles[0].getHeadline());
		assertEquals("Ärzte Zeitung", articles[0].getSource());
		assertEquals("Ein Modellprojekt verbindet kleine Häuser mit einem Zentrum der Maximalversorgung.", articles[0].getContent());
		assertEquals(daysAgo(2), articles[0].getDate());

		assertEquals(daysAgo(3), days.get(1).getDate());
		assertEquals(0, days.get(1).getArticles().length);
	}

	@Test
	public void anUnreachableSiteABrokenOffPageOrAnUnreadableDateAddNothing() throws Exception {
		// Nothing has been started on port 80 yet, so the request fails and no day is added.
		parse(daysAgo(0));
		// cancel(true) interrupts the thread that ran the task, here the test's own.
		Thread.interrupted();
		assertEquals(0, days.size());

		HttpServer server = faultySite();
		try {
			// Today's page passes the date header check, but the article it links puts "unbekannt"
			// where the date should be, so the day is dropped.
			parse(daysAgo(0));
			assertEquals(0, days.size());
			// Yesterday's page has no date header, and the article request breaks off mid-body
			// (see faultySite); both leave days empty.
			parse(daysAgo(1));
			// The failed run interrupts the test thread again, so the flag is cleared before the
			// remaining steps block.
			Thread.interrupted();
			assertEquals(0, days.size());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Today's page links an article whose date can't be read; yesterday's links one whose page
	 * breaks off before its end.
	 */
	private static HttpServer faultySite() throws IOException {
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
		// Binds the same address and port as StubServer, so the two can't run at the same time.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String page = query.equals("offset=0") ? "<h1>Aktuelles vom " + today + "</h1><a href=\"article.php?articleID=1&amp;\">"
					: query.equals("offset=1") ? "<a href=\"article.php?articleID=2&amp;\">"
					: "<span class=\"headline\">Titel</span></td><td colspan=\"2\" valign=\"top\" class=\"hellgrauklein\""
							+ " style=\"padding-bottom:6px;\">unbekannt - Quelle</td>";
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			// A length of 0 selects chunked transfer, so the body is only complete once the
			// exchange is closed.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(page.getBytes(StandardCharsets.ISO_8859_1));
			exchange.getResponseBody().flush();
			// Throwing here skips exchange.close(), so the flushed bytes arrive without the end of
			// the chunked body and the client sees a page that breaks off.
			if (query.equals("articleID=2")) throw new IOException("connection lost");
			exchange.close();
		});
		server.start();
		return server;
	}
}
