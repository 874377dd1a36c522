/*
 * Builds a folder-picking dialog whose only state is the current folder, which setStartPath must
 * set before show is called. show lists that folder's entries sorted by path, with ".." prepended
 * and a "/" after each folder name. Tapping a folder, or "..", replaces the current folder and
 * calls show again, opening a new dialog; tapping a file hands it to the listener.
 */
package com.briterex.batteryaddon.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.Arrays;

/**
 * A dialog that lists the current folder ("..": its parent). A tapped folder opens; a tapped file
 * goes to the listener with its absolute path, and the dialog closes.
 */
public class FileBrowser {

    /** Which files are listed; every file is. */
    public enum FileType { ALL_FILES }

    private final Context context;
    private FileSelectListener listener;
    private File folder;

    private FileBrowser(Context context) {
        this.context = context;
    }

    public static FileBrowser newInstance(Context context) {
        return new FileBrowser(context);
    }

    public void setListener(FileSelectListener listener) {
        this.listener = listener;
    }

    public void setStartPath(String path) {
        folder = new File(path).getAbsoluteFile();
    }

    public void setFileType(FileType fileType) {
    }

    public void show() {
        File[] listed = folder.listFiles();
        // listFiles returns null for an unreadable folder or a path that is not a folder, which is
        // shown as a list holding only "..".
        final File[] entries = listed == null ? new File[0] : listed;
        // File sorts by path, so within one folder entries come in name order, folders and files
        // mixed.
        Arrays.sort(entries);
        // names[0] is "..", so list index i maps to entries[i - 1].
        String[] names = new String[entries.length + 1];
        names[0] = "..";
        for (int i = 0; i < entries.length; i++) {
            names[i + 1] = entries[i].getName() + (entries[i].isDirectory() ? "/" : "");
        }
        new AlertDialog.Builder(context)
                .setTitle(folder.getPath())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File parent = folder.getParentFile();
                        // Index 0 goes to the parent; at the filesystem root, where getParentFile
                        // is null, it stays on the same folder and reopens it.
                        File chosen = which > 0 ? entries[which - 1] : parent != null ? parent : folder;
                        if (chosen.isDirectory()) {
                            folder = chosen;
                            show();
                        } else {
                            listener.onFileSelected(chosen, chosen.getAbsolutePath());
                        }
                    }
                })
                .show();
    }
}
