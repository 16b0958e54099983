// greenDAO 3.3.0 schema of the app's database: run at build time (pom.xml, generate-sources) with
// greendao-generator on the class path; writes DaoMaster, DaoSession and the GDAO* entities and
// DAOs to the directory given as the only argument. The catalogue tables keep the table and
// column names of APIQueries' SQL.
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Index;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.PropertyType;
import org.greenrobot.greendao.generator.Schema;

/**
 * A standalone build-time program: main declares every entity on one Schema and hands them all to
 * the generator in a single call at the end, so nothing is written until every entity exists.
 */
@SuppressWarnings("deprecation")
public class GreenDaoSchema {

    public static void main(String[] args) throws Exception {
        // Schema version 1 and the Java package of the generated classes; the version becomes the
        // database version of the generated DaoMaster, which decides when its open helper's
        // upgrade path runs.
        Schema schema = new Schema(1, "com.garlano.mytuner.dataprovider.db.greendao");

        // statistics and user data (column names are greenDAO's defaults)
        Entity podcast = schema.addEntity("GDAOPodcast");
        // A plain primary key without autoincrement: the inserting code supplies each podcast's
        // id, and inserting an id that already exists fails unless a replacing insert is used.
        podcast.addLongProperty("id").primaryKey();
        podcast.addStringProperty("name");
        podcast.addStringProperty("artist");
        podcast.addStringProperty("description");
        podcast.addStringProperty("image_url");

        Entity playback = schema.addEntity("GDAOAppPlaybackEvent");
        // addIdProperty gives a nullable Long id; with autoincrement SQLite never reuses the id of
        // a deleted event, and an insert with a null id gets a new one.
        playback.addIdProperty().autoincrement();
        // notNull properties become primitive fields in the generated entity, so radio, stream and
        // success can never be null, while the unmarked ones stay boxed and nullable.
        playback.addLongProperty("radio").notNull();
        playback.addLongProperty("stream").notNull();
        playback.addBooleanProperty("success").notNull();
        // Property order sets the column order and the argument order of the generated entity's
        // full constructor, so adding or moving a name here shifts every later argument.
        for (String name : new String[]{"start_date", "end_date", "play_date", "error_code", "error_domain", "error_description", "source"}) {
            playback.addStringProperty(name);
        }
        playback.addBooleanProperty("metadata").notNull();

        Entity podcastEvent = schema.addEntity("GDAOAppPodcastEvent");
        podcastEvent.addIdProperty().autoincrement();
        podcastEvent.addLongProperty("podcast");
        podcastEvent.addLongProperty("episode");
        podcastEvent.addLongProperty("time_played");
        podcastEvent.addStringProperty("start_date");
        podcastEvent.addStringProperty("play_date");
        podcastEvent.addBooleanProperty("success").notNull();

        Entity usage = schema.addEntity("GDAOAppUsageEvent");
        usage.addIdProperty().autoincrement();
        usage.addStringProperty("session_id");
        usage.addStringProperty("date");
        usage.addBooleanProperty("startup").notNull();

        Entity song = schema.addEntity("GDAOAppSongEvent");
        song.addIdProperty().autoincrement();
        song.addLongProperty("radio").notNull();
        song.addLongProperty("song");
        song.addStringProperty("start_date");
        song.addStringProperty("end_date");
        song.addBooleanProperty("was_zapping").notNull();
        song.addStringProperty("metadata");
        song.addBooleanProperty("increased_volume").notNull();

        Entity volume = schema.addEntity("GDAOAppVolumeChangeEvent");
        volume.addIdProperty().autoincrement();
        volume.addStringProperty("start_date");
        volume.addIntProperty("start_volume").notNull();
        volume.addIntProperty("end_volume").notNull();

        // favorites and recents: one row per selected item
        Entity selected = schema.addEntity("GDAOUserSelectedEntity");
        selected.addIdProperty().autoincrement();
        // The getProperty calls turn the builders into Property objects for the index; the unique
        // pair (type, object_id) makes one item that is both favorite and recent a single row, and
        // a second plain insert of the same pair fails the constraint.
        unique(selected, selected.addIntProperty("type").notNull().getProperty(),
                selected.addLongProperty("object_id").notNull().getProperty());
        selected.addBooleanProperty("is_favorite").notNull();
        selected.addIntProperty("favorite_rank").notNull();
        selected.addLongProperty("last_selected").notNull();

        // catalogue, filled by the update service with APIQueries' SQL
        Entity country = table(schema, "GDAOCountry", "country");
        // The catalogue data supplies its own ids, so key adds no autoincrement and names the
        // column exactly id.
        key(country);
        col(country, PropertyType.String, "name");
        col(country, PropertyType.String, "flag_url");
        col(country, PropertyType.String, "code");
        col(country, PropertyType.Boolean, "use_states");
        col(country, PropertyType.Boolean, "show_in_list");

        Entity state = table(schema, "GDAOState", "state");
        key(state);
        col(state, PropertyType.String, "name");
        // A country id held as a plain column; no relation is declared, so the generated entity
        // has no link to GDAOCountry.
        col(state, PropertyType.Long, "country");

        Entity city = table(schema, "GDAOCity", "city");
        key(city);
        col(city, PropertyType.String, "name");
        col(city, PropertyType.Long, "state");
        col(city, PropertyType.Long, "country");
        col(city, PropertyType.Double, "latitude");
        col(city, PropertyType.Double, "longitude");

        Entity genre = table(schema, "GDAOGenre", "genre");
        key(genre);
        col(genre, PropertyType.String, "name");

        Entity list = table(schema, "GDAORadioList", "radio_list");
        key(list);
        col(list, PropertyType.String, "name");
        col(list, PropertyType.Int, "rank");

        Entity listDetail = table(schema, "GDAORadioListDetail", "radio_list_detail");
        // No key() here: the table has no id column, and the unique (radio_list, radio) pair is
        // what stops a radio appearing twice in one list.
        unique(listDetail, col(listDetail, PropertyType.Long, "radio_list"), col(listDetail, PropertyType.Long, "radio"));
        col(listDetail, PropertyType.Int, "rank");

        Entity radio = table(schema, "GDAORadio", "radio");
        key(radio);
        col(radio, PropertyType.String, "name");
        col(radio, PropertyType.Int, "ord");
        col(radio, PropertyType.Long, "country");
        col(radio, PropertyType.String, "image_url");
        col(radio, PropertyType.Boolean, "has_metadata");
        col(radio, PropertyType.Boolean, "hidden");
        col(radio, PropertyType.Boolean, "ignore_metadata");
        col(radio, PropertyType.String, "geolocation_codes");
        col(radio, PropertyType.String, "regional_slug");
        col(radio, PropertyType.Int, "status");

        Entity radiosCities = table(schema, "GDAORadiosCities", "radios_cities");
        unique(radiosCities, col(radiosCities, PropertyType.Long, "radio"), col(radiosCities, PropertyType.Long, "city"));
        col(radiosCities, PropertyType.String, "frequency");

        Entity radiosGenres = table(schema, "GDAORadiosGenres", "radios_genres");
        unique(radiosGenres, col(radiosGenres, PropertyType.Long, "radio"), col(radiosGenres, PropertyType.Long, "genre"));

        Entity stream = table(schema, "GDAOStream", "stream");
        key(stream);
        col(stream, PropertyType.Long, "radio");
        col(stream, PropertyType.Int, "quality");
        col(stream, PropertyType.String, "url");
        col(stream, PropertyType.Int, "rank");

        // With no argument, args[0] throws ArrayIndexOutOfBoundsException here, after the schema
        // is built but before any file is written.
        new DaoGenerator().generateAll(schema, args[0]);
    }

    /**
     * Pairs the generated class name with the exact table name that APIQueries' SQL uses; without
     * setDbName the table name would be derived from the class name.
     */
    private static Entity table(Schema schema, String name, String table) {
        Entity entity = schema.addEntity(name);
        entity.setDbName(table);
        return entity;
    }

    private static void key(Entity entity) {
        entity.addLongProperty("id").columnName("id").primaryKey();
    }

    /**
     * Returns the Property rather than the builder, so a call can feed unique() directly, as the
     * link tables do.
     */
    private static Property col(Entity entity, PropertyType type, String name) {
        return entity.addProperty(type, name).columnName(name).getProperty();
    }

    /**
     * A two-column unique index in the given order, e.g. (radio, city); SQLite can also use it for
     * lookups on the first column alone.
     */
    private static void unique(Entity entity, Property first, Property second) {
        Index index = new Index();
        index.addProperty(first);
        index.addProperty(second);
        index.makeUnique();
        entity.addIndex(index);
    }
}
