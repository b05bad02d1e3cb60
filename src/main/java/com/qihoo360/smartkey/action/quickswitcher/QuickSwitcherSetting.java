package com.qihoo360.smartkey.action.quickswitcher;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * ORMLite entity that stores the quick switcher's settings row, with an id key and the gesture it
 * is bound to.
 */
@DatabaseTable(tableName = "quickswitchersetting")
public class QuickSwitcherSetting implements
        ActionSetting {

    private static final long serialVersionUID = -4533388244939358065L;

    /**
     * The id is the table's primary key, so storing a second setting with the same id refers to
     * the existing row.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String gesture;

    /**
     * The no-argument constructor lets ORMLite create instances when reading rows and then fill
     * the fields.
     */
    public QuickSwitcherSetting() {
    }

    public QuickSwitcherSetting(String id, String gesture) {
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
