package de.belvetor.medinfoweb_parser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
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
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		adapter = new ArrayAdapter<MedinfowebNewsDay>(activity, 0, days);
	}

	private static Date daysAgo(int days) {
		return Date.from(LocalDate.now().minusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	private void parse(Date date) {
		new SCMedinfowebParser(activity, adapter).execute(date);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readsTheDaysArticlesAtTheOffsetFromTheServersDate() throws Exception {
		HttpServer server = StubServer.start(Paths.get("stubs"), 80);
		try {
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
	public void anUnreachableSiteAddsNothing() {
		parse(daysAgo(0));
		// cancel(true) interrupts the thread that ran the task, here the test's own.
		Thread.interrupted();
		assertEquals(0, days.size());
	}
}
