package com.garlano.ituner.repositories

import android.database.Cursor
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Radio

/**
 * The country's catalogue in the database.
 */
class CountryContentRepository(private val getLastLocation: GetLastLocationAny) {

    /** The stored radios with these ids, in the order of the ids; unknown ids are skipped. */
    fun getStationsWithIdsSorted(ids: List<Long>): List<Radio> = Radio.getList(MyApplication.instance.daoSession, ids)

    /** The stored radios with these ids, by id. */
    fun getStationsWithIds(ids: List<Long>): Map<Long, Radio> = getStationsWithIdsSorted(ids).associateBy { it.objectId }

    /** The stations of the city nearest the last location, in catalogue order; none without a location. */
    fun getStationsNearMe(): List<Radio> {
        val location = getLastLocation(MyApplication.instance) ?: return emptyList()
        val (latitude, longitude) = location.latitude.toString() to location.longitude.toString()
        return getStationsWithIdsSorted(query(QUERY_NEAREST_CITY_STATIONS, latitude, latitude, longitude, longitude) { it.getLong(0) })
    }

    /** The regions (states) by name, each with the number of stations in its cities. */
    fun getRegions(): List<RegionData> = query(QUERY_REGIONS) { RegionData(it.getLong(0), it.getString(1), it.getInt(2)) }

    /** The stations of a region's cities in catalogue order; a negative limit lists them all. */
    fun getStationsFromRegion(regionId: Long, limit: Int): List<Radio> =
        getStationsWithIdsSorted(query(QUERY_REGION_STATIONS, regionId.toString(), limit.toString()) { it.getLong(0) })

    private fun <T> query(sql: String, vararg args: String, row: (Cursor) -> T): List<T> =
        MyApplication.instance.daoSession.database.rawQuery(sql, args).use { cursor ->
            generateSequence { if (cursor.moveToNext()) row(cursor) else null }.toList()
        }

    private companion object {
        const val QUERY_REGIONS = "SELECT s.id, s.name, COUNT(DISTINCT rc.radio) FROM state s" +
            " LEFT JOIN city c ON c.state = s.id LEFT JOIN radios_cities rc ON rc.city = c.id" +
            " GROUP BY s.id ORDER BY s.name"
        const val QUERY_REGION_STATIONS = "SELECT DISTINCT r.id FROM radio r" +
            " JOIN radios_cities rc ON rc.radio = r.id JOIN city c ON c.id = rc.city" +
            " WHERE c.state = ? ORDER BY r.ord LIMIT ?"
        const val QUERY_NEAREST_CITY_STATIONS = "SELECT DISTINCT r.id FROM radio r JOIN radios_cities rc ON rc.radio = r.id" +
            " WHERE rc.city = (SELECT id FROM city WHERE latitude IS NOT NULL AND longitude IS NOT NULL" +
            " ORDER BY (latitude - ?) * (latitude - ?) + (longitude - ?) * (longitude - ?) LIMIT 1) ORDER BY r.ord"
    }
}
