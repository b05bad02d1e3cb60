/*
 * ORMLite-mapped setting for the flashlight action: one row per id in table flashsetting, holding
 * a gesture string, with id as the primary key.
 */
package com.qihoo360.smartkey.action.flash;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "flashsetting")
public class FlashSetting implements ActionSetting {

    private static final long serialVersionUID = 3601836069499486358L;
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String gesture;
    
    /**
     * ORMLite needs this no-argument constructor to build instances when reading rows.
     */
    public FlashSetting() {

    }
    
    public FlashSetting(String id, String gesture) {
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
