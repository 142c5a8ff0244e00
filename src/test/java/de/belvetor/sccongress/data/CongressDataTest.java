/*
 * Tests SCCongressDataManager, a singleton that parses the congress program JSON into DAOs,
 * restores favorites from shared preferences and downloads the program. parseStubProgram feeds the
 * JSON file under stubs straight to parseJSON, with no network involved. event() and contributor()
 * fetch single rows by exact title or last name, and lastNames() flattens relation lists so they
 * can be compared in order. Every expected value depends on the content of spring_meeting.json.
 */
package de.belvetor.sccongress.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import de.belvetor.sccongress.model.Contributor;
import de.belvetor.sccongress.model.ContributorDao;
import de.belvetor.sccongress.model.Event;
import de.belvetor.sccongress.model.EventDao;
import de.belvetor.sccongress.model.Talk;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CongressDataTest {

	/**
	 * StubServer serves stubs/congress-data by path for this host, so the URL points at the same
	 * file parseStubProgram reads. The request only reaches StubServer if the name resolves to
	 * 127.0.0.1.
	 */
	private static final String URL = "http://congress-data.example/program/spring_meeting.json";

	private static SCCongressDataManager parseStubProgram() throws Exception {
		SCCongressDataManager data = SCCongressDataManager.getInstance();
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		data.parseJSON(new JSONObject(Files.readString(Paths.get("stubs/congress-data/program/spring_meeting.json"))), true);
		return data;
	}

	private static Event event(String title) {
		// unique() returns null when nothing matches and throws when several rows match, so each
		// title used in these tests must occur exactly once in the file.
		return SCCongressDataManager.getInstance().getEventDao().queryBuilder().where(EventDao.Properties.Title.eq(title)).unique();
	}

	private static Contributor contributor(String lastName) {
		return SCCongressDataManager.getInstance().getContributorDao().queryBuilder()
				.where(ContributorDao.Properties.LastName.eq(lastName)).unique();
	}

	/**
	 * Keeps the order of the relation list, so the List.of comparisons check order as well as
	 * content.
	 */
	private static List<String> lastNames(List<Contributor> contributors) {
		List<String> names = new ArrayList<String>();
		for (Contributor contributor : contributors) names.add(contributor.getLastName());
		return names;
	}

	@Test
	public void parserStoresEachEventType() throws Exception {
		parseStubProgram();

		Event general = event("Begrüßung");
		assertEquals(Event.EventType.GENERAL, general.getType());
		assertEquals("Universitätsmedizin Göttingen", general.getBuilding().getName());
		assertEquals(Integer.valueOf(0), general.getDay().getIdentifier());
		assertEquals(List.of("Berger"), lastNames(general.getContributors()));

		Event talks = event("Vorträge: IT-Sicherheit");
		assertEquals(List.of("Krause"), lastNames(talks.getContributors()));
		List<Talk> talkList = talks.getTalks();
		assertEquals(2, talkList.size());
		assertEquals("Angriffe auf Kliniknetze", talkList.get(0).getTitle());
		assertEquals(List.of("Albers"), lastNames(talkList.get(0).getContributors()));
		// A talk points back to its event by id, and that link matches the event found by title.
		assertEquals(talks.getId(), talkList.get(0).getEvent().getId());

		Event recursive = event("Workshops");
		assertEquals(2, recursive.getEvents().size());
		Event child = recursive.getEvents().get(1);
		assertEquals("Workshop B: Datenschutz", child.getTitle());
		// The nested workshop is stored as its own event with a link to its parent, and it ends up
		// on the same day as the opening event.
		assertEquals(recursive.getId(), child.getEvent().getId());
		assertEquals(general.getDayId(), child.getDayId());

		Event evening = event("Abendveranstaltung");
		assertTrue(evening.getEveningEvent());
		assertEquals("Restaurant Ratskeller", evening.getBuilding().getName());
		assertFalse(general.getEveningEvent());

		Event award = event("Verleihung des Innovationspreises");
		Talk category = award.getTalks().get(0);
		assertEquals("Stiftung Klinik-IT", category.getSponsor().getName());
		// An award category is stored as a Talk that carries a sponsor and its contributors in
		// file order.
		assertEquals(List.of("Schmitt", "Vogel"), lastNames(category.getContributors()));
	}

	@Test
	public void contributorsAreReusedByIdAndFavoritesComeFromThePreferences() throws Exception {
		SCCongressDataManager data = SCCongressDataManager.getInstance();
		// The favorites are written before parsing: each count is followed by that many indexed id
		// strings. The asserts below show that event id 1 is "Begrüßung" and contributor id 103 is
		// "Albers". commit() writes synchronously, so the values are present when parsing reads
		// them.
		data.context.getSharedPreferences(data.prefName, Context.MODE_PRIVATE).edit()
				.putInt("eventCount", 1).putString("eventString0", "1")
				.putInt("contributorCount", 1).putString("contributorString0", "103").commit();
		parseStubProgram();

		// Only six contributor rows exist, although some contributors appear in several places,
		// because entries with the same id are stored once.
		assertEquals(6, data.getContributorDao().count());
		Contributor krause = contributor("Krause");
		assertEquals("Vorträge: IT-Sicherheit", krause.getEvents().get(0).getTitle());
		assertEquals("Notfallpläne für den IT-Ausfall", krause.getTalks().get(0).getTitle());
		// Krause is linked once as the host of an event and separately as the speaker of a talk in
		// it; the talk does not add a second event link.
		assertEquals(1, krause.getEvents().size());

		assertTrue(event("Begrüßung").getFavorite());
		assertFalse(event("Workshops").getFavorite());
		assertTrue(contributor("Albers").getFavorite());
		assertFalse(contributor("Krause").getFavorite());
	}

	@Test
	public void failedDownloadKeepsTheStoredProgram() throws Exception {
		SCCongressDataManager data = SCCongressDataManager.getInstance();
		HttpServer server = StubServer.start(Paths.get("stubs"), 80);
		try {
			// true marks a successful download and store from StubServer.
			assertTrue(data.updateFromURL(URL, data.prefName));
		} finally {
			server.stop(0);
		}
		// The timestamp saved by the successful update; -1 would mean none was stored.
		long timestamp = data.context.getSharedPreferences(data.prefName, Context.MODE_PRIVATE).getLong("timestamp", -1);

		// The server is stopped by now, so this download fails and returns false. The two stored
		// days and the earlier timestamp are still there afterwards.
		assertFalse(data.updateFromURL(URL, data.prefName));
		assertEquals(2, data.getDayDao().count());
		assertEquals(timestamp, data.context.getSharedPreferences(data.prefName, Context.MODE_PRIVATE).getLong("timestamp", -1));
	}
}
