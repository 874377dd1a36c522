package com.briterex.batteryaddon.model2;

import io.realm.RealmObject;

/**
 * One stored package. The field names are the ones the queries and the sort settings name.
 */
public class PlainRecord extends RealmObject {

    private String packageName;
    private String packageLabel;
    private byte[] icon;
    private long installDate;
    /** Install-source code: 1 preloaded, 2 from the Play Store, 3 from outside it. */
    private int appType;
    private String versionName;
    private int versionCode;
    /** 100 for a package on the bloatware list, 0 otherwise. */
    private int appCategory;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppLabel() {
        return packageLabel;
    }

    public void setAppLabel(String packageLabel) {
        this.packageLabel = packageLabel;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public void setInstallDate(long installDate) {
        this.installDate = installDate;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setAppCategory(int appCategory) {
        this.appCategory = appCategory;
    }
}
