/*
 * OrmLite SQLite helper that creates the four framework tables on first open and hands out a
 * repository for any entity class. On upgrade it sorts the migrations from getMigrations and runs,
 * in ascending version order, each one newer than the old version; newVersion is not consulted.
 */
package com.dalrivo.framework.storage.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalrivo.framework.entity.ActionBinding;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.GestureEntity;
import com.dalrivo.framework.entity.SettingEntity;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.storage.DaoProvider;
import com.dalrivo.framework.storage.Repository;

import java.sql.SQLException;
import java.util.Arrays;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements DaoProvider {

    private final Context context;
    private final Logger log = LoggerFactory.getLogger(DatabaseHelper.class);

    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
        this.context = context;
    }

    /**
     * IfNotExists makes a repeated onCreate a no-op for tables that already exist.
     */
    private void createTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, ActionEntity.class);
        TableUtils.createTableIfNotExists(connectionSource, SettingEntity.class);
        TableUtils.createTableIfNotExists(connectionSource, ActionBinding.class);
        TableUtils.createTableIfNotExists(connectionSource, GestureEntity.class);
    }

    @Override
    public <T> Repository<T> getRepository(Class<T> cls) {
        try {
            // Tables the schema does not list, such as the plugins' settings, are made on first use.
            TableUtils.createTableIfNotExists(getConnectionSource(), cls);
            return new OrmRepository(getDao(cls));
        } catch (SQLException e) {
            // A SQLException is logged and gives null instead of a repository.
            this.log.error(e);
            return null;
        }
    }

    /**
     * No migrations by default; subclasses may return theirs in any order, since onUpgrade sorts
     * them.
     */
    protected Migration[] getMigrations() {
        return new Migration[0];
    }

    /**
     * A creation failure is thrown, so the database is not marked created and onCreate runs again
     * on the next open.
     */
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        try {
            createTables(cs);
        } catch (SQLException e) {
            this.log.error(e);
            throw new RuntimeException(e);
        }
    }

    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        Migration[] migrations = getMigrations();
        // Sorted in place through compareTo, so versions [4, 2, 3] run as 2, 3, 4.
        Arrays.sort(migrations);
        for (Migration migration : migrations) {
            // With oldVersion 2 and migrations 2, 3 and 4, only 3 and 4 run.
            if (oldVersion < migration.getVersion()) {
                migration.migrate(db, cs);
            }
        }
    }
}
