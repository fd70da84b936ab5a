package com.brivatia.sunlogin.utils;

import android.content.Context;
import android.os.Environment;

import com.brivatia.commonutils.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperationUtils {
    /**
     * Copies a finished download, name in the private save folder, into the public Downloads
     * folder; a folder is copied with all it holds. Returns whether it did.
     */
    public static boolean copyPrivateFileToDownload(Context context, String savePath, String name) {
        File source = new File(savePath, name);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        try {
            downloads.mkdirs();
            copy(source, new File(downloads, name));
            return true;
        } catch (IOException e) {
            LogUtil.e(LogUtil.TAG, "copy to Downloads failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Streams rather than java.nio.file, which needs API 26 (minSdk is 24).
     */
    private static void copy(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children != null) {
            if (!to.isDirectory() && !to.mkdir()) {
                throw new IOException("can't make " + to);
            }
            for (File child : children) {
                copy(child, new File(to, child.getName()));
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8 * 1024];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
    }
}
