/*
 * Persistent configuration for a launch action, stored by ORMLite in the launchersetting table and
 * keyed by id. packageName names the app to start and className, when set, one activity in it. If
 * packageName is null or empty, the action launches nothing; if className is absent, the app's
 * launcher entry is used. The shorter constructors leave the omitted fields null. ORMLite uses the
 * no-argument constructor and fills the annotated fields itself.
 */
package com.belmelia.plugin.launcher;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "launchersetting")
public class LauncherSetting implements ActionSetting {
    private static final long serialVersionUID = 5683541484274556368L;

    /**
     * The id is the table's primary key, so it must be unique per stored setting.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String gesture;

    @DatabaseField
    private String packageName;

    @DatabaseField
    private String className;

    public LauncherSetting() {
    }

    public LauncherSetting(String id, String gesture) {
        this(id, gesture, null, null);
    }

    public LauncherSetting(String id, String gesture, String packageName) {
        this(id, gesture, packageName, null);
    }

    /**
     * This is the only constructor that sets every field; the shorter ones delegate here with
     * nulls.
     */
    public LauncherSetting(String id, String gesture, String packageName, String className) {
        this.id = id;
        this.gesture = gesture;
        this.packageName = packageName;
        this.className = className;
    }

    @Override
    public String getGesture() {
        return gesture;
    }

    @Override
    public void setGesture(String gesture) {
        this.gesture = gesture;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

}
