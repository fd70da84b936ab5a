package com.brivatia.sunlogin.stub;

import com.brivatia.sunlogin.plugin.remotesoundchat.RemoteSoundChatJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Engine stand-in for the voice chat plugin (libsoundchat) and the remote host behind it. Capture
 * starts and stops only while connected; once it starts, the host plays sound back: from the
 * engine's thread it sets up playback (mono, 16 kHz, 16-bit) and sends FRAMES PCM frames of a
 * 440 Hz tone, and when capture stops it stops playback.
 */
@Implements(RemoteSoundChatJni.class)
public class ShadowRemoteSoundChatJni extends ShadowJavaPlugin {
    /**
     * How many 20 ms PCM frames the host sends when capture starts.
     */
    public static final int FRAMES = 3;
    private static final int RATE = 16000;

    @RealObject
    protected RemoteSoundChatJni jni;

    @Implementation
    protected boolean nativeStartCaptureRemoteSound() {
        Engine.log("StartCaptureRemoteSound");
        if (!connected) {
            return false;
        }
        Engine.post(() -> {
            jni.jniCallInitAudioTrack(1, RATE, 16);
            jni.jniCallStartPlayOut();
            for (int frame = 0; frame < FRAMES; frame++) {
                byte[] pcm = tone(frame);
                jni.jniCallDecodeFrame(pcm.length, pcm);
            }
        });
        return true;
    }

    @Implementation
    protected boolean nativeStopCaptureRemoteSound() {
        Engine.log("StopCaptureRemoteSound");
        if (!connected) {
            return false;
        }
        Engine.post(jni::jniCallStopPlayOut);
        return true;
    }

    /**
     * One 20 ms frame of a 440 Hz sine, 16-bit little-endian.
     */
    private static byte[] tone(int frame) {
        int samples = RATE / 50;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * (frame * samples + i) / RATE));
            pcm[2 * i] = (byte) value;
            pcm[2 * i + 1] = (byte) (value >> 8);
        }
        return pcm;
    }
}
