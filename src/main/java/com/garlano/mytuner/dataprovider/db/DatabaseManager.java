package com.garlano.mytuner.dataprovider.db;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;

/**
 * Opens the app's single SQLite database (created from the greenDAO schema on first use).
 */
public class DatabaseManager {

    private static final String DATABASE_NAME = "mytuner.db";

    public static DaoSession initialize(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DATABASE_NAME);
        return new DaoMaster(helper.getWritableDb()).newSession();
    }
}
