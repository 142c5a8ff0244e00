/*
 * A persisted talk entity that keeps its scalar fields as columns and lazily loads its sponsor,
 * its event and its contributor link rows through an attached DaoSession, caching each result. The
 * relation getters and delete, update and refresh throw DaoException until __setDaoSession has
 * supplied a session. talkFromJSON builds a talk from JSON and inserts it right away.
 * getContributors resolves contributor link rows into distinct contributors, and
 * getEnumeratedContributors joins their last names.
 */
package de.belvetor.sccongress.model;

import de.greenrobot.dao.DaoException;
import de.belvetor.sccongress.data.SCCongressDataManager;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Talk implements Serializable {

    private Long id;
    private String descriptionText;
    private String identifier;
    private String keywords;
    private String title;
    
	/**
	 * Filled by talkFromJSON from a date string and a time string, read as Europe/Berlin local
	 * time.
	 */
	private java.util.Date startTime;
    private Long sponsorId;
    private long eventId;
    private long eventForTalkId;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TalkDao myDao;

    private Sponsor sponsor;
    /**
     * Records which sponsorId the cached sponsor was loaded for, so a later setSponsorId makes the
     * next getSponsor reload instead of returning a stale object.
     */
    private Long sponsor__resolvedKey;

    private Event event;
    private Long event__resolvedKey;

    private List<ContributorTalk> contributorTalkList;

    public Talk() {
    }

    public Talk(Long id) {
        this.id = id;
    }

    public Talk(Long id, String descriptionText, String identifier, String keywords, String title, Date startTime, Long sponsorId, long eventId, long eventForTalkId) {
        this.id = id;
        this.descriptionText = descriptionText;
        this.identifier = identifier;
        this.keywords = keywords;
        this.title = title;
        this.startTime = startTime;
        this.sponsorId = sponsorId;
        this.eventId = eventId;
        this.eventForTalkId = eventForTalkId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getTalkDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public java.util.Date getStartTime() {
        return startTime;
    }

    public void setStartTime(java.util.Date startTime) {
        this.startTime = startTime;
    }

    public Long getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(Long sponsorId) {
        this.sponsorId = sponsorId;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getEventForTalkId() {
        return eventForTalkId;
    }

    public void setEventForTalkId(long eventForTalkId) {
        this.eventForTalkId = eventForTalkId;
    }

    /** To-one relationship, resolved on first access. */
    public Sponsor getSponsor() {
        Long __key = this.sponsorId;
        // Reloads when nothing is cached or the key has changed. For example, if sponsorId moves
        // from 3 to 5 while the resolved key is still 3, load(5) runs. A null resolved key always
        // takes this branch.
        if (sponsor__resolvedKey == null || !sponsor__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SponsorDao targetDao = daoSession.getSponsorDao();
            Sponsor sponsorNew = targetDao.load(__key);
            // The load runs outside the lock, and only the paired assignment of object and key is
            // synchronized, so other threads see a matching pair.
            synchronized (this) {
                sponsor = sponsorNew;
            	sponsor__resolvedKey = __key;
            }
        }
        return sponsor;
    }

    public void setSponsor(Sponsor sponsor) {
        synchronized (this) {
            this.sponsor = sponsor;
            // Keeps the foreign key and the resolved key in step with the given object, so the
            // next getSponsor returns it without a query.
            sponsorId = sponsor == null ? null : sponsor.getId();
            sponsor__resolvedKey = sponsorId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        long __key = this.eventId;
        // The primitive eventId is boxed to a Long for the equals check against the cached key.
        if (event__resolvedKey == null || !event__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            Event eventNew = targetDao.load(__key);
            synchronized (this) {
                event = eventNew;
            	event__resolvedKey = __key;
            }
        }
        return event;
    }

    public void setEvent(Event event) {
        // eventId is a primitive long with a not-null constraint, so there is no id to store for a
        // null event.
        if (event == null) {
            throw new DaoException("To-one property 'eventId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.event = event;
            eventId = event.getId();
            event__resolvedKey = eventId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ContributorTalk> getContributorTalkList() {
        if (contributorTalkList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContributorTalkDao targetDao = daoSession.getContributorTalkDao();
            List<ContributorTalk> contributorTalkListNew = targetDao._queryTalk_ContributorTalkList(id);
            synchronized (this) {
                // Another thread may have filled the list while this one was querying. The first
                // result stored wins, and the duplicate query result is dropped.
                if(contributorTalkList == null) {
                    contributorTalkList = contributorTalkListNew;
                }
            }
        }
        return contributorTalkList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContributorTalkList() {
        // Synchronized like the assignment in getContributorTalkList, so a reset cannot interleave
        // with a fill. Call it after link rows change, because the cached list is not updated.
        contributorTalkList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
	
	private static final long serialVersionUID = 1L;

	/**
	 * dateStr must be in dd.MM.yyyy form. With "12.03.2015" and startTime "09:30", the parsed
	 * string is "12.03.2015 - 09:30" in Berlin time. Absent keys leave their fields null, and
	 * eventId stays 0. getInt throws JSONException for a non-numeric id, which is then stored as a
	 * decimal string identifier.
	 */
	public static Talk talkFromJSON(JSONObject jsonObject, String dateStr) throws JSONException, ParseException {
		Talk talk = new Talk();

		if (jsonObject.has("title")) {
			talk.setTitle(jsonObject.getString("title"));
		}
		if (jsonObject.has("id")) {
			talk.setIdentifier(String.valueOf(jsonObject.getInt("id")));
		}
		if (jsonObject.has("startTime")) {
			// A new formatter is built for each call because SimpleDateFormat instances are not
			// thread-safe to share.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.getDefault());
			sdf.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
			String start = dateStr + " - " + jsonObject.getString("startTime");
			
			Date startDate = sdf.parse(start);
			talk.setStartTime(startDate);
		}
		// Every call inserts a row through the singleton data manager, even when the JSON had none
		// of the expected keys.
		SCCongressDataManager.getInstance().getTalkDao().insert(talk);
		return talk;
	}

	/**
	 * Joins last names with ", ", so contributors with last names A, B and C give "A, B, C". No
	 * contributors gives an empty string.
	 */
	public String getEnumeratedContributors() {
        String enumeratedContributorString = "";

        List<Contributor> localContributors = getContributors();
        if (localContributors == null || localContributors.size() <= 0) {
            return enumeratedContributorString;
        }

        // first entry
        enumeratedContributorString = localContributors.get(0).getLastName();

        // following entries
        Contributor c;
        for (int i = 1; i < localContributors.size(); i++) {
            c = localContributors.get(i);
            // Each pass builds a new string, which is fine for the short contributor lists a talk
            // carries.
            enumeratedContributorString += ", " + c.getLastName();
        }
        
        return enumeratedContributorString;
    }
    
    /**
     * Each link row is turned into a query for contributors with its contributor id, and the
     * results are kept in link order. This needs an attached session, because
     * getContributorTalkList throws when the entity is detached.
     */
    public ArrayList<Contributor> getContributors() {
    	ArrayList<Contributor> localContributors = new ArrayList<Contributor>();
        
    	for(ContributorTalk contributorTalk : getContributorTalkList()) {
        	
            List<Contributor> foundContributors = SCCongressDataManager.getInstance()
                    .getContributorDao()
                    .queryBuilder()
                    .where(ContributorDao.Properties.Id.eq(contributorTalk.getContributorId()))
                    .list();

            for(Contributor cr : foundContributors) {
                // Duplicates are detected with Contributor.equals through a linear contains, so
                // the cost grows quadratically with the contributor count.
                if(localContributors.contains(cr)) {
                    continue;
                }
                localContributors.add(cr);
            }
        }
    	
    	return localContributors;
	}
    
    // KEEP METHODS END

}
