/*
 * Returns the hidden .files folder under Ethical Hacking in external storage and creates it on
 * first use. It returns null if the folder is missing and cannot be created.
 */
package com.telvoria.ethicalhacking.util;

import android.os.Environment;

import java.io.File;

public class SharedConstent {
    public static File getFilesDirectory() {
        File folder = new File(Environment.getExternalStorageDirectory().toString()+"/Ethical Hacking"+"/.files");
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        if (success) {
            return folder;
        } else {
            return null;
        }
    }
}
