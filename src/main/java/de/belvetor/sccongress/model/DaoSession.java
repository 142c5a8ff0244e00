/*
 * Holds one DAO for each of the eight entity types, all sharing one SQLiteDatabase. The
 * constructor copies each DAO's configuration from the supplied map, gives the copy an identity
 * scope of the requested type, builds the DAO on that copy with this session, and registers it
 * under its entity class. Entities loaded through these DAOs receive this session, which their
 * relation getters use to reach the other DAOs. clear empties every identity scope at once.
 */
package de.belvetor.sccongress.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies, each holding the identity scope that caches entities for its DAO within
     * this session.
     */
    private final DaoConfig dayDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig contributorDaoConfig;
    private final DaoConfig talkDaoConfig;
    private final DaoConfig sponsorDaoConfig;
    private final DaoConfig contributorEventDaoConfig;
    private final DaoConfig contributorTalkDaoConfig;
    private final DaoConfig buildingDaoConfig;

    private final DayDao dayDao;
    private final EventDao eventDao;
    private final ContributorDao contributorDao;
    private final TalkDao talkDao;
    private final SponsorDao sponsorDao;
    private final ContributorEventDao contributorEventDao;
    private final ContributorTalkDao contributorTalkDao;
    private final BuildingDao buildingDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set here on this session's copy, so sessions built from
        // the same map do not share cached entities. A class missing from the map makes get return
        // null and clone throw NullPointerException.
        dayDaoConfig = daoConfigMap.get(DayDao.class).clone();
        dayDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        contributorDaoConfig = daoConfigMap.get(ContributorDao.class).clone();
        contributorDaoConfig.initIdentityScope(type);

        talkDaoConfig = daoConfigMap.get(TalkDao.class).clone();
        talkDaoConfig.initIdentityScope(type);

        sponsorDaoConfig = daoConfigMap.get(SponsorDao.class).clone();
        sponsorDaoConfig.initIdentityScope(type);

        contributorEventDaoConfig = daoConfigMap.get(ContributorEventDao.class).clone();
        contributorEventDaoConfig.initIdentityScope(type);

        contributorTalkDaoConfig = daoConfigMap.get(ContributorTalkDao.class).clone();
        contributorTalkDaoConfig.initIdentityScope(type);

        buildingDaoConfig = daoConfigMap.get(BuildingDao.class).clone();
        buildingDaoConfig.initIdentityScope(type);

        // The DAOs are made only after every config has its identity scope, since each DAO is
        // built on its config.
        dayDao = new DayDao(dayDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        contributorDao = new ContributorDao(contributorDaoConfig, this);
        talkDao = new TalkDao(talkDaoConfig, this);
        sponsorDao = new SponsorDao(sponsorDaoConfig, this);
        contributorEventDao = new ContributorEventDao(contributorEventDaoConfig, this);
        contributorTalkDao = new ContributorTalkDao(contributorTalkDaoConfig, this);
        buildingDao = new BuildingDao(buildingDaoConfig, this);

        // Registering maps each entity class to its DAO, so the base session's generic insert,
        // update, delete and load calls find the right DAO for an object.
        registerDao(Day.class, dayDao);
        registerDao(Event.class, eventDao);
        registerDao(Contributor.class, contributorDao);
        registerDao(Talk.class, talkDao);
        registerDao(Sponsor.class, sponsorDao);
        registerDao(ContributorEvent.class, contributorEventDao);
        registerDao(ContributorTalk.class, contributorTalkDao);
        registerDao(Building.class, buildingDao);
    }
    
    /**
     * Empties each cache, so later loads read rows from the database afresh rather than returning
     * instances already held in the scope.
     */
    public void clear() {
        dayDaoConfig.getIdentityScope().clear();
        eventDaoConfig.getIdentityScope().clear();
        contributorDaoConfig.getIdentityScope().clear();
        talkDaoConfig.getIdentityScope().clear();
        sponsorDaoConfig.getIdentityScope().clear();
        contributorEventDaoConfig.getIdentityScope().clear();
        contributorTalkDaoConfig.getIdentityScope().clear();
        buildingDaoConfig.getIdentityScope().clear();
    }

    public DayDao getDayDao() {
        return dayDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public ContributorDao getContributorDao() {
        return contributorDao;
    }

    public TalkDao getTalkDao() {
        return talkDao;
    }

    public SponsorDao getSponsorDao() {
        return sponsorDao;
    }

    public ContributorEventDao getContributorEventDao() {
        return contributorEventDao;
    }

    public ContributorTalkDao getContributorTalkDao() {
        return contributorTalkDao;
    }

    public BuildingDao getBuildingDao() {
        return buildingDao;
    }

}
