package com.lanrolor.master.control;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.commonutils.utils.ThreadPoolManage;
import com.brivatia.sunlogin.manager.encode.render.GlSurfaceViewRender;
import com.brivatia.sunlogin.stub.Engine;
import com.lanrolor.master.control.ui.activity.Launch;
import com.lanrolor.master.control.ui.activity.RemoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, as README.md tells: the launcher connects through the engine
 * stand-in with -Daddress, -Dsession and -DsoundSession, RemoteActivity opens, the views named in
 * -Dtaps are tapped in turn (@control and @menu tap the floating button's cells), and what the
 * screen shows, what reached the engine and the files that the app saved are printed; a picture
 * of the screen goes to target/remote-screen.png. It does the phone's part: shared storage with
 * the access granted, and the GL thread's calls on the renderer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Engine.reset();
        Intent next = Launch.start(System.getProperty("address", ""), System.getProperty("session", ""),
                System.getProperty("soundSession", ""));
        // Null means the launcher opened nothing, and the latest toast says why.
        if (next == null) {
            System.out.println("Not connected: " + ShadowToast.getTextOfLatestToast());
            printEngine();
            return;
        }
        // The phone's shared storage, and the storage access that a person grants once in its
        // settings.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ActivityController<RemoteActivity> controller = Robolectric.buildActivity(RemoteActivity.class, next).create();
        RemoteActivity remote = controller.get();
        // Robolectric's GLSurfaceView runs no GL thread, so the start makes its calls on the
        // renderer: the surface is there before the first frames arrive.
        GlSurfaceViewRender render = remote.surfaceView.getSunloginRender();
        render.onSurfaceCreated(null, null);
        controller.start().postCreate(null).resume().visible();
        Engine.settle();
        // Read after resume and settle, when layout has sized the view. Before that, width and
        // height are 0.
        render.onSurfaceChanged(null, remote.surfaceView.getWidth(), remote.surfaceView.getHeight());
        run(render);
        View root = remote.viewBinding.rootView;
        // Taps run in the given order. An empty property, or doubled commas, give empty names,
        // which are skipped.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                // The toast count taken before the tap, so that only a toast raised by this tap is
                // printed.
                int toasts = ShadowToast.shownToastCount();
                tap(remote, tap);
                run(render);
                System.out.println("Tapped " + tap + (ShadowToast.shownToastCount() == toasts ? ""
                        : ", toast: " + ShadowToast.getTextOfLatestToast()));
            }
        }
        System.out.println("== Screen" + (remote.isFinishing() ? " (RemoteActivity has finished)" : ""));
        printViews(root, "");
        System.out.println("Desktop rect: " + remote.maskLayer.mDesktopRect.toShortString());
        printEngine();
        System.out.println("== Saved by the app");
        printFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        printFiles(remote.getExternalFilesDir(null));
        // The root must have a non-zero size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/remote-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Lets the screen run: one frame of the GL thread and what it hands to the renderer's worker
     * (a screenshot), then the engine's callbacks and the main looper.
     */
    private static void run(GlSurfaceViewRender render) throws Exception {
        render.onDrawFrame(null);
        // An empty task queued behind the work that the frame handed to the single pool. A wait
        // over five seconds throws and fails the run.
        ThreadPoolManage.getSinglePool().submit(() -> { }).get(5, TimeUnit.SECONDS);
        Engine.settle();
    }

    private static void printFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing directory, for example when the app saved nothing
        // there.
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                printFiles(file);
            } else {
                System.out.println(file.getAbsolutePath() + " " + file.length() + " bytes");
            }
        }
    }

    private static void tap(RemoteActivity remote, String name) {
        if (name.startsWith("@")) {
            View floating = remote.floatingButton;
            // The upper quarter hits the top cell (@control). Any other @ name hits the lower
            // quarter, the menu cell.
            float y = name.equals("@control") ? floating.getHeight() / 4f : floating.getHeight() * 3 / 4f;
            long now = SystemClock.uptimeMillis();
            // A short tap: down, then up 50 ms later at the same point, x 10.
            floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
            floating.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
            return;
        }
        // An unknown name gives id 0, so no view is found.
        int id = remote.getResources().getIdentifier(name, "id", remote.getPackageName());
        View view = remote.getWindow().getDecorView().findViewById(id);
        shadowOf(view).checkedPerformClick();
    }

    private static void printViews(View view, String indent) {
        // Hidden views and their children are left out of the printout.
        if (!view.isShown()) {
            return;
        }
        // Views without an id print no name, since getResourceEntryName can't look up NO_ID.
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void printEngine() {
        System.out.println("== Reached the engine");
        for (String line : Engine.lines()) {
            System.out.println(line);
        }
    }
}
