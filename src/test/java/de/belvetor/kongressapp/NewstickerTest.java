/*
 * Robolectric tests for the Newsticker section, run against a local HTTP server that StubServer
 * starts over the stubs directory on port 80. Loads normally run in place on the calling thread,
 * so opening the section yields today's rows at once. One test queues the loads instead, to run
 * them at chosen moments around pause and resume. Rows are flattened to strings: headers as "#
 * date" and articles as "title / subtitle". Expected dates are computed from the current day.
 */
package de.belvetor.kongressapp;

import static de.belvetor.kongressapp.Drawer.openSection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import de.belvetor.kongressapp.model.EntryAdapter;
import de.belvetor.kongressapp.model.EntryItem;
import de.belvetor.kongressapp.model.Item;
import de.belvetor.kongressapp.model.SectionItem;

import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewstickerTest {

	private HttpServer server;

	@Before
	public void serve() throws Exception {
		// Each AsyncTask's background part runs on the calling thread as soon as it is executed.
		// The idle in openSection then delivers its results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every test binds port 80 again, so the stop in @After must run before the next test can
		// start its server.
		server = StubServer.start(Paths.get("stubs"), 80);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static ListView openNewsticker(MainActivity activity) {
		openSection(activity, 1);
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static List<String> rows(ListView list) {
		EntryAdapter adapter = (EntryAdapter) list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Item item = adapter.getListItem(i);
			// isSection decides which cast is valid, so headers and articles never get the wrong
			// type.
			rows.add(item.isSection() ? "# " + ((SectionItem) item).getTitle() : ((EntryItem) item).title + " / " + ((EntryItem) item).subtitle);
		}
		return rows;
	}

	private static String daysAgo(int days) {
		// Uses the dd.MM.yyyy pattern of the section headers and counts back from the device's
		// current date.
		return "# " + LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
	}

	@Test
	public void eachOpeningShowsTodaysNews() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second opening must again start from today, with the same first three rows.
		for (int opening = 0; opening < 2; opening++) {
			List<String> rows = rows(openNewsticker(activity));
			assertEquals(daysAgo(0), rows.get(0));
			assertEquals("Krankenhausreform: Länder fordern mehr Zeit für die Umsetzung / Deutsches Ärzteblatt", rows.get(1));
			assertEquals("Elektronische Patientenakte: Kliniken melden erste Erfahrungen / kma-online", rows.get(2));
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheDayBefore() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = openNewsticker(activity);
		// Remembers how many rows the first load produced, so the new days can be found right
		// after them.
		int loaded = rows(list).size();
		// Three days back is not loaded yet, so the two scrolls below must bring it.
		assertEquals(-1, rows(list).indexOf(daysAgo(3)));

		// Each time the last row comes into view, the day before is added below it.
		for (int scroll = 0; scroll < 2; scroll++) {
			// Selecting the last row brings it into view, and idling lets the load that this
			// triggers deliver its rows.
			list.setSelection(list.getAdapter().getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> rows = rows(list);
		// Two scrolls add days 3 and 4 back, in that order, each header followed by its articles.
		assertEquals(daysAgo(3), rows.get(loaded));
		assertEquals(daysAgo(4), rows.get(loaded + 1));
		assertEquals("Fachkräftemangel in der Medizininformatik / Deutsches Ärzteblatt", rows.get(loaded + 2));
	}

	@Test
	public void aDayWhoseLoadAPauseCancelledLoadsWithTheNextScroll() {
		List<Runnable> loads = new ArrayList<Runnable>();
		// Loads are collected instead of run, so the test decides when each one runs relative to
		// pause and resume.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = openNewsticker(controller.get());
		runQueued(loads);
		// Three rows: today's header and its two articles.
		assertEquals(3, rows(list).size());

		// The day before starts loading at the end of the list, and leaving the app cancels it.
		list.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause();
		// Runs the load queued before the pause, after the pause.
		runQueued(loads);
		controller.resume();

		// A new scroll to the end must start the load of the same day again. Its header then lands
		// at row 3, directly after today's three rows.
		list.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		runQueued(loads);
		assertEquals(daysAgo(1), rows(list).get(3));
	}

	/** Runs the loads started so far, not those that their results start. */
	private static void runQueued(List<Runnable> loads) {
		// Copies and clears the queue first, so loads queued while these run stay for the next
		// call.
		List<Runnable> started = new ArrayList<Runnable>(loads);
		loads.clear();
		started.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappingAnArticleOpensItsPageAndHeadersDoNothing() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = openNewsticker(activity);

		// Position 0 is the date header, and a click on it starts nothing.
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(list).performItemClick(2);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Position 2 is today's second article, and the intent carries its link unchanged.
		assertEquals("http://medinfoweb.de/article.php?articleID=50102", browser.getDataString());
	}
}
