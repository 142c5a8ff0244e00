/*
 * Defines the database schema that the greenDAO generator turns into the entity and DAO classes in
 * de.belvetor.sccongress.model, which the JSON parser uses when it fills the database. main builds
 * one Schema, lets addEntities declare every entity, column and relation on it, then writes the
 * generated sources under ./src. Relations are declared by first adding a long foreign-key column
 * and then passing that column to addToOne or addToMany, so each column must exist before the
 * relation that uses it. The ToMany names chosen here fix the accessor names the parser calls,
 * such as getEvents and getTalks.
 */
package de.belvetor.sccongress.db;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;
import de.greenrobot.daogenerator.ToMany;

import java.io.File;

public class SCCongressDaoGenerator {

    public static void main(String[] args) throws Exception {
        // Schema version 3 is written into the generated classes; the entities land in the model
        // package that the parser imports.
        Schema schema = new Schema(3, "de.belvetor.sccongress.model");
        // With keep sections enabled, hand-written code inside the generated entities' keep
        // sections survives when the sources are generated again.
        schema.enableKeepSectionsByDefault();

        addEntities(schema);

        // An empty path resolves against the working directory, so the printed path shows where
        // the relative "./src" output will go.
        File file = new File("");
        String absolutePath = file.getAbsolutePath();
        System.out.println(absolutePath);
        new DaoGenerator().generateAll(schema, "./src");
    }

