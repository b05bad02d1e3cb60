package com.dalrivo.framework.storage.ormlite;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

/**
 * A schema step applied on upgrade, ordered by its target version through compareTo.
 */
public interface Migration extends Comparable<Migration> {

    int getVersion();

    void migrate(SQLiteDatabase db, ConnectionSource cs);
}
