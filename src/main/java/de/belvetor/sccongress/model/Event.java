package de.belvetor.sccongress.model;

import de.greenrobot.dao.DaoException;
import de.belvetor.sccongress.data.SCCongressDataManager;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {

    private static final long serialVersionUID = -7218484446378295810L;

    private Long id;
    private String category;
    private String descriptionText;
    private java.util.Date endDate;
    private Boolean eveningEvent;
    private Boolean favorite;
    private Integer identifier;
    private String keywords;
    private String room;
    private java.util.Date startDate;
    private String title;
    private Integer rawType;
    private Long dayId;
    private Long parentEventId;
    private long buildingId;
    private long buildingsId;

    /**
     * Only the ordinal is stored in rawType. Reordering or removing constants changes the meaning
     * of stored rows; new constants must go at the end.
     */
    public static enum EventType {
        GENERAL,
        TALKS,
        EVENING,
        RECURSIVE,
        NODETAILS,
        VENUE,
        AWARD
    };

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventDao myDao;

    private Building building;
    private Long building__resolvedKey;

    private Event event;
    private Long event__resolvedKey;

    private Day day;
    private Long day__resolvedKey;

    private List<Event> eventList;
    private List<ContributorEvent> contributorEventList;
    private List<Talk> talks;

    public Event() {
    }

    public Event(Long id) {
        this.id = id;
    }

    public Event(Long id, String category, String descriptionText, java.util.Date endDate, Boolean eveningEvent, Boolean favorite, Integer identifier, String keywords, String room, java.util.Date startDate, String title, Integer rawType, Long dayId, Long parentEventId, long buildingId, long buildingsId) {
        this.id = id;
        this.category = category;
        this.descriptionText = descriptionText;
        this.endDate = endDate;
        this.eveningEvent = eveningEvent;
        this.favorite = favorite;
        this.identifier = identifier;
        this.keywords = keywords;
        this.room = room;
        this.startDate = startDate;
        this.title = title;
        this.rawType = rawType;
        this.dayId = dayId;
        this.parentEventId = parentEventId;
        this.buildingId = buildingId;
        this.buildingsId = buildingsId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity. After that delete, update and refresh throw, and so do
        // unresolved relation getters.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEventDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    public Boolean getEveningEvent() {
        return eveningEvent;
    }

    public void setEveningEvent(Boolean eveningEvent) {
        this.eveningEvent = eveningEvent;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public Integer getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Integer identifier) {
        this.identifier = identifier;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getRawType() {
        return rawType;
    }

    public void setRawType(Integer rawType) {
        this.rawType = rawType;
    }

    public Long getDayId() {
        return dayId;
    }

    public void setDayId(Long dayId) {
        this.dayId = dayId;
    }

    public Long getParentEventId() {
        return parentEventId;
    }

    public void setParentEventId(Long parentEventId) {
        this.parentEventId = parentEventId;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    public long getBuildingsId() {
        return buildingsId;
    }

    public void setBuildingsId(long buildingsId) {
        this.buildingsId = buildingsId;
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        Long __key = this.parentEventId;
        // A changed parentEventId forces a reload. A null key is never recorded as resolved, so
        // each call with no parent goes back to the DAO.
        if (event__resolvedKey == null || !event__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            // The load runs outside the lock. Only storing the result and its key is synchronized,
            // so the cached object and its key are always updated together.
            Event eventNew = targetDao.load(__key);
            synchronized (this) {
                event = eventNew;
            	event__resolvedKey = __key;
            }
        }
        return event;
    }

    public void setEvent(Event event) {
        synchronized (this) {
            this.event = event;
            parentEventId = (event == null) ? null : event.getId();
            event__resolvedKey = parentEventId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Day getDay() {
        Long __key = this.dayId;
        if (day__resolvedKey == null || !day__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DayDao targetDao = daoSession.getDayDao();
            Day dayNew = targetDao.load(__key);
            synchronized (this) {
                day = dayNew;
            	day__resolvedKey = __key;
            }
        }
        return day;
    }

    public void setDay(Day day) {
        synchronized (this) {
            this.day = day;
            dayId = (day == null) ? null : day.getId();
            day__resolvedKey = dayId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Building getBuilding() {
        long __key = this.buildingId;
        // The primitive buildingId is boxed for equals, so a resolved key of 5L matches buildingId
        // 5 and no reload happens.
        if (building__resolvedKey == null || !building__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BuildingDao targetDao = daoSession.getBuildingDao();
            Building buildingNew = targetDao.load(__key);
            synchronized (this) {
                building = buildingNew;
            	building__resolvedKey = __key;
            }
        }
        return building;
    }

    public void setBuilding(Building building) {
        // buildingId is a primitive long, so it cannot represent "no building" and null is
        // rejected.
        if (building == null) {
            throw new DaoException("To-one property 'buildingId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.building = building;
            buildingId = building.getId();
            // Storing the key marks the relation as resolved, so the next getBuilding() returns
            // this object without a database load.
            building__resolvedKey = buildingId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Event> getEventList() {
        if (eventList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            // The query uses this entity's id, so the result reflects whatever id is set when the
            // list is first read.
            List<Event> eventListNew = targetDao._queryEvent_EventList(id);
            synchronized (this) {
                // The null check is repeated under the lock. If two threads query at once, the
                // first stored list wins and the other result is discarded.
                if(eventList == null) {
                    eventList = eventListNew;
                }
            }
        }
        return eventList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventList() {
        eventList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ContributorEvent> getContributorEventList() {
        if (contributorEventList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContributorEventDao targetDao = daoSession.getContributorEventDao();
            List<ContributorEvent> contributorEventListNew = targetDao._queryEvent_ContributorEventList(id);
            synchronized (this) {
                if(contributorEventList == null) {
                    contributorEventList = contributorEventListNew;
                }
            }
        }
        return contributorEventList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContributorEventList() {
        contributorEventList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Talk> getTalks() {
        if (talks == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TalkDao targetDao = daoSession.getTalkDao();
            List<Talk> talksNew = targetDao._queryEvent_Talks(id);
            synchronized (this) {
                if(talks == null) {
                    talks = talksNew;
                }
            }
        }
        return talks;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTalks() {
        talks = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    /**
     * Creates an Event from a JSON object.
     * @param e The JSON object.
     * @param evening True if the event is an evening event
     * @param date Day of the event
     * @param building The corresponding building.
     * @param eventFavoriteIds A list of the identifiers of Favorit events
     * @return An Event
     * @throws JSONException
     * @throws ParseException
     */
    public static Event eventFromJson(JSONObject e, boolean evening, String date, Building building, ArrayList<String> eventFavoriteIds) throws JSONException, ParseException {
        Event event = new Event();
        if (e.has("type")) {
            // The type is stored as the enum ordinal in rawType. Unknown strings map to GENERAL.
            event.setType(Event.typeFromString(e.getString("type")));
        }
        // "title" is required; getString throws JSONException when it is missing.
        event.setTitle(e.getString("title"));
        if (e.has("category")) event.setCategory(e.getString("category"));
        if (e.has("content")) event.setDescriptionText(e.getString("content"));
        if (e.has("room")) event.setRoom(e.getString("room"));
        if (e.has("startTime")) {
            // date must follow "dd.MM.yyyy". It is joined with the time into "<date> - <HH:mm>" to
            // match this pattern, and the result is read as Europe/Berlin time.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            String dateString = date + " - " + e.getString("startTime");
            Date startDate = format.parse(dateString);
            event.setStartDate(startDate);
            // endTime is read only when startTime is present. Otherwise both dates stay null.
            if (e.has("endTime")) {
                dateString = date + " - " + e.getString("endTime");
                Date endDate = format.parse(dateString);
                event.setEndDate(endDate);
            }
        }
        if (e.has("id")) {
            // The "id" value arrives as a string; a non-numeric value throws
            // NumberFormatException.
            event.setIdentifier(Integer.parseInt(e.getString("id")));
        }
        // A null building throws DaoException here, before anything is inserted.
        event.setBuilding(building);
        event.setEveningEvent(evening);
        // Evening events always get identifier 9999, which overrides any "id" from the JSON and is
        // the value checked against the favorites below.
        if (evening) {
            event.setIdentifier(9999);
        }
        // With no identifier, String.valueOf gives "null", so the event is a favorite only if the
        // list contains that string.
        if (eventFavoriteIds.contains(String.valueOf(event.getIdentifier()))) {
            event.setFavorite(true);
        } else {
            event.setFavorite(false);
        }
        // Every call inserts a new row through the global data manager. Calling this twice for the
        // same JSON creates two events.
        SCCongressDataManager.getInstance().getEventDao().insert(event);
        return event;
    }


    /**
     * Returns the contributors for an event.
     * @return An ArrayList with the contributors.
     */
    public ArrayList<Contributor> getContributors() {
        ArrayList<Contributor> contributors = new ArrayList<Contributor>();
        // Runs one contributor query per link row.
        for (ContributorEvent contributorEvent : getContributorEventList()) {
            List<Contributor> foundContributors = SCCongressDataManager.getInstance().getContributorDao().queryBuilder().where(ContributorDao.Properties.Id.eq(contributorEvent.getContributorId())).orderAsc(ContributorDao.Properties.Identifier).list();
            for (Contributor contributor : foundContributors) {
                // Duplicates are skipped with contains, which goes through Contributor.equals.
                // Contributors keep the order in which their links appear.
                if (!contributors.contains(contributor)) {
                    contributors.add(contributor);
                }
            }
        }
        return contributors;
    }

    /**
     * Returns the last names of the contributors for an event.
     * @return A String with the last names of the contributors for an event.
     */
    public String getEnumeratedContributors() {
        List<Contributor> localContributors = getContributors();
        String contentText = "";
        // With no contributors the result is "". Last names A and B give "A, B".
        if (localContributors != null && localContributors.size() > 0) {
            contentText = localContributors.get(0).getLastName();
            for (int i = 1; i < localContributors.size(); i++) {
                Contributor contributor = localContributors.get(i);
                contentText += ", " + contributor.getLastName();
            }
        }
        return contentText;
    }

    /**
     * Returns the event title and contributors and start time.
     * @return An event title to print.
     */
    public String toPrettyPrint() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.getDefault());
        String text = getTitle();
        text += "\n" + getEnumeratedContributors();
        // getStartDate() must be non-null here, since SimpleDateFormat.format does not accept
        // null.
        text += "\n" + format.format(getStartDate());
        return text;
    }

    /**
     * Returns the EventType from the rawType database field.
     * @return An EventType.
     */
    public EventType getType() {
        if (rawType != null) {
            // rawType must be an ordinal between 0 and 6. Any other value throws
            // ArrayIndexOutOfBoundsException.
            return EventType.values()[rawType];
        } else {
            return EventType.GENERAL;
        }
    }

    /**
     * Get EventType from a string representation.
     * @param typeString The EventType as string.
     * @return The corresponding EventType.
     */
    public static EventType typeFromString(String typeString) {
        return typeString.equals("general") ? EventType.GENERAL :
                typeString.equals("evening") ? EventType.EVENING :
                        typeString.equals("talks") ? EventType.TALKS :
                                typeString.equals("recursive") ? EventType.RECURSIVE :
                                        typeString.equals("nodetails") ? EventType.NODETAILS :
                                                typeString.equals("venue") ? EventType.VENUE :
                                                        typeString.equals("award") ? EventType.AWARD :
                                                                EventType.GENERAL;
    }

    /**
     * Sets the EventType. Gets stored in rawType in the database.
     * @param type The EventType as EventType
     */
    public void setType(EventType type) {
        // type must not be null.
        rawType = type.ordinal();
    }

    /**
     * Returns a sorted List of events which is determined by their identifier.
     * @return A List of events.
     */
    public List<Event> getEvents() {
        List<Event> events = getEventList();
        // Sorts the cached eventList in place, so later getEventList() calls return this order
        // too. Every child event needs a non-null identifier, or compareTo throws.
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event event1, Event event2) {
                return event1.getIdentifier().compareTo(event2.getIdentifier());
            }
        });
        return events;
    }

}
