package com.brivatia.sunlogin.utils;

import android.content.Context;
import android.os.Environment;

import com.brivatia.commonutils.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileOperationUtils {
    /**
     * Copies a finished download, name in the private save folder, into the public Downloads
     * folder. Returns whether it did.
     */
    public static boolean copyPrivateFileToDownload(Context context, String savePath, String name) {
        File source = new File(savePath, name);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        try {
            downloads.mkdirs();
            Files.copy(source.toPath(), new File(downloads, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            LogUtil.e(LogUtil.TAG, "copy to Downloads failed: " + e.getMessage());
            return false;
        }
    }
}
