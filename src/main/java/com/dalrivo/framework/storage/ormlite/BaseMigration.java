/*
 * Migration that carries only a version number and does nothing on migrate; subclasses override
 * migrate. Ordering is by version, computed by subtraction: versions 3 and 5 compare as -2, so
 * sorting puts version 3 first.
 */
package com.dalrivo.framework.storage.ormlite;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

public class BaseMigration implements Migration {

    private final int version;

    public BaseMigration(int version) {
        this.version = version;
    }

    @Override
    public int getVersion() {
        return this.version;
    }

    public int compareVersion(Migration other) {
        return getVersion() - other.getVersion();
    }

    @Override
    public void migrate(SQLiteDatabase db, ConnectionSource cs) {
    }

    @Override
    public int compareTo(Migration other) {
        return compareVersion(other);
    }

    public String toString() {
        return getClass() + ":v" + getVersion();
    }
}
