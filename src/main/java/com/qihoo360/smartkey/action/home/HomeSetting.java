/*
 * Stores the home action's settings as an ORMLite row in table homesetting: a primary-key id and
 * the gesture string bound to it. The no-argument constructor leaves both fields null so ORMLite
 * can build rows; the two-argument one fills both.
 */
package com.qihoo360.smartkey.action.home;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "homesetting")
public class HomeSetting implements ActionSetting {
    private static final long serialVersionUID = 9115317166695771974L;
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String gesture;

    public HomeSetting() {
        super();
    }

    public HomeSetting(String id, String gesture) {
        super();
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
