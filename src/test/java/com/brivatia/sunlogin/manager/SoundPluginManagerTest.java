/*
 * This test connects the sound plugin, waits for its connector listener to report status 3, then
 * starts capture. Each buffer written to an AudioTrack is captured through Robolectric's audio
 * data listener, and the test expects exactly ShadowRemoteSoundChatJni.FRAMES of them. Stopping
 * capture must leave the AudioTrackUtils track uninitialized. The stub engine must have seen
 * exactly four command lines, in order.
 */
package com.brivatia.sunlogin.manager;

import android.media.AudioTrack;

import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.manager.util.AudioTrackUtils;
import com.brivatia.sunlogin.stub.Engine;
import com.brivatia.sunlogin.stub.ShadowRemoteSoundChatJni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SoundPluginManagerTest {
    /**
     * This uses a copy-on-write list because buffers may be added off the test thread while
     * Engine.await reads its size.
     */
    private final List<byte[]> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        Engine.reset();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
    }

    @Test
    public void captureStartsRemoteSoundPlaysAndStopStopsIt() {
        SoundPluginManager manager = new SoundPluginManager();
        AtomicInteger status = new AtomicInteger();
        manager.addConnectorListener((s, error) -> status.set(s));
        PluginParam param = new PluginParam();
        param.setAddress("host.example");
        param.setSession("sound-session");
        assertTrue(manager.connectPlugin(param));
        // Capture is started only after the connector listener has reported status 3.
        assertTrue(Engine.await(() -> status.get() == 3));

        assertTrue(manager.startCapture());
        assertTrue(Engine.await(() -> played.size() == ShadowRemoteSoundChatJni.FRAMES));
        assertTrue(manager.stopCapture());
        Engine.settle();

        // This reads the private track held by the AudioTrackUtils singleton. After stopCapture
        // its state is uninitialized.
        AudioTrack track = ReflectionHelpers.getField(AudioTrackUtils.getInstance(), "audioTrack");
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        // SupportSSL false is sent before ConnectPlugin, which carries the address, session and
        // false. Only the start and stop commands follow it.
        assertEquals(asList("SupportSSL false", "ConnectPlugin host.example sound-session false",
                "StartCaptureRemoteSound", "StopCaptureRemoteSound"), Engine.lines());
    }
}
