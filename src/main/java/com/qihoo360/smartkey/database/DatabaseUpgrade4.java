/*
 * Brings the schema to version 4 by creating the ScreenLockSetting table through ORMLite and
 * adding a screen-lock row to the actions table at ordinal 4. It then renumbers the home, camera,
 * record, screenshot and launcher rows to ordinals 5 through 9, so each of them moves one place
 * after the new row.
 */
package com.qihoo360.smartkey.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.qihoo360.smartkey.action.camera.CameraAction;
import com.qihoo360.smartkey.action.home.HomeAction;
import com.qihoo360.smartkey.action.launcher.LauncherAction;
import com.qihoo360.smartkey.action.screenlock.ScreenLockAction;
import com.qihoo360.smartkey.action.screenlock.ScreenLockSetting;
import com.dalrivo.framework.storage.ormlite.BaseMigration;

import java.sql.SQLException;
import java.util.UUID;

class DatabaseUpgrade4 extends BaseMigration {

    public DatabaseUpgrade4() {
        // Passes 4 to BaseMigration as the version this step is registered under.
        super(4);
    }

    @Override
    public void migrate(SQLiteDatabase db, ConnectionSource connectionSource) {
        ContentValues cv = new ContentValues();

        // create table for ScreenLockSetting
        try {
            // A failure here is only printed, so the actions changes below still run even if the
            // table could not be created.
            TableUtils.createTableIfNotExists(connectionSource, ScreenLockSetting.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 1. insert 'ScreenLockAction' into table "actions"
        cv.put("id", UUID.randomUUID().toString());
        cv.put("name", ScreenLockAction.class.getName());
        cv.put("type", 0);
        cv.put("ordinal", 4);
        cv.put("needRoot", false);
        db.insert("actions", null, cv);

        // 2. modify property 'ordinal' for other actions
        cv.clear();
        // Each update matches a row by its fully qualified class name. A name with no matching row
        // changes nothing, and the record and screenshot classes are given as literal strings.
        cv.put("ordinal", 5);
        db.update("actions", cv, "name=?", new String[]{HomeAction.class.getName()});

        cv.clear();
        cv.put("ordinal", 6);
        db.update("actions", cv, "name=?", new String[]{CameraAction.class.getName()});

        cv.clear();
        cv.put("ordinal", 7);
        db.update("actions", cv, "name=?", new String[]{"com.qihoo360.smartkey.action.record.RecordAction"});

        cv.clear();
        cv.put("ordinal", 8);
        db.update("actions", cv, "name=?",
                new String[]{"com.qihoo360.smartkey.action.screenshot.ScreenshotAction"});

        cv.clear();
        cv.put("ordinal", 9);
        db.update("actions", cv, "name=?", new String[]{LauncherAction.class.getName()});
    }
}
