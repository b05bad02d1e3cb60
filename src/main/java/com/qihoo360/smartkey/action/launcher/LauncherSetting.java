/*
 * Stores one launcher shortcut as an ORMLite row in table launchersetting: the key id, the
 * gesture, the target package and optional activity class, a label and two millisecond timestamps.
 * The shorter constructors chain into the full one, filling className with null, label with an
 * empty string and both times with the current clock. LauncherAction reads packageName and
 * className from it; an empty className makes the action look up the launcher activity at run
 * time.
 */
package com.qihoo360.smartkey.action.launcher;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "launchersetting")
public class LauncherSetting implements ActionSetting {
    private static final long serialVersionUID = -2906862048597473299L;

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String gesture;

    @DatabaseField
    private String packageName;
    @DatabaseField
    private String className;
    @DatabaseField
    private String label;

    @DatabaseField
    private long createTime;
    /**
     * Milliseconds since the epoch, as returned by System.currentTimeMillis.
     */
    @DatabaseField
    private long lastAccessTime;

    /**
     * createTime starts at the current time here, while lastAccessTime keeps its default of 0.
     */
    public LauncherSetting() {
        super();
        createTime = System.currentTimeMillis();
    }

    /**
     * Leaves className null, so LauncherAction finds the launcher activity itself.
     */
    public LauncherSetting(String id, String gesture, String packageName) {
        this(
                id,
                gesture,
                packageName,
                null);
    }

    /**
     * The two timestamps are read from the clock separately, so they can differ by a millisecond
     * if the clock ticks between the calls.
     */
    public LauncherSetting(String id, String gesture, String packageName,
            String className) {
        this(
                id,
                gesture,
                packageName,
                className,
                "",
                System.currentTimeMillis(),
                System.currentTimeMillis());
    }

    public LauncherSetting(String id, String gesture, String packageName,
            String className, String label, long createTime, long lastAccessTime) {
        super();
        this.id = id;
        this.gesture = gesture;
        this.packageName = packageName;
        this.className = className;
        this.label = label;
        this.createTime = createTime;
        this.lastAccessTime = lastAccessTime;
    }

    public String getClassName() {
        return className;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getGesture() {
        return gesture;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void setGesture(String gesture) {
        this.gesture = gesture;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Debug text listing every field in declaration order.
     */
    @Override
    public String toString() {
        return "LauncherSetting [id=" + id + ", gesture=" + gesture
                + ", packageName=" + packageName + ", className=" + className
                + ", label=" + label + ", createTime" + createTime
                + ", lastAccessTime" + lastAccessTime + "]";
    }
}
