package com.brivatia.sunlogin.manager.entity;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Key names the remote takes (as in RemoteDesktopJni.SendKeyDown), looked up by Android key
 * code or by a single character typed through the IME.
 */
public final class KeyMapping {
    /**
     * Android key codes to upper-case PC key names, e.g. KEYCODE_DEL to "BACKSPACE".
     */
    public static final Map<Integer, String> mAndroidKeysMap = new HashMap<>();

    /**
     * Single IME characters that must be sent as a key press, to key names.
     */
    public static final Map<String, String> mAndroidStringMap = new HashMap<>();

    static {
        for (int i = 0; i < 26; i++) {
            mAndroidKeysMap.put(KeyEvent.KEYCODE_A + i, String.valueOf((char) ('A' + i)));
        }
        for (int i = 0; i <= 9; i++) {
            mAndroidKeysMap.put(KeyEvent.KEYCODE_0 + i, String.valueOf(i));
        }
        for (int i = 1; i <= 12; i++) {
            mAndroidKeysMap.put(KeyEvent.KEYCODE_F1 + i - 1, "F" + i);
        }
        mAndroidKeysMap.put(KeyEvent.KEYCODE_ENTER, "ENTER");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_DEL, "BACKSPACE");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_FORWARD_DEL, "DELETE");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_TAB, "TAB");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_SPACE, "SPACE");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_ESCAPE, "ESC");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_DPAD_UP, "UP");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_DPAD_DOWN, "DOWN");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_DPAD_LEFT, "LEFT");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, "RIGHT");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_MOVE_HOME, "HOME");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_MOVE_END, "END");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_PAGE_UP, "PAGEUP");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_PAGE_DOWN, "PAGEDOWN");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_INSERT, "INSERT");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_SHIFT_LEFT, "SHIFT");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_SHIFT_RIGHT, "SHIFT");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_CTRL_LEFT, "CTRL");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_CTRL_RIGHT, "CTRL");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_ALT_LEFT, "ALT");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_ALT_RIGHT, "ALT");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_META_LEFT, "WIN");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_META_RIGHT, "WIN");
        mAndroidKeysMap.put(KeyEvent.KEYCODE_CAPS_LOCK, "CAPSLOCK");

        mAndroidStringMap.put("\n", "ENTER");
        mAndroidStringMap.put(" ", "SPACE");
        mAndroidStringMap.put("\t", "TAB");
    }
}
