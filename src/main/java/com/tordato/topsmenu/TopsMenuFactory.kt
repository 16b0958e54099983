package com.tordato.topsmenu

import android.app.Application
import com.tordato.topsmenu.data.TopsMenuDataSource
import com.tordato.topsmenu.data.TopsMenuNoopResource

object TopsMenuFactory {

    /**
     * This build carries no TopsMenu module, so the no-op data source is used.
     */
    fun provideInstance(application: Application): TopsMenuDataSource = TopsMenuNoopResource
}
