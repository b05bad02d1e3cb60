/*
 * Brings the schema to version 6 by adding a toolbox action whose sub-actions are stored per
 * gesture in a new toolboxsetting table. It also reorders the launcher after the toolbox and adds
 * two columns to capturesetting. It then seeds one capturesetting row for each of the gestures "*"
 * and "**", keyed by the capture action's id read from the actions table. The ALTER statements
 * must run before the capturesetting inserts, since those inserts write the new columns.
 */
package com.qihoo360.smartkey.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.qihoo360.smartkey.action.capture.CaptureAction;
import com.qihoo360.smartkey.action.capture.CaptureSetting;
import com.qihoo360.smartkey.action.launcher.LauncherAction;
import com.qihoo360.smartkey.action.toolbox.ToolBoxAction;
import com.qihoo360.smartkey.action.toolbox.ToolBoxSetting;
import com.dalrivo.framework.storage.ormlite.BaseMigration;

import java.sql.SQLException;
import java.util.UUID;

class DatabaseUpgrade6 extends BaseMigration {

    public DatabaseUpgrade6() {
        // Passes 6 to BaseMigration as the version this step is registered under.
        super(6);
    }

    @Override
    public void migrate(SQLiteDatabase db, ConnectionSource connectionSource) {
        ContentValues cv = new ContentValues();
        // The table creation and the four seed inserts share one try, so if creating the table
        // throws SQLException, no seed rows are inserted either.
        try {
            TableUtils.createTableIfNotExists(connectionSource, ToolBoxSetting.class);

            // insert subActions of menu "*"
            cv.clear();
            // Each gesture gets the same two sub-actions, flash and boost, with the action stored
            // as a class-name string and a fresh UUID as the row id.
            cv.put("gesture", "*");
            cv.put("id", UUID.randomUUID().toString());
            cv.put("action", "com.qihoo360.smartkey.action.flash.FlashAction");
            db.insert("toolboxsetting", null, cv);

            cv.clear();
            cv.put("gesture", "*");
            cv.put("id", UUID.randomUUID().toString());
            cv.put("action", "com.qihoo360.smartkey.action.boost.BoostAction");
            db.insert("toolboxsetting", null, cv);

            // insert subActions of menu "**"
            cv.clear();
            cv.put("gesture", "**");
            cv.put("id", UUID.randomUUID().toString());
            cv.put("action", "com.qihoo360.smartkey.action.flash.FlashAction");
            db.insert("toolboxsetting", null, cv);

            cv.clear();
            cv.put("gesture", "**");
            cv.put("id", UUID.randomUUID().toString());
            cv.put("action", "com.qihoo360.smartkey.action.boost.BoostAction");
            db.insert("toolboxsetting", null, cv);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // update the order of "launcher" in ui
        cv.clear();
        // The launcher moves from 8 to 9 so that the toolbox inserted next can take ordinal 8.
        cv.put("ordinal", 9);
        db.update("actions", cv, "name=?", new String[] {
                LauncherAction.class.getName()
        });

        // insert "toolbox" into "actions"
        cv.clear();
        cv.put("id", UUID.randomUUID().toString());
        cv.put("name", ToolBoxAction.class.getName());
        cv.put("type", 0);
        cv.put("ordinal", 8);
        cv.put("needRoot", false);
        db.insert("actions", null, cv);

        // query capture action id, go to update capture setting table
        String captureActionId = "";
        // If no capture row exists, captureActionId keeps its initial value and both setting ids
        // below are built from it.
        Cursor cursor = db.query("actions", null, "name=?", new String[] {
                CaptureAction.class.getName()
        }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                captureActionId = cursor.getString(cursor.getColumnIndex("id"));
                cursor.close();
                cursor = null;
            }
        }

        // insert item for capture setting table
        CaptureSetting initialCs0 = new CaptureSetting("*" + ":" + captureActionId, "*");
        CaptureSetting initialCs1 = new CaptureSetting("**" + ":" + captureActionId, "**");

        // Rows already in capturesetting receive the defaults, cameraId 0 and focusSwitchOn 1, and
        // the inserts below fill both columns from the CaptureSetting getters.
        db.execSQL("ALTER TABLE capturesetting Add cameraId INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE capturesetting Add focusSwitchOn INTEGER DEFAULT 1;");

        cv.clear();
        cv.put("gesture", initialCs0.getGesture());
        cv.put("id", initialCs0.getId());
        cv.put("cameraId", initialCs0.getCameraId());
        cv.put("focusSwitchOn", initialCs0.getFocusSwitchOn());
        db.insert("capturesetting", null, cv);

        cv.clear();
        cv.put("gesture", initialCs1.getGesture());
        cv.put("id", initialCs1.getId());
        cv.put("cameraId", initialCs1.getCameraId());
        cv.put("focusSwitchOn", initialCs1.getFocusSwitchOn());
        db.insert("capturesetting", null, cv);
    }
}
