/*
 * Keeps a fixed snapshot of a package's name, label and icon bytes, taken at construction from
 * either a PlainRecord or a SyncRecord, so list adapters can show both kinds through one type.
 */
package com.briterex.batteryaddon.model;

import com.briterex.batteryaddon.model2.PlainRecord;
import com.briterex.batteryaddon.model2.SyncRecord;

/**
 * A row of the favourites and disabled lists: the package, its label and its icon.
 */
public class PackageEntry {

    private final String packageName;
    private final String packageLabel;
    private final byte[] icon;

    /**
     * Reads the three values once; the record itself is not kept.
     */
    public PackageEntry(PlainRecord record) {
        packageName = record.getPackageName();
        packageLabel = record.getAppLabel();
        icon = record.getIcon();
    }

    public PackageEntry(SyncRecord record) {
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
}
