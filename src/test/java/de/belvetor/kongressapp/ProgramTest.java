/*
 * Robolectric tests for the program download and for the Programm and Referenten sections. A local
 * HTTP server on port 80 can be restarted over another directory. Async tasks run in place unless
 * a test replaces the executor, and the stored program is read through the day DAO of
 * SCCongressDataManager. Helpers find each tab's list by FragmentPagerAdapter's tag, press action
 * bar items by their visible title, tap rows to build the EventActivity they start, and count
 * matching text views.
 */
package de.belvetor.kongressapp;

import static de.belvetor.kongressapp.Drawer.openSection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.belvetor.sccongress.data.SCCongressDataManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

	/**
	 * The exact text a day tab shows when no events are stored for it.
	 */
	private static final String NO_PROGRAM = "Für diesen Tag liegt noch kein Programm vor. Bitte aktualisieren Sie das Programm.";

	/**
	 * Null until serve is first called, so tests that never call it run with nothing listening on
	 * port 80.
	 */
	private HttpServer server;

	@Before
	public void runTasksInPlace() {
		// A download then runs its background part on the calling thread as soon as it is
		// executed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		// Guarded because some tests never start a server.
		if (server != null) server.stop(0);
	}

	private void serve(Path base) throws Exception {
		// Stops the previous server first, so port 80 is free for the new base directory.
		if (server != null) server.stop(0);
		server = StubServer.start(base, 80);
	}

	/** A copy of stubs/ whose program has another timestamp, a renamed first event and a speaker without origin. */
	private Path changedProgram(String timestamp) throws Exception {
		// Writes into a new temporary directory, so the shared stubs files stay unchanged for the
		// other tests.
		Path base = Files.createTempDirectory("stubs");
		Path program = base.resolve("congress-data/program/spring_meeting.json");
		Files.createDirectories(program.getParent());
		String json = Files.readString(Paths.get("stubs/congress-data/program/spring_meeting.json"));
		// Each replace relies on the exact text of the file. The origin replace removes a whole
		// JSON member, leading comma and space included, so the result stays valid JSON.
		json = json.replace("01.03.2027 12:00", timestamp).replace("Begrüßung", "Begrüßung und Eröffnung")
				.replace("Zander", "Zander-Wolf").replace(", \"origin\": \"Kreiskrankenhaus Einbeck\"", "");
		Files.writeString(program, json, StandardCharsets.UTF_8);
		return base;
	}

	private static MainActivity start() {
		// setup runs create, start and resume. The extra idle lets work posted during them, such
		// as the first download's result, finish before the caller checks.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String status(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.textview_status)).getText().toString();
	}

	/** The list of a program tab, found under the tag that FragmentPagerAdapter gives its pages. */
	private static ListView dayList(MainActivity activity, int tab) {
		ProgramRootFragment root = (ProgramRootFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// FragmentPagerAdapter tags each page "android:switcher:" followed by the pager id, a
		// colon and the position, so tab 0 is the first day.
		return (ListView) root.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
				.getView().findViewById(android.R.id.list);
	}

	private static List<String> rowTexts(ListView list, int viewId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(viewId);
			// A row without that view gives null instead of failing, so message rows can sit in
			// the same list.
			texts.add(text == null ? null : text.getText().toString());
		}
		return texts;
	}

	/** Taps the action bar item with this title, as a user would. */
	private static void clickActionItem(MainActivity activity, String title) {
		// Searches from the decor view, so the action bar's views are included as well as the
		// content.
		View item = findView((ViewGroup) activity.getWindow().getDecorView(), title);
		assertNotNull(title + " is not in the action bar", item);
		item.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View findView(ViewGroup root, String text) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
			// Depth first: a group's children are searched before its later siblings, and the
			// first match in that order wins.
			View found = child instanceof ViewGroup ? findView((ViewGroup) child, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** Taps a row and returns the EventActivity that it starts, or null when it starts none. */
	private static EventActivity tapRow(MainActivity activity, ListView list, int position) {
		shadowOf(list).performItemClick(position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) return null;
		// Any other started activity fails here instead of being built as an EventActivity.
		assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent is handed to a new EventActivity, so the extras set by the list
		// decide what that screen shows.
		return Robolectric.buildActivity(EventActivity.class, intent).setup().get();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int findText(ViewGroup root, String text) {
		// Counts every match instead of stopping at the first, so a test can assert that a text
		// appears exactly once or not at all.
		int found = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) found++;
			if (child instanceof ViewGroup) found += findText((ViewGroup) child, text);
		}
		return found;
	}

	@Test
	public void firstLaunchStoresProgramAndKeepsStatusAfterRestart() throws Exception {
		serve(Paths.get("stubs"));
		MainActivity activity = start();

		// The first download showed a ProgressDialog, and it is closed once the download has
		// finished.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertFalse(dialog.isShowing());
		// Two stored days means the program was saved before start() returned.
		assertEquals(2, SCCongressDataManager.getInstance().getDayDao().count());
		String status = status(activity);
		// The status has two-digit date parts separated by dots, then " - " and a two-digit time.
		assertTrue(status, status.matches("Zuletzt aktualisiert: \\d\\d\\.\\d\\d\\.\\d\\d - \\d\\d:\\d\\d"));

		// A fresh activity shows the same status text as the first one.
		assertEquals(status, status(start()));
	}

	@Test
	public void recreatingTheActivityDuringTheFirstDownloadClosesItsDialog() {
		// An executor that never runs the task keeps the first download pending and its dialog
		// open.
		ShadowPausedAsyncTask.overrideExecutor(download -> { });
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Recreating the activity must close the old dialog even though the download never
		// finished.
		controller.recreate();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withServerDownDaysShowTheMessageUntilAReloadBringsTheProgram() throws Exception {
		// With no serve call the download cannot succeed, so nothing is stored and the status
		// stays at its initial text.
		MainActivity activity = start();
		assertEquals(0, SCCongressDataManager.getInstance().getDayDao().count());
		assertEquals("Noch nicht aktualisiert", status(activity));

		openSection(activity, 2);
		// A reload while the server is still down leaves each day tab with a single row that
		// contains the message.
		clickActionItem(activity, "Aktualisieren");
		for (int tab = 0; tab < 2; tab++) {
			ListView list = dayList(activity, tab);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(1, findText((ViewGroup) list.getAdapter().getView(0, null, list), NO_PROGRAM));
		}

		// Once the server is up, the next reload fills both tabs and no row shows the message any
		// longer.
		serve(Paths.get("stubs"));
		clickActionItem(activity, "Aktualisieren");
		for (int tab = 0; tab < 2; tab++) {
			ListView list = dayList(activity, tab);
			// Neither list keeps a footer view after the data has arrived.
			assertEquals(0, list.getFooterViewsCount());
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				assertEquals(0, findText((ViewGroup) list.getAdapter().getView(i, null, list), NO_PROGRAM));
			}
		}
		// The first day has six event rows.
		assertEquals(6, dayList(activity, 0).getAdapter().getCount());
	}

	@Test
	public void programListsEachDayByStartTimeWithContributors() throws Exception {
		serve(Paths.get("stubs"));
		MainActivity activity = start();
		openSection(activity, 2);

		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.indicator);
		// Each date label appears exactly once in the tab strip, in upper case.
		assertEquals(1, findText(tabs, "9. APRIL"));
		assertEquals(1, findText(tabs, "10. APRIL"));
		ListView first = dayList(activity, 0);
		assertEquals(0, first.getFooterViewsCount());
		// Rows are ordered by start time, and all three events at 13:00 are listed.
		assertEquals(List.of("09:00", "10:00", "13:00", "13:00", "13:00", "19:00"), rowTexts(first, R.id.event_timeView));
		assertEquals(List.of("Begrüßung", "Vorträge: IT-Sicherheit", "Workshops", "Workshop A: Cloud im Krankenhaus",
				"Workshop B: Datenschutz", "Abendveranstaltung"), rowTexts(first, R.id.event_titleView));
		// An event without contributors shows an empty string, not a missing view.
		assertEquals(List.of("Berger", "Krause", "", "", "", "Berger"), rowTexts(first, R.id.event_contributorView));
		// Several contributors are joined with a comma and a space.
		assertEquals(List.of("Zander, Albers", ""), rowTexts(dayList(activity, 1), R.id.event_contributorView));
	}

	@Test
	public void reloadReplacesDataOnlyWhenTheServerHasANewerTimestamp() throws Exception {
		serve(Paths.get("stubs"));
		MainActivity activity = start();
		String status = status(activity);
		openSection(activity, 2);

		// Same timestamp as the stored program, so the reload must keep the old title.
		serve(changedProgram("01.03.2027 12:00"));
		clickActionItem(activity, "Aktualisieren");
		assertEquals("Begrüßung", rowTexts(dayList(activity, 0), R.id.event_titleView).get(0));

		// Switches to Referenten before the newer reload, so both the speaker list there and the
		// program list reopened afterwards must show the new data.
		openSection(activity, 3);
		serve(changedProgram("02.03.2027 08:00"));
		clickActionItem(activity, "Aktualisieren");
		ListView speakers = (ListView) activity.findViewById(android.R.id.list);
		// Row 5 is the last speaker in last-name order, now carrying the changed name.
		assertEquals("Prof. Helmut Zander-Wolf", rowTexts(speakers, R.id.name).get(5));
		openSection(activity, 2);
		assertEquals("Begrüßung und Eröffnung", rowTexts(dayList(activity, 0), R.id.event_titleView).get(0));
		assertTrue(status(activity).startsWith("Zuletzt aktualisiert: "));
	}

	@Test
	public void tappingAnEventShowsItsDetails() throws Exception {
		serve(Paths.get("stubs"));
		MainActivity activity = start();
		openSection(activity, 2);

		EventActivity welcome = tapRow(activity, dayList(activity, 0), 0);
		assertEquals("Begrüßung", text(welcome, R.id.textView_title));
		// 09:00 to 09:30 gives both the shown range and a duration of 30 Minuten.
		assertEquals("09:00 - 09:30", text(welcome, R.id.event_time_text));
		assertEquals("30 Minuten", text(welcome, R.id.event_duration_text));
		assertEquals("Prof. Dr. Anna Berger", text(welcome, R.id.event_contributor_name_text));
		assertEquals("Vorsitzende", text(welcome, R.id.event_contributor_job_text));
		// With a single contributor, the second contributor view is hidden.
		assertEquals(View.GONE, welcome.findViewById(R.id.event_snd_contributor_name_text).getVisibility());
		assertEquals("Universitätsmedizin Göttingen", text(welcome, R.id.event_place_title));

		// Row 2, Workshops, starts no activity when tapped.
		assertNull(tapRow(activity, dayList(activity, 0), 2));
		EventActivity evening = tapRow(activity, dayList(activity, 0), 5);
		assertEquals("Restaurant Ratskeller - Gänseliesel (Bullerjahn)", text(evening, R.id.event_place_title));

		EventActivity keynote = tapRow(activity, dayList(activity, 1), 0);
		// An event with two contributors shows the heading Referenten and fills both name views.
		assertEquals("Referenten", text(keynote, R.id.event_contributor_title));
		assertEquals("Prof. Helmut Zander", text(keynote, R.id.event_contributor_name_text));
		assertEquals("Sabine Albers", text(keynote, R.id.event_snd_contributor_name_text));
	}

	@Test
	public void eventMenuItemsEachDoTheirOwnAction() throws Exception {
		serve(Paths.get("stubs"));
		MainActivity activity = start();
		openSection(activity, 2);
		EventActivity event = tapRow(activity, dayList(activity, 0), 0);
		assertNotNull(shadowOf(event).getOptionsMenu().findItem(R.id.event_navigation_item));

		shadowOf(event).clickMenuItem(R.id.event_navigation_item);
		Intent geo = shadowOf(event).getNextStartedActivity();
		// Each menu item starts exactly one activity, which the null check after each one
		// confirms.
		assertEquals("geo:51.532675,7.453215", geo.getDataString());
		assertNull(shadowOf(event).getNextStartedActivity());

		shadowOf(event).clickMenuItem(R.id.event_share_item);
		Intent chooser = shadowOf(event).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The shared text begins with the title, the contributor's last name, and the date with
		// start time, each on its own line.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Begrüßung\nBerger\n09.04.2027 - 09:00"));
		assertNull(shadowOf(event).getNextStartedActivity());

		shadowOf(event).clickMenuItem(R.id.event_calendar_item);
		Intent calendar = shadowOf(event).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Begrüßung", calendar.getStringExtra("title"));
		// End minus begin must be 30 minutes in milliseconds, that is 1,800,000, matching the
		// event's duration.
		assertEquals(30 * 60 * 1000L, calendar.getLongExtra("endTime", 0) - calendar.getLongExtra("beginTime", 0));
		// Adding to the calendar leaves the event screen open.
		assertFalse(event.isFinishing());
	}

	@Test
	public void referentenListsSpeakersByLastNameAndOpenTheirEvent() throws Exception {
		serve(Paths.get("stubs"));
		MainActivity activity = start();
		openSection(activity, 3);

		ListView speakers = (ListView) activity.findViewById(android.R.id.list);
		// Speakers are sorted by last name, whatever title precedes it.
		assertEquals(List.of("Sabine Albers", "Prof. Dr. Anna Berger", "Dr. Tobias Krause", "Lea Schmitt", "Jonas Vogel",
				"Prof. Helmut Zander"), rowTexts(speakers, R.id.name));
		assertEquals("Leiter IT", rowTexts(speakers, R.id.subtitle).get(2));
		assertEquals("Klinikum Kassel", rowTexts(speakers, R.id.origin).get(2));

		// Tapping a speaker opens that speaker's event: row 1 is Berger with Begrüßung, and row 3
		// is Schmitt with the prize ceremony.
		assertEquals("Begrüßung", text(tapRow(activity, speakers, 1), R.id.textView_title));
		assertEquals("Verleihung des Innovationspreises", text(tapRow(activity, speakers, 3), R.id.textView_title));
	}

	@Test
	public void aRecycledSpeakerRowShowsNoOriginOfTheSpeakerBefore() throws Exception {
		serve(changedProgram("01.03.2027 12:00"));
		MainActivity activity = start();
		openSection(activity, 3);

		ListView speakers = (ListView) activity.findViewById(android.R.id.list);
		// In the changed copy, Jonas Vogel at row 4 has no origin, while row 3 still has one.
		View row = speakers.getAdapter().getView(3, null, speakers);
		assertEquals("Klinikum Fulda", ((TextView) row.findViewById(R.id.origin)).getText().toString());
		// Passing the row back as convertView makes the adapter reuse it. Without a reset, the
		// origin text from row 3 would remain.
		row = speakers.getAdapter().getView(4, row, speakers);
		assertEquals("Jonas Vogel", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.origin)).getText().toString());
	}
}
