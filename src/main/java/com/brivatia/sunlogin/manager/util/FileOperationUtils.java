/*
 * Copies a local file into a content Uri on a shared short-task pool and returns before the copy
 * runs; nothing reports completion or failure to the caller.
 */
package com.brivatia.sunlogin.manager.util;

import android.content.ContentResolver;
import android.net.Uri;

import com.brivatia.commonutils.utils.CloseUtils;
import com.brivatia.commonutils.utils.ThreadPoolManage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperationUtils {

    public static void copyFile(String localFilePath, Uri destinationUri, ContentResolver contentResolver) {
        ThreadPoolManage.getShortPool().execute(() -> {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // A missing file throws FileNotFoundException, an IOException, which is caught and
                // printed; finally closes whichever streams were opened.
                inputStream = new FileInputStream(new File(localFilePath));
                // A null Uri, or a resolver that returns no stream, skips the copy while the input
                // stream is still closed.
                if (destinationUri != null) {
                    outputStream = contentResolver.openOutputStream(destinationUri);
                }
                if (outputStream != null) {
                    // Reads 4 KB chunks until read returns -1 at end of file, writing only
                    // byteCount bytes of each chunk, since the last chunk is usually partial.
                    byte[] buffer = new byte[4 * 1024]; // buffer size
                    while (true) {
                        int byteCount = inputStream.read(buffer);
                        if (byteCount == -1)
                            break;
                        outputStream.write(buffer, 0, byteCount);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CloseUtils.closeQuietly(inputStream, outputStream);
            }
        });
    }

    /**
     * Returns a fixed folder name.
     */
    public static String getParentFileName() {
        return "oray";
    }
}