    private static void addEntities(Schema schema) {
        // Entities are generated in the order they are added to the schema; each gets an
        // auto-increment id from addIdProperty.
        Entity dayEntity = schema.addEntity("Day");
        dayEntity.implementsSerializable();
        dayEntity.addIdProperty();
        dayEntity.addDateProperty("date");
        dayEntity.addIntProperty("identifier");
        dayEntity.addStringProperty("theme");

        Entity eventEntity = schema.addEntity("Event");
        eventEntity.implementsSerializable();
        eventEntity.addIdProperty();
        eventEntity.addStringProperty("category");
        eventEntity.addStringProperty("descriptionText");
        eventEntity.addDateProperty("endDate");
        eventEntity.addBooleanProperty("eveningEvent");
        eventEntity.addBooleanProperty("favorite");
        eventEntity.addIntProperty("identifier");
        eventEntity.addStringProperty("keywords");
        eventEntity.addStringProperty("room");
        eventEntity.addDateProperty("startDate");
        eventEntity.addStringProperty("title");
        eventEntity.addIntProperty("rawType");

        Entity contributorEntity = schema.addEntity("Contributor");
        contributorEntity.implementsSerializable();
        contributorEntity.addIdProperty();
        contributorEntity.addStringProperty("email");
        contributorEntity.addBooleanProperty("favorite");
        contributorEntity.addStringProperty("fax");
        contributorEntity.addStringProperty("firstName");
        // Contributor identifier is a string, unlike the int identifiers of Day and Event; the
        // parser queries this column to reuse an existing contributor instead of inserting a
        // duplicate.
        contributorEntity.addStringProperty("identifier");
        contributorEntity.addByteArrayProperty("image");
        contributorEntity.addStringProperty("lastName");
        contributorEntity.addStringProperty("phone");
        contributorEntity.addStringProperty("street");
        contributorEntity.addStringProperty("title");
        contributorEntity.addStringProperty("town");
        contributorEntity.addStringProperty("zip");
        contributorEntity.addStringProperty("job");
        contributorEntity.addStringProperty("origin");
        contributorEntity.addStringProperty("imageUrl");
        contributorEntity.addBooleanProperty("isPublic");
        contributorEntity.addBooleanProperty("moderator");

        Entity talkEntity = schema.addEntity("Talk");
        talkEntity.implementsSerializable();
        talkEntity.addIdProperty();
        talkEntity.addStringProperty("descriptionText");
        talkEntity.addStringProperty("identifier");
        talkEntity.addStringProperty("keywords");
        talkEntity.addStringProperty("title");
        talkEntity.addDateProperty("startTime");

        Entity sponsorEntity = schema.addEntity("Sponsor");
        sponsorEntity.implementsSerializable();
        sponsorEntity.addIdProperty();
        sponsorEntity.addStringProperty("category");
        sponsorEntity.addStringProperty("imageName");
        sponsorEntity.addStringProperty("link");
        sponsorEntity.addStringProperty("name");
        sponsorEntity.addStringProperty("text");

        Entity contributorEventEntity = schema.addEntity("ContributorEvent");
        contributorEventEntity.implementsSerializable();
        contributorEventEntity.addIdProperty();

        // JUST NEEDED FOR RELATIONS
        Property eventIdForContributorEvent = contributorEventEntity.addLongProperty("eventId").getProperty();
        // These long columns only carry keys; ContributorEvent is a join row linking one
        // contributor to one event, giving a many-to-many relation.
        Property contributorIdForContributorEvent = contributorEventEntity.addLongProperty("contributorId").getProperty();
        Property dayId = eventEntity.addLongProperty("dayId").getProperty();
        Property sponsorId = talkEntity.addLongProperty("sponsorId").getProperty();
        Property talkId = sponsorEntity.addLongProperty("talkId").getProperty();
        // The same parentEventId column backs both the child list and the parent link, so setting
        // a child's parent also places it in that parent's event list.
        Property parentEventId = eventEntity.addLongProperty("parentEventId").getProperty(); // for recursive events
        // event has many events
        eventEntity.addToMany(eventEntity, parentEventId);
        // event has a parent event
        eventEntity.addToOne(eventEntity, parentEventId);

        // Sponsor and Talk each keep their own key to the other, so both sides must be set, as the
        // parser does with setSponsor and setTalk.
        sponsorEntity.addToOne(talkEntity, talkId);
        talkEntity.addToOne(sponsorEntity, sponsorId);

        // Naming the relation "events" yields Day.getEvents, which the parser appends to.
        ToMany dayEntityToEvent = dayEntity.addToMany(eventEntity, dayId);
        dayEntityToEvent.setName("events");
        eventEntity.addToOne(dayEntity, dayId);

        contributorEntity.addToMany(contributorEventEntity, contributorIdForContributorEvent);
        eventEntity.addToMany(contributorEventEntity, eventIdForContributorEvent);

        Entity contributorTalkEntity = schema.addEntity("ContributorTalk");
        contributorTalkEntity.implementsSerializable();
        contributorTalkEntity.addIdProperty();
        Property talkIdForContributorTalk = contributorTalkEntity.addLongProperty("talkId").getProperty();
        // The variable now holds ContributorTalk's contributorId column, and the next call builds
        // Contributor's list of ContributorTalk rows from it.
        contributorIdForContributorEvent = contributorTalkEntity.addLongProperty("contributorId").getProperty();
        contributorEntity.addToMany(contributorTalkEntity, contributorIdForContributorEvent);
        talkEntity.addToMany(contributorTalkEntity, talkIdForContributorTalk);

        // BUILDING
        Entity buildingEntity = schema.addEntity("Building");
        buildingEntity.implementsSerializable();
        buildingEntity.addIdProperty();
        buildingEntity.addStringProperty("city");
        buildingEntity.addStringProperty("name");
        buildingEntity.addStringProperty("number");
        buildingEntity.addStringProperty("phone");
        buildingEntity.addStringProperty("street");
        buildingEntity.addStringProperty("zip");

        // Talk gets two separate not-null event keys: eventId backs the to-one link,
        // eventForTalkId backs the event's talk list.
        Property eventForTalk = talkEntity.addLongProperty("eventId").notNull().getProperty();
        // talk belongs to one event
        talkEntity.addToOne(eventEntity, eventForTalk);

        // event has many talks
        Property eventForTalkId = talkEntity.addLongProperty("eventForTalkId").notNull().getProperty();
        // Event.getTalks reads talks by eventForTalkId, which is why the parser calls
        // setEventForTalkId before updating a talk.
        ToMany eventToTalks = eventEntity.addToMany(talkEntity, eventForTalkId);
        eventToTalks.setName("talks");

        // event has one building
        Property buildingId = eventEntity.addLongProperty("buildingId").notNull().getProperty();
        // Naming this to-one "building" gives Event.setBuilding, which the parser uses to move
        // evening events to the evening building.
        eventEntity.addToOne(buildingEntity, buildingId).setName("building");

        // building has many events
        Property buildingsId = eventEntity.addLongProperty("buildingsId").notNull().getProperty();
        // Building's event list is keyed by buildingsId, a different column from the buildingId
        // used by the event's own building link.
        ToMany buildingToEvents = buildingEntity.addToMany(eventEntity, buildingsId);
        buildingToEvents.setName("events");
    }

}
