/*
 * These tests open RemoteActivity against the stub Engine and wait for the first YUV frame to size
 * the mask layer's desktop rect and switch the filter to YUV. The renderer's and filter's private
 * sizes are read by reflection. Two Robolectric shadows stand in for MediaCodec and GLES20: one
 * counts codec releases while start or stop throws on demand, the other remembers the last bound
 * framebuffer. The remaining tests check that a screenshot is written to Downloads as a PNG with a
 * toast, that a skipped screenshot frame rebinds framebuffer 0, and that recording creates an .mp4
 * in the record folder.
 */
package com.brivatia.sunlogin.manager.encode.render;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Environment;

import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.manager.encode.filter.YUVFilter;
import com.brivatia.sunlogin.stub.Engine;
import com.lanrolor.master.control.ui.activity.Launch;
import com.lanrolor.master.control.ui.activity.RemoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.Objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The picture path of the remote screen. Robolectric's GLSurfaceView never calls its renderer, so
 * the test calls onSurfaceCreated and onDrawFrame as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class GlSurfaceViewRenderTest {
    private RemoteActivity remote;
    private GlSurfaceViewRender render;

    @Before
    public void open() {
        Engine.reset();
        // The desktop manager is a singleton, so a plugin left by an earlier test is removed
        // before the activity builds its own.
        DesktopPluginManager.getInstance().removeCurrentDesktopPlugin();
        ActivityController<RemoteActivity> controller =
                Robolectric.buildActivity(RemoteActivity.class, Launch.start("host", "s", null)).create();
        remote = controller.get();
        // The renderer comes from the activity's own surface view, so the frames the test drives
        // reach the same filter the activity feeds.
        render = remote.surfaceView.getSunloginRender();
        // The GL surface is ready before the first frames arrive.
        render.onSurfaceCreated(null, null);
        controller.start().postCreate(null).resume().visible();
        // Setup is ready only when both the desktop rect has been sized and the filter has
        // switched to YUV.
        assertTrue(Engine.await(() -> !remote.maskLayer.mDesktopRect.isEmpty() && yuvFilter().isRenderYuv()));
    }

    @Test
    public void yuvFrameReachesRendererAndSizesDesktop() {
        // The 1280x720 frame is scaled to the 480 px width by a factor of 0.375, giving a height
        // of 270; centred in the 800 px height, its top is (800-270)/2 = 265 and its bottom 535.
        assertEquals("[0,265][480,535]", remote.maskLayer.mDesktopRect.toShortString());
        assertEquals(1280, (int) ReflectionHelpers.getField(yuvFilter(), "dataWidth"));
        assertEquals(720, (int) ReflectionHelpers.getField(yuvFilter(), "dataHeight"));
        assertEquals(1280, (int) ReflectionHelpers.getField(render, "videoWidth"));
        assertEquals(480, (int) ReflectionHelpers.getField(render, "viewWidth"));
    }

    /**
     * Counts the codecs released; start or stop throws while its flag is set, as after a codec
     * error.
     */
    @Implements(MediaCodec.class)
    public static class ShadowFailingMediaCodec extends ShadowMediaCodec {
        /**
         * These static flags are set by the test before each call, and the counter totals releases
         * across every codec the shadow sees.
         */
        static boolean failStart;
        static boolean failStop;
        static int released;

        @Implementation
        protected void native_start() {
            if (failStart) {
                throw new IllegalStateException("start");
            }
            // Unless start is set to fail, the call goes through to Robolectric's normal codec
            // start.
            super.native_start();
        }

        @Implementation
        protected void native_stop() {
            if (failStop) {
                throw new IllegalStateException("stop");
            }
        }

        @Implementation
        protected void native_release() {
            released++;
        }
    }

    @Test
    @Config(shadows = ShadowFailingMediaCodec.class)
    public void hardwareDecoderIsReleasedWhenItsStartOrStopFails() {
        // Each YUV frame from the engine releases the codec, so those frames pass first.
        Engine.settle();
        // The counter is reset only after settling, so releases caused by the engine's YUV frames
        // are not counted.
        ShadowFailingMediaCodec.released = 0;
        ShadowFailingMediaCodec.failStart = true;
        remote.mediaCodecUtils.initMediaCodec(1280, 720, MediaFormat.MIMETYPE_VIDEO_AVC);
        // The start failed, and the codec was released once.
        assertEquals(1, ShadowFailingMediaCodec.released);

        ShadowFailingMediaCodec.failStart = false;
        ShadowFailingMediaCodec.failStop = true;
        remote.mediaCodecUtils.initMediaCodec(1280, 720, MediaFormat.MIMETYPE_VIDEO_AVC);
        // With stop failing, releaseMediaCodec still releases the codec, which brings the count to
        // 2.
        remote.mediaCodecUtils.releaseMediaCodec();
        assertEquals(2, ShadowFailingMediaCodec.released);
    }

    @Test
    public void screenshotOfDrawnFrameIsSavedToDownloadsAsPng() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // All-files access is asked on API 30+; Robolectric has no external dir to check it on.
        ShadowEnvironment.addExternalDir("sdcard");
        remote.takeScreenshot();
        render.onDrawFrame(null);
        // Both the file and the toast appear asynchronously, so the test waits for both.
        assertTrue(Engine.await(() -> Objects.requireNonNull(downloads.listFiles()).length == 1
                && ShadowToast.getLatestToast() != null));
        File png = Objects.requireNonNull(downloads.listFiles())[0];
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(magic));
        }
        // These are the first four bytes of the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, magic);
        // The toast names the absolute path of the saved file.
        assertEquals("截图已保存到 " + png.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = GlSurfaceViewRenderTest.BoundFramebuffer.class)
    public void skippedScreenshotFrameRebindsScreen() {
        Engine.settle();
        // The surface is recreated and a YUV frame has set the type but not yet its planes, so
        // the screenshot frame is skipped.
        render.onSurfaceCreated(null, null);
        render.setRenderType(1);
        render.screenShot();
        render.onDrawFrame(null);
        // The last framebuffer bound is 0, the default framebuffer in GL, after the skipped frame.
        assertEquals(0, BoundFramebuffer.bound);
    }

    @Test
    public void recordingGoesToTheNamedMp4() {
        remote.startRecording();
        // Recordings go to a record folder under the app's own external Downloads directory.
        File folder = new File(remote.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "record");
        File[] files = Objects.requireNonNull(folder.listFiles());
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4"));
        assertTrue(remote.maskLayer.isSurfaceRecording());
        remote.stopRecording();
        assertFalse(remote.maskLayer.isSurfaceRecording());
    }

    /**
     * Keeps the framebuffer bound last and reports it as the binding, which Robolectric's GLES20
     * stand-in forgets.
     */
    @Implements(GLES20.class)
    public static class BoundFramebuffer extends ShadowGLES20 {
        /**
         * This holds the id passed to the most recent glBindFramebuffer call.
         */
        static int bound;

        @Implementation
        protected static void glBindFramebuffer(int target, int framebuffer) {
            bound = framebuffer;
        }

        @Implementation
        protected static void glGetIntegerv(int pname, int[] params, int offset) {
            // Only GL_FRAMEBUFFER_BINDING reports the remembered id; every other query reads 0.
            params[offset] = pname == GLES20.GL_FRAMEBUFFER_BINDING ? bound : 0;
        }
    }

    private YUVFilter yuvFilter() {
        // The filter is private to the renderer, so it is read by reflection.
        return ReflectionHelpers.getField(render, "yuvFilter");
    }
}
