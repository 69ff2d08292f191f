package com.belririo.androidjnitsocket.utils;

import android.os.Environment;

import java.io.File;

public class FileConstant {

    /**
     * Capture folder on external storage, ending with a separator.
     */
    public static final String mp4FilePath = Environment.getExternalStorageDirectory() + File.separator + "Insight" + File.separator;
}
