package de.belvetor.sccongress.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.belvetor.sccongress.model.Building;
import de.belvetor.sccongress.model.Contributor;
import de.belvetor.sccongress.model.ContributorDao;
import de.belvetor.sccongress.model.ContributorEvent;
import de.belvetor.sccongress.model.ContributorTalk;
import de.belvetor.sccongress.model.Day;
import de.belvetor.sccongress.model.Event;
import de.belvetor.sccongress.model.Sponsor;
import de.belvetor.sccongress.model.Talk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase utilizada para parsear todos los objetos correspondientes a un JSONObject.
 */
public class SCCongressJSONParser {

    private static final String TAG = SCCongressJSONParser.class.getName();

    private ArrayList<String> eventFavoriteIds;
    private ArrayList<String> contributorFavoriteIds;
    private int eventCount = 0;
    private int buildingCount = 0;
    private int contributorCount = 0;
    private int talkCount = 0;
    private int dayCount = 0;
    private boolean parseDayNames;

    private Building generalBuilding;
    private Building eveningBuilding;

    /**
     * Básicamente parsea un JSONObject a la base de datos.
     *
     * @param json          objeto JSON con datos principales.
     * @param parseDays     true si se deben crear los objetos Day de los días,
     *                      en caso contrario a false
     * @throws org.json.JSONException
     */
    public void parseJSONToDatabase(JSONObject json, SCCongressDataManager dataManager, boolean parseDays)
            throws JSONException, ParseException {

        // Favorite ids are reloaded on every call and passed to the entity factories.
        eventFavoriteIds = loadEventIdListFromPrefs();
        contributorFavoriteIds = loadContributorIdListFromPrefs();
        parseDayNames = parseDays;

        if (json != null) {
            // Parse Building from JSON.
            generalBuilding = insertBuildingFromJSON(json.getJSONObject("congress").getJSONObject("location"));
            eveningBuilding = insertBuildingFromJSON(json.getJSONObject("congress").getJSONObject("evening_location"));

            // Parse days from JSON.
            JSONArray days = json.getJSONObject("congress").getJSONObject("program").getJSONArray("days");

            for (int i = 0; i < days.length(); i++) {
                // An element that is not a JSON object throws ClassCastException here.
                insertDayFromJSON((JSONObject) days.get(i));
                dayCount++;
            }
           Log.d(TAG, "Created database:" + "\nDays: " + dayCount + "\nEvents: " + eventCount + "\nBuildings: " + buildingCount + "\nContributors: " + contributorCount + "\nTalks: " + talkCount);
        } else {
            Log.d(TAG, "JSON was null");
        }
    }

    /**
     * Devuelve el objeto Building de la información guardada en el objeto JSON.
     *
     * @param json          objeto JSON con datos principales
     * @return el Building descrito por los datos en el JSON
     * @throws JSONException
     */
    private Building insertBuildingFromJSON(final JSONObject json) throws JSONException {
        Building building = Building.buildingFromJSON(json);
        buildingCount++;
        return building;
    }

