package com.briterex.batteryaddon.model2;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The choices saved for one package: enabled is the favourite box, whitelisted the widget box.
 * packageName is the primary key, so a new save for the same package replaces the old one.
 */
public class SyncRecord extends RealmObject {

    @PrimaryKey
    private String packageName;
    private String packageLabel;
    private byte[] icon;
    private boolean enabled;
    private boolean whitelisted;

    public SyncRecord() {
    }

    public SyncRecord(PlainRecord record) {
        packageName = record.getPackageName();
        packageLabel = record.getAppLabel();
        icon = record.getIcon();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppLabel() {
        return packageLabel;
    }

    public byte[] getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isWhitelisted() {
        return whitelisted;
    }

    public void setWhitelisted(boolean whitelisted) {
        this.whitelisted = whitelisted;
    }
}
