/*
 * Brings the schema to version 5 by replacing the record and screenshot actions with the capture
 * and boost actions and adding a fake-call action. It looks up action ids by class name in the
 * actions table and rebinds gestureactions rows that point at the removed actions. It then drops
 * the removed actions' settings tables and their rows in actions. Finally it inserts the fake-call
 * action, moves the launcher to ordinal 8, and seeds one fakecallsetting row for each of the
 * gestures "*" and "**". The capture and boost ids must be read before any gesture rows are
 * rewritten.
 */
package com.qihoo360.smartkey.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.qihoo360.smartkey.action.boost.BoostAction;
import com.qihoo360.smartkey.action.capture.CaptureAction;
import com.qihoo360.smartkey.action.fakecall.FakeCallAction;
import com.qihoo360.smartkey.action.fakecall.FakeCallSetting;
import com.qihoo360.smartkey.action.launcher.LauncherAction;
import com.dalrivo.framework.storage.ormlite.BaseMigration;

import java.sql.SQLException;
import java.util.UUID;

class DatabaseUpgrade5 extends BaseMigration {

    public DatabaseUpgrade5() {
        super(5);
    }

    @Override
    public void migrate(SQLiteDatabase db, ConnectionSource connectionSource) {
        Cursor cursor = null;
        // These stay at their initial values when no actions row has the matching name, and that
        // value is then written into gestureactions.
        String captureActionId = "";
        String boostActionId = "";
        ContentValues cv = new ContentValues();
        // create table "fakecallsetting"
        try {
            // A failure here is only printed. The fakecallsetting inserts at the end of this
            // method depend on this table.
            TableUtils.createTableIfNotExists(connectionSource, FakeCallSetting.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // query action id for captureAction
        cursor = db.query("actions", null, "name=?", new String[] {CaptureAction.class.getName()},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                // Only the first matching row is read. The cursor is closed only in this branch.
                captureActionId = cursor.getString(cursor.getColumnIndex("id"));
                cursor.close();
                cursor = null;
            }
        }

        // query action id for boostAction
        cursor = db.query("actions", null, "name=?", new String[] {BoostAction.class.getName()},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                boostActionId = cursor.getString(cursor.getColumnIndex("id"));
                cursor.close();
                cursor = null;
            }
        }

        // modify gestureactions, migrate recordAction and screenshotAction
        try {
            String recordActionName = "com.qihoo360.smartkey.action.record.RecordAction";
            // First pass: for each gesture binding, look up the bound action's name and remap it
            // if it is the record action.
            cursor = db.query("gestureactions", null, null, null, null, null, null);
            if (cursor != null) {
                int gestureIndex = cursor.getColumnIndex("gesture");
                int actionIdIndex = cursor.getColumnIndex("actionId");
                while (cursor.moveToNext()) {
                    String gesture = cursor.getString(gestureIndex);
                    Cursor actionCursor = db.query("actions", null, "id=?",
                            new String[] {cursor.getString(actionIdIndex)}, null, null, null);
                    if (actionCursor != null) {
                        if (actionCursor.moveToNext()) {
                            String actionName = actionCursor.getString(actionCursor
                                    .getColumnIndex("name"));
                            // Both operands compare against the record name, so a screenshot
                            // binding is not remapped in this pass; the second pass below also
                            // covers it by id.
                            if (actionName.equals(recordActionName)
                                    || actionName.equals(recordActionName)) {
                                if (gesture.equals("*")) {
                                    // modify action id to the one of captureAction
                                    cv.clear();
                                    cv.put("actionId", captureActionId);
                                    // The update matches every gestureactions row with gesture
                                    // "*", not only the row under the cursor, so a "*" row bound
                                    // to record rebinds all "*" rows to capture.
                                    db.update("gestureactions", cv, "gesture=?",
                                            new String[] {"*"});
                                } else if (gesture.equals("**")) {
                                    // modify action id to the one of boostAction
                                    cv.clear();
                                    cv.put("actionId", boostActionId);
                                    db.update("gestureactions", cv, "gesture=?",
                                            new String[] {"**"});
                                }
                            }
                        }
                        actionCursor.close();
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Closes the outer cursor if the loop threw before reaching the close inside the try.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // delete tables for recordSetting and screenshotSetting if they exist
        db.execSQL("DROP TABLE IF EXISTS recordsetting");
        db.execSQL("DROP TABLE IF EXISTS screenshotsetting");

        // query the ids of recordAction and screenshotAction by action name, so that every
        // gesture still bound to one of them is moved to captureAction/boostAction
        String recordActionId = null;
        String screenshotActionId = null;
        try {
            // Only the id column is fetched, and the finally block closes the cursor whether or
            // not a row was found.
            cursor = db.query("actions", new String[] {"id"}, "name=?",
                    new String[] {"com.qihoo360.smartkey.action.record.RecordAction"}, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    recordActionId = cursor.getString(cursor.getColumnIndex("id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        try {
            cursor = db.query("actions", new String[] {"id"}, "name=?",
                    new String[] {"com.qihoo360.smartkey.action.screenshot.ScreenshotAction"}, null,
                    null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    screenshotActionId = cursor.getString(cursor.getColumnIndex("id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // update gesture, modify action to capture
        cv.clear();
        cv.put("actionId", captureActionId);
        // For example, a row (gesture "*", actionId = screenshot's id) becomes (gesture "*",
        // actionId = capture's id). A "**" row bound to record is left for the next update.
        db.update("gestureactions", cv, "(actionId=? or actionId=?) and gesture=?", new String[] {
                recordActionId, screenshotActionId, "*"
        });

        // update gesture, modify action to boost
        cv.clear();
        cv.put("actionId", boostActionId);
        db.update("gestureactions", cv, "(actionId=? or actionId=?) and gesture=?", new String[] {
                recordActionId, screenshotActionId, "**"
        });

        // delete record tuple from actions table
        db.delete("actions", "name=?", new String[] {
                "com.qihoo360.smartkey.action.record.RecordAction"
        });

        // delete screenshot tuple from actions table
        db.delete("actions", "name=?", new String[] {
                "com.qihoo360.smartkey.action.screenshot.ScreenshotAction"
        });

        // insert fakecall action into actions
        cv.clear();
        // The fake call takes ordinal 7, the launcher moves to 8, and the record and screenshot
        // ordinals are freed by the deletes above.
        cv.put("id", UUID.randomUUID().toString());
        cv.put("type", 0);
        cv.put("needRoot", false);
        cv.put("name", FakeCallAction.class.getName());
        cv.put("ordinal", 7);
        db.insert("actions", null, cv);

        cv.clear();
        cv.put("ordinal", 8);
        db.update("actions", cv, "name=?", new String[] {
            LauncherAction.class.getName()
        });

        String fakeCallActionId = "";
        // Reads back the id just inserted by name, since the insert above does not hand back the
        // UUID string.
        cursor = db.query("actions", null, "name=?", new String[] {
            FakeCallAction.class.getName()
        }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                fakeCallActionId = cursor.getString(cursor.getColumnIndex("id"));
                cursor.close();
                cursor = null;
            }
        }

        // create initial for fakecallsetting
        FakeCallSetting defaultFakeCallSetting0 = new FakeCallSetting("*:" + fakeCallActionId, "*");
        FakeCallSetting defaultFakeCallSetting1 = new FakeCallSetting("**:"
                + fakeCallActionId, "**");

        // insert defaultFakeCallSetting for "*"
        cv.clear();
        // The contact and phone values come from the FakeCallSetting constructor's defaults; the
        // insert copies them field by field instead of using ORMLite.
        cv.put("gesture", defaultFakeCallSetting0.getGesture());
        cv.put("id", defaultFakeCallSetting0.getId());
        cv.put("contactName", defaultFakeCallSetting0.getContactName());
        cv.put("phoneNumber", defaultFakeCallSetting0.getPhoneNumber());
        db.insert("fakecallsetting", null, cv);

        // insert defaultFakeCallSetting for "**"
        cv.clear();
        cv.put("gesture", defaultFakeCallSetting1.getGesture());
        cv.put("id", defaultFakeCallSetting1.getId());
        cv.put("contactName", defaultFakeCallSetting1.getContactName());
        cv.put("phoneNumber", defaultFakeCallSetting1.getPhoneNumber());
        db.insert("fakecallsetting", null, cv);
    }
}
