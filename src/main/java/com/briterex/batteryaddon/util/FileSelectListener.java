package com.briterex.batteryaddon.util;

import java.io.File;

/**
 * Told the file chosen in a {@link FileBrowser}.
 */
public interface FileSelectListener {

    /** folder carries the file's absolute path, ready for a path field. */
    void onFileSelected(File file, String folder);
}
