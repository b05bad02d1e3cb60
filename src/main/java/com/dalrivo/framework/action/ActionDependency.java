/*
 * Holds what one external dependency needs for display and fetching: three int resource ids for
 * icon, description and label, plus a download URL and a package name. It can cross process
 * boundaries as a Parcel and can also be stored through Java serialization. Plain getters and
 * setters expose every field, and the no-argument constructor leaves the ints at 0 and the strings
 * null.
 */
package com.dalrivo.framework.action;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 依赖，用于描述组件所依赖的外部资源 例如apk
 * 
 */
public class ActionDependency implements Parcelable, Serializable {
	private static final long serialVersionUID = -5328738496358880250L;
	
	/**
	 * Android uses this CREATOR to rebuild instances and arrays from a Parcel; it delegates to the
	 * package-private Parcel constructor.
	 */
	public static final Parcelable.Creator<ActionDependency> CREATOR =
		new Parcelable.Creator<ActionDependency>() {
				@Override
				public ActionDependency createFromParcel(Parcel source) {
					return new ActionDependency(source);
				}
	
				@Override
				public ActionDependency[] newArray(int size) {
					return new ActionDependency[size];
				}
		};

	private int iconRes;
	private int descRes;
	private int labelRes;
	private String downloadUrl;
	private String packageName;

	public ActionDependency() {

	}

	public ActionDependency(int iconRes, int descRes, int labelRes, String downloadUrl, String packageName) {
		this.iconRes = iconRes;
		this.descRes = descRes;
		this.labelRes = labelRes;
		this.downloadUrl = downloadUrl;
		this.packageName = packageName;
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so changing one side
	 * without the other shifts every later value.
	 */
	ActionDependency(Parcel in) {
		this.iconRes = in.readInt();
		this.descRes = in.readInt();
		this.labelRes = in.readInt();
		this.downloadUrl = in.readString();
		this.packageName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.iconRes);
		out.writeInt(this.descRes);
		out.writeInt(this.labelRes);
		out.writeString(this.downloadUrl);
		out.writeString(this.packageName);
	}
	
	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public int getDescRes() {
		return descRes;
	}

	public void setDescRes(int descRes) {
		this.descRes = descRes;
	}

	public int getLabelRes() {
		return labelRes;
	}

	public void setLabelRes(int labelRes) {
		this.labelRes = labelRes;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
