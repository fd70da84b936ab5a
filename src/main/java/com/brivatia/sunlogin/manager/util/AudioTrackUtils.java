/*
 * Singleton that plays streamed 16-bit PCM audio through an AudioTrack. decodeFrame queues
 * incoming buffers in a deque capped at 50, dropping the oldest. A background thread started by
 * startPlay loops over that deque and writes each frame to the track unless playback is paused.
 * initAudioTrack must run before startPlay, because playLoop calls play on the track without a
 * null check. stopPlay releases the track, ends the loop and clears the queue.
 */
package com.brivatia.sunlogin.manager.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.brivatia.commonutils.utils.LogUtil;
import com.brivatia.sunlogin.manager.bean.DecodeFrame;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioTrackUtils {

    private static final String TAG = AudioTrackUtils.class.getSimpleName();
    /**
     * Shared between the thread calling decodeFrame and the playback thread; it is created on the
     * first frame.
     */
    private volatile ConcurrentLinkedDeque<DecodeFrame> mDecodeFrame;
    private final int MAX_CACHE_SIZE = 50;
    private AudioTrack audioTrack;
    private Thread audioTrackThread;
    private boolean isStart;
    private volatile boolean isStop;
    /**
     * Extra gate checked by the loop; releaseAudioTrack clears it first, so the loop stops taking
     * frames while release proceeds.
     */
    private AtomicBoolean flag = new AtomicBoolean(true);
    private volatile boolean isPause;

    private AudioTrackUtils() {
    }

    private static volatile AudioTrackUtils instance;

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static AudioTrackUtils getInstance() {
        if (instance == null) {
            synchronized (AudioTrackUtils.class) {
                if (instance == null) {
                    instance = new AudioTrackUtils();
                }
            }
        }
        return instance;
    }

    private void playLoop() {
        isStart = true;
        audioTrack.play();
        // Keeps looping until isStop is set; while paused or while flag is false, frames stay
        // queued.
        while (!isStop) {
            if (flag.get()) {
                if (mDecodeFrame != null && mDecodeFrame.size() > 0 && !isPause) {
                    DecodeFrame decodeFrame = mDecodeFrame.pollFirst();
                    if (decodeFrame != null) {
                        if (audioTrack != null) {
                            audioTrack.write(decodeFrame.getData(), 0, decodeFrame.getDataSize());
                        }
                    }
                }
            }
        }
    }

    private void releaseAudioTrack() {
        flag.set(false);
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.stop();
            audioTrack.release();
        }
        if (audioTrackThread != null) {
            audioTrackThread.interrupt();
        }
        // Setting isStop ends playLoop. Clearing isStart lets a later startPlay create a new
        // thread, but that needs a new initAudioTrack first, because the field still holds the
        // released track.
        isPause = true;
        isStop = true;
        isStart = false;
        if (mDecodeFrame != null) {
            mDecodeFrame.clear();
        }
    }

    public void decodeFrame(int size, byte[] encodeFrame) {
        if (mDecodeFrame == null) {
            mDecodeFrame = new ConcurrentLinkedDeque<>();
        }
        mDecodeFrame.add(new DecodeFrame(size, encodeFrame));
        // For example, with 50 frames queued, adding a 51st drops the oldest, so the newest 50
        // remain.
        while (mDecodeFrame.size() > MAX_CACHE_SIZE) {
            mDecodeFrame.pollFirst();
        }
    }

    public int getMiniBuffer(int channelCount, int sampleRate, int bit) {
        int channelConfig;
        // Any channel count other than 1 is treated as stereo.
        if (channelCount == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }
        // The platform minimum is computed here only for the log line, and bit does not change the
        // encoding, which stays 16-bit.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        LogUtil.i(TAG, "getMiniBuffer >>> " + channelConfig + " simpleRate " + sampleRate + " audioFormat " + bit + "bufferSize " + bufferSize);
        return 2;
    }

    /**
     * 初始化AudioTrack
     */
    public void initAudioTrack(int channelCount, int sampleRate, int bit) {
        LogUtil.i(TAG, "initAudioTrack >>> " + channelCount + " simple " + sampleRate + " bit " + bit);
        int channelConfig;
        if (channelCount == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // Stream mode lets playLoop push frames as they arrive, and the buffer is the minimum the
        // platform reports for this rate and layout.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    public void pausePlay() {
        isPause = true;
        LogUtil.i(TAG, "pausePlay >>> ");
        if (audioTrack != null) {
            audioTrack.getState();
        }
    }

    public void startPlay() {
        LogUtil.i(TAG, "startPlay >>> ");
        isPause = false;
        // If a loop is already running it is reused, and clearing isPause above is enough to
        // resume playback.
        if (isStart) {
            return;
        }

        isStop = false;
        flag.set(true);
        audioTrackThread = new Thread(() -> playLoop());
        audioTrackThread.start();
    }

    /**
     * 释放播放器
     */
    public void stopPlay() {
        LogUtil.i(TAG, "stopPlay >>> ");
        releaseAudioTrack();
    }

    public boolean useAudioTrack() {
        return true;
    }

}
