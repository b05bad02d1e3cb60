/*
 * Persisted settings row for the screen-lock action, mapped by ORMLite to the screenlocksetting
 * table. The id field is the primary key, and the gesture string names the gesture bound to the
 * action. The empty constructor lets the ORM create instances when it reads rows.
 */
package com.qihoo360.smartkey.action.screenlock;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "screenlocksetting")
public class ScreenLockSetting implements ActionSetting {
    private static final long serialVersionUID = 2132951391969304057L;
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String gesture;

    public ScreenLockSetting() {

    }

    public ScreenLockSetting(String id, String gesture) {
        this.id = id;
        this.gesture = gesture;
    }

    @Override
    public String getGesture() {
        return gesture;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setGesture(String gesture) {
        this.gesture = gesture;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
