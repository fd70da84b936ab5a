/*
 * Connects the native "soundchat" library to Java. startCapture and stopCapture ask native code to
 * capture remote sound. The native side calls back through the jniCall methods, which forward
 * audio setup, frames and playback control to the AudioTrackUtils singleton. onCreateCxxObject
 * supplies the native object handle to the JavaPlugin base. Listeners are kept in a list created
 * on first registration.
 */
package com.brivatia.sunlogin.plugin.remotesoundchat;

import com.brivatia.sunlogin.manager.util.AudioTrackUtils;
import com.brivatia.sunlogin.plugin.JavaPlugin;

import java.util.ArrayList;

public class RemoteSoundChatJni extends JavaPlugin {
    public static final String TAG = "RemoteSoundChatJni";
    static {
        // Loading in the static initializer links the native methods before any instance exists;
        // if the library cannot load, class initialization fails.
        System.loadLibrary("soundchat");
    }

    /**
     * The capitalized methods are aliases that call the camelCase versions.
     */
    @Deprecated
    public void AddListener(IRemoteSoundChatListener pListener) {
        addRemoteSoundChatListener(pListener);
    }

    @Deprecated
    public void RemoveListener(IRemoteSoundChatListener pListener) {
        removeRemoteSoundChatListener(pListener);
    }

    private ArrayList<IRemoteSoundChatListener> mListeners;
    @Deprecated
    public boolean StartCapture() {
        return nativeStartCaptureRemoteSound();
    }

    @Deprecated
    public boolean StopCapture() {
        return nativeStopCaptureRemoteSound();
    }

    /**
     * Rejects null but not duplicates, so adding the same listener twice stores it twice.
     */
    public boolean addRemoteSoundChatListener(IRemoteSoundChatListener pListener) {
        if (pListener == null) {
            return false;
        }
        if (null == mListeners) {
            mListeners = new ArrayList<IRemoteSoundChatListener>();
        }
        mListeners.add(pListener);
        return true;
    }

    public void jniCallDecodeFrame(int size, byte[] audioData) {
        AudioTrackUtils.getInstance().decodeFrame(size, audioData);
    }

    public int jniCallGetMiniBuffer(int channelCount, int sampleRate, int bit) {
        return AudioTrackUtils.getInstance().getMiniBuffer(channelCount, sampleRate, bit);
    }

    /**
     * Always reports 0; any failure inside AudioTrackUtils is not reflected in the return value.
     */
    public int jniCallInitAudioTrack(int channelCount, int sampleRate, int bit) {
        AudioTrackUtils.getInstance().initAudioTrack(channelCount, sampleRate, bit);
        return 0;
    }

    public int jniCallPausePlayOut() {
        AudioTrackUtils.getInstance().pausePlay();
        return 0;
    }

    public int jniCallStartPlayOut() {
        AudioTrackUtils.getInstance().startPlay();
        return 0;
    }

    public int jniCallStopPlayOut() {
        AudioTrackUtils.getInstance().stopPlay();
        return 0;
    }

    public boolean jniCallUseAudioTrack() {
    return AudioTrackUtils.getInstance().useAudioTrack();
}
    @Override
    public long onCreateCxxObject() {
        return nativeCreateCxxObject();
    }

    /**
     * ArrayList.remove drops only the first match, so a listener added twice stays registered once
     * after one removal.
     */
    public boolean removeRemoteSoundChatListener(IRemoteSoundChatListener pListener) {
        if (pListener == null) {
            return false;
        }
        if (null != mListeners && mListeners.contains(pListener)) {
            mListeners.remove(pListener);
            return true;
        } else {
            return false;
        }
    }

    public boolean startCapture() {
        return nativeStartCaptureRemoteSound();
    }
    public boolean stopCapture() {
        return nativeStopCaptureRemoteSound();
    }

    private native long nativeCreateCxxObject();
    private native boolean nativeStartCaptureRemoteSound();
    private native boolean nativeStopCaptureRemoteSound();

}
