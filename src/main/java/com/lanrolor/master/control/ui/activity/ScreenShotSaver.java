package com.lanrolor.master.control.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.blankj.utilcode.util.ToastUtils;
import com.brivatia.sunlogin.manager.interfaces.IScreenShotListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the renderer's screenshot as a PNG in the public Downloads folder, the one
 * RemoteActivity.takeScreenshot checks, and tells the user where it went. Runs on the renderer's
 * worker thread.
 */
public class ScreenShotSaver implements IScreenShotListener {

    @Override
    public void screenShot(Context mContext, Bitmap bitmap) {
        // A folder that cannot be written makes the stream throw, which ends in the failure toast.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Named by the time like the recordings, e.g. 20240131_14_05_09.png.
        String name = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.CHINA).format(new Date()) + ".png";
        // Two shots in the same second get the same name, and the later one overwrites the
        // earlier.
        File file = new File(dir, name);
        // The try block closes the stream on both paths.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            ToastUtils.showLong("截图已保存到 " + file.getAbsolutePath());
        } catch (IOException e) {
            ToastUtils.showLong("截图保存失败：" + e.getMessage());
        }
    }
}
