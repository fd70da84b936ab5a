package com.lanrolor.master.control;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.sunlogin.stub.Engine;
import com.lanrolor.master.control.ui.activity.Launch;
import com.lanrolor.master.control.ui.activity.RemoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, as README.md tells: the launcher connects through the engine
 * stand-in with -Daddress, -Dsession and -DsoundSession, RemoteActivity opens, the views named in
 * -Dtaps are tapped in turn (@control and @menu tap the floating button's cells), and what the
 * screen shows and what reached the engine are printed; a picture of the screen goes to
 * target/remote-screen.png.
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
        if (next == null) {
            System.out.println("Not connected: " + ShadowToast.getTextOfLatestToast());
            printEngine();
            return;
        }
        RemoteActivity remote = Robolectric.buildActivity(RemoteActivity.class, next).setup().get();
        Engine.settle();
        View root = remote.viewBinding.rootView;
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                int toasts = ShadowToast.shownToastCount();
                tap(remote, tap);
                Engine.settle();
                System.out.println("Tapped " + tap + (ShadowToast.shownToastCount() == toasts ? ""
                        : ", toast: " + ShadowToast.getTextOfLatestToast()));
            }
        }
        System.out.println("== Screen" + (remote.isFinishing() ? " (RemoteActivity has finished)" : ""));
        printViews(root, "");
        System.out.println("Desktop rect: " + remote.maskLayer.mDesktopRect.toShortString());
        printEngine();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/remote-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void tap(RemoteActivity remote, String name) {
        if (name.startsWith("@")) {
            View floating = remote.floatingButton;
            float y = name.equals("@control") ? floating.getHeight() / 4f : floating.getHeight() * 3 / 4f;
            long now = SystemClock.uptimeMillis();
            floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
            floating.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
            return;
        }
        int id = remote.getResources().getIdentifier(name, "id", remote.getPackageName());
        View view = remote.getWindow().getDecorView().findViewById(id);
        shadowOf(view).checkedPerformClick();
    }

    private static void printViews(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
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