    /**
     * Inserta el día y sus eventos a partir de un objeto JSON.
     * @param data  JSON que contiene los datos principales del día
     * @throws JSONException
     */
    private void insertDayFromJSON(final JSONObject data) throws JSONException, ParseException {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd'.'MM'.'yyyy", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        Day day = null;

        // Create day object
        if (parseDayNames) {
            day = Day.dayFromJSON(data);
        }

        // Get event list from JSONObject data
        JSONArray events = data.getJSONArray("items");


        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            // Top-level events start in the general building; EVENING events switch to the evening
            // building and get the evening flag in the switch below, before the update at the end of
            // the loop stores them.
            Event newEvent = insertEventFromJSON(event, false, data.getString("date"), generalBuilding);
            insertContributorsFromJSON(event.getJSONArray("contributors"), newEvent, null);

            switch (newEvent.getType()) {
                case RECURSIVE:
                    // Children of a RECURSIVE event get the parent's date, the general building
                    // and the same Day. They are counted here because they bypass
                    // insertEventFromJSON.
                    JSONArray eventsJsonArray = event.getJSONArray("events");
                    for (int j = 0; j < eventsJsonArray.length(); j++) {
                        JSONObject eJson = eventsJsonArray.getJSONObject(j);
                        Event eventChild = Event.eventFromJson(eJson, false, data.getString("date"), generalBuilding, eventFavoriteIds);
                        eventCount++;
                        List<Event> eventsEventList = newEvent.getEventList();
                        eventsEventList.add(eventChild);
                        eventChild.setEvent(newEvent);
                        eventChild.setDay(day);
                        SCCongressDataManager.getInstance().getEventDao().update(eventChild);
                        if (day != null) {
                            SCCongressDataManager.getInstance().getDayDao().update(day);
                        }
                    }
                    break;
                case AWARD:
                    // For AWARD events each entry of "categories" is stored as a Talk, so award
                    // categories also count towards talkCount.
                    insertTalksFromJSON(event.getJSONArray("categories"), newEvent, data.getString("date"));
                    break;
                case TALKS:
                    insertTalksFromJSON(event.getJSONArray("talks"), newEvent, data.getString("date"));
                    break;
                case EVENING:
                    newEvent.setBuilding(eveningBuilding);
                    newEvent.setEveningEvent(true);
                    break;
                default:
                    break;
            }

            // The Day is updated before the event, so the event's dayId is set when the event is
            // written.
            if (day != null) {
                List<Event> daysEvents = day.getEvents();
                daysEvents.add(newEvent);
                newEvent.setDay(day);
                SCCongressDataManager.getInstance().getDayDao().update(day);
            }
            SCCongressDataManager.getInstance().getEventDao().update(newEvent);
        }
    }


    /**
     * Devuelve un evento a partir de un JSONObject.
     *
     * @param json      JSONObject con datos referentes al evento.
     * @return el evento referido por los datos de json
     * @throws JSONException
     */
    private Event insertEventFromJSON(final JSONObject json, final boolean isEveningEvent,
                                                 final String date, Building building)
            throws JSONException, ParseException {

        Event event = Event.eventFromJson(json, isEveningEvent, date, building, eventFavoriteIds);
        eventCount++;
        return event;
    }


    /**
     * Parses the given contributors and links them to the event or, if given, to the talk.
     *
     * @param data          objeto JSON que contiene los datos de los contributors
     * @param event         evento al cual pertenecen los contributors
     * @throws JSONException
     */
    private void insertContributorsFromJSON(final JSONArray data, Event event, Talk talk) throws JSONException {
        // Contributors

        for (int i = 0; i < data.length(); i++) {
            JSONObject contributor = data.getJSONObject(i);
            // Reuse the contributor if it already exists.

            ArrayList<Contributor> foundContributors = new ArrayList<Contributor>(
                    SCCongressDataManager.getInstance().getContributorDao()
                            .queryBuilder()
                            .where(ContributorDao.Properties.Identifier.eq(contributor.getString("id")))
                            .list());

            Contributor newContributor;
            // Only newly created contributors are counted. If several rows share the identifier,
            // the first returned row is reused.
            if (foundContributors.size() > 0) {
                newContributor = foundContributors.get(0);
            } else {
                newContributor = Contributor.contributorFromJSON(contributor, contributorFavoriteIds);
                contributorCount++;
            }

            // A talk takes precedence over the event. If both are null, the contributor is looked
            // up or created but not linked to anything.
            if (talk != null) {
                ContributorTalk ct = new ContributorTalk();
                List<ContributorTalk> contributorsContributorTalkList = newContributor.getContributorTalkList();
                // The link copies whatever ids the contributor and the talk hold at this point, so
                // both need their ids before this call.
                ct.setContributorId(newContributor.getId());
                List<ContributorTalk> talksContributorToTalkList = talk.getContributorTalkList();
                ct.setTalkId(talk.getId());
                SCCongressDataManager.getInstance().getContributorTalkDao().insert(ct);
                contributorsContributorTalkList.add(ct);
                talksContributorToTalkList.add(ct);

            }
            else if (event != null) {
                ContributorEvent ce = new ContributorEvent();
                List<ContributorEvent> contributorsContributorEventList = newContributor.getContributorEventList();
                ce.setContributorId(newContributor.getId());
                List<ContributorEvent> eventsContributorEventList = event.getContributorEventList();
                ce.setEventId(event.getId());
                SCCongressDataManager.getInstance().getContributorEventDao().insert(ce);
                contributorsContributorEventList.add(ce);
                eventsContributorEventList.add(ce);

            }
        }
    }

    /**
     * Parsea los talks del evento.
     * @param data          JSONArray con los datos de los talks
     * @throws JSONException
     */
    private void insertTalksFromJSON(final JSONArray data, Event event, final String date) throws JSONException, ParseException {

        for (int i = 0; i < data.length(); i++) {

            JSONObject json = data.getJSONObject(i);

            Talk talk = Talk.talkFromJSON(json, date);
            talk.setEvent(event);

            // On talks, "contributors" is optional. On top-level events, getJSONArray throws when
            // the key is missing.
            if (json.has("contributors")) {
                insertContributorsFromJSON(json.getJSONArray("contributors"), null, talk);
            }

            // Nominees and sponsors are read only for AWARD events, and a sponsor only when the
            // entry also has "nominees". Nominees are linked through ContributorTalk just like
            // contributors.
            if (event.getType() == Event.EventType.AWARD && json.has("nominees")) {
                if (json.has("sponsor")) {
                    Sponsor foundSponsor = Sponsor.sponsorFromJSON(json.getJSONObject("sponsor"));
                    talk.setSponsor(foundSponsor);
                    foundSponsor.setTalk(talk);
                    SCCongressDataManager.getInstance().getSponsorDao().update(foundSponsor);
                }
                insertContributorsFromJSON(json.getJSONArray("nominees"), null, talk);
            }

            List<Talk> talks = event.getTalks();
            // The schema declares eventForTalkId not null and backs the event's "talks" list with
            // it, so it must be set before the update.
            talk.setEventForTalkId(event.getId());
            SCCongressDataManager.getInstance().getTalkDao().update(talk);
            talkCount++;
            talks.add(talk);
        }
    }

    /**
     * Loads the favorite event id list from shared preferences
     */
    private ArrayList<String> loadEventIdListFromPrefs() {
        ArrayList<String> res = new ArrayList<>();
        SharedPreferences prefs = SCCongressDataManager.getInstance().context.getSharedPreferences(SCCongressDataManager.getInstance().prefName, Context.MODE_PRIVATE);
        // Favorites are stored as a count plus indexed keys, e.g. eventCount=2 with eventString0
        // and eventString1. A count of 0 or a missing count yields an empty list. A missing
        // indexed key adds null.
        int idCount = prefs.getInt("eventCount", 0);

        for (int i = 0; i < idCount; i++) {
            res.add(prefs.getString("eventString" + i, null));
        }

        return res;
    }

    /**
     * Loads the favorite contributor id list from shared preferences
     */
    private ArrayList<String> loadContributorIdListFromPrefs() {
        ArrayList<String> res = new ArrayList<>();
        SharedPreferences prefs = SCCongressDataManager.getInstance().context.getSharedPreferences(SCCongressDataManager.getInstance().prefName, Context.MODE_PRIVATE);
        int idCount = prefs.getInt("contributorCount", 0);

        for (int i = 0; i < idCount; i++) {
            res.add(prefs.getString("contributorString" + i, null));
        }

        return res;
    }

}
