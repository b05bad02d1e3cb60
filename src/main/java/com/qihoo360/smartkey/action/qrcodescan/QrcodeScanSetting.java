/*
 * Stores the QR scan action's settings as an ORMLite row in table qrcodescansetting, keyed by id,
 * with the gesture that triggers it. ORMLite uses the no-argument constructor and fills both
 * fields when loading; the other constructor sets them directly.
 */
package com.qihoo360.smartkey.action.qrcodescan;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "qrcodescansetting")
public class QrcodeScanSetting implements ActionSetting {
    private static final long serialVersionUID = 2702867080462246938L;
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String gesture;

    public QrcodeScanSetting() {
        super();
    }

    public QrcodeScanSetting(String id, String gesture) {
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
