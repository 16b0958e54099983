package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Radio

/**
 * The country's catalogue in the database.
 */
class CountryContentRepository(private val getLastLocation: GetLastLocationAny) {

    /** The stored radios with these ids, in the order of the ids; unknown ids are skipped. */
    fun getStationsWithIdsSorted(ids: List<Long>): List<Radio> = Radio.getList(MyApplication.instance.daoSession, ids)
}
