/*
 * Keeps the user's favorites and recents in one table, one row per item keyed by media type
 * ordinal and object id, and turns rows back into selectable items. Writes go through
 * findOrCreate, which first stores a podcast item, and then insertOrReplace. Reads filter and sort
 * the rows, and convertList loads each radio or podcast, dropping rows whose item is gone. A row
 * can be both favorite and recent, since the two are separate columns.
 */
package com.garlano.mytuner.dataprovider.db.objects.userdata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;

import java.util.ArrayList;
import java.util.List;

/**
 * An item the user chose: a favorite and/or a recent one. Radios are read back from the
 * catalogue, podcasts from the podcast table (where they are stored when chosen).
 */
public class UserSelectedEntity {

    /**
     * Rows store the ordinal, and convertList maps it back through values(), so the order of these
     * constants decides what each stored row means.
     */
    public enum MediaType {
        RADIO,
        PODCAST
    }

    @NonNull
    private final MediaType mediaType;
    @NonNull
    private final UserSelectable selectable;

    private UserSelectedEntity(@NonNull MediaType mediaType, @NonNull UserSelectable selectable) {
        this.mediaType = mediaType;
        this.selectable = selectable;
    }

    @NonNull
    public MediaType getMediaType() {
        return mediaType;
    }

    @NonNull
    public UserSelectable getSelectable() {
        return selectable;
    }

    /**
     * The favorites, in their rank order.
     */
    public static List<UserSelectedEntity> getFavorites(DaoSession daoSession) {
        return convertList(daoSession, daoSession.getGDAOUserSelectedEntityDao().queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Is_favorite.eq(true))
                .orderAsc(GDAOUserSelectedEntityDao.Properties.Favorite_rank).list());
    }

    /**
     * The recent items, the most recent first.
     */
    public static List<UserSelectedEntity> getRecents(DaoSession daoSession) {
        // A row only counts as recent once setRecent has stored a time above 0, so a favorite that
        // was never opened is not listed.
        return convertList(daoSession, daoSession.getGDAOUserSelectedEntityDao().queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Last_selected.gt(0))
                .orderDesc(GDAOUserSelectedEntityDao.Properties.Last_selected).list());
    }

    public static boolean isFavorite(DaoSession daoSession, UserSelectable item) {
        // A missing row means not a favorite; nothing is created or stored here.
        GDAOUserSelectedEntity row = find(daoSession, item);
        return row != null && row.getIs_favorite();
    }

    /**
     * A new favorite is ranked after the others.
     */
    public static void setFavorite(DaoSession daoSession, UserSelectable item, boolean favorite) {
        GDAOUserSelectedEntity row = findOrCreate(daoSession, item);
        if (favorite && !row.getIs_favorite()) {
            // The rank is the number of favorites before this one is flagged, so with three
            // favorites the new one gets rank 3; an item already flagged keeps its rank.
            row.setFavorite_rank((int) daoSession.getGDAOUserSelectedEntityDao().queryBuilder()
                    .where(GDAOUserSelectedEntityDao.Properties.Is_favorite.eq(true)).count());
        }
        // Unfavoriting keeps the row and its rank, so the item can still be listed as recent.
        row.setIs_favorite(favorite);
        daoSession.getGDAOUserSelectedEntityDao().insertOrReplace(row);
    }

    /**
     * Ranks the favorites in the order given, the first one first.
     */
    public static void setFavoriteRanks(DaoSession daoSession, List<UserSelectable> items) {
        for (int rank = 0; rank < items.size(); rank++) {
            // An item without a row gets one with its rank set but not flagged as favorite, so it
            // stays out of getFavorites.
            GDAOUserSelectedEntity row = findOrCreate(daoSession, items.get(rank));
            row.setFavorite_rank(rank);
            daoSession.getGDAOUserSelectedEntityDao().insertOrReplace(row);
        }
    }

    public static void setRecent(DaoSession daoSession, UserSelectable item) {
        GDAOUserSelectedEntity row = findOrCreate(daoSession, item);
        // Wall-clock milliseconds, which getRecents sorts in descending order.
        row.setLast_selected(System.currentTimeMillis());
        daoSession.getGDAOUserSelectedEntityDao().insertOrReplace(row);
    }

    @Nullable
    private static GDAOUserSelectedEntity find(DaoSession daoSession, UserSelectable item) {
        // greenDAO's unique() returns null when no row matches and throws if more than one matches
        // the type and id pair.
        return daoSession.getGDAOUserSelectedEntityDao().queryBuilder()
                .where(GDAOUserSelectedEntityDao.Properties.Type.eq(item.getSelectedEntityType().ordinal()),
                        GDAOUserSelectedEntityDao.Properties.Object_id.eq(item.getObjectId()))
                .unique();
    }

    private static GDAOUserSelectedEntity findOrCreate(DaoSession daoSession, UserSelectable item) {
        if (item instanceof Podcast) {
            // Podcasts are saved here so convertList can read them back later; radios come from
            // the catalogue.
            Podcast.insertOrReplace(daoSession, (Podcast) item);
        }
        GDAOUserSelectedEntity row = find(daoSession, item);
        // A new row is only built here; each caller stores it with insertOrReplace.
        return row != null ? row : new GDAOUserSelectedEntity(null,
                item.getSelectedEntityType().ordinal(), item.getObjectId(), false, 0, 0L);
    }

    /**
     * Rows whose item is no longer stored are skipped.
     */
    private static List<UserSelectedEntity> convertList(DaoSession daoSession, List<GDAOUserSelectedEntity> rows) {
        List<UserSelectedEntity> out = new ArrayList<>();
        for (GDAOUserSelectedEntity row : rows) {
            // An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
            MediaType type = MediaType.values()[row.getType()];
            // Every type other than RADIO is read as a podcast.
            UserSelectable selectable = type == MediaType.RADIO
                    ? Radio.get(daoSession, row.getObject_id())
                    : Podcast.get(daoSession, row.getObject_id());
            if (selectable != null) {
                out.add(new UserSelectedEntity(type, selectable));
            }
        }
        return out;
    }
}
