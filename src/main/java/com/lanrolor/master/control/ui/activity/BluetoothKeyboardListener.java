package com.lanrolor.master.control.ui.activity;

import android.content.Context;
import android.content.res.Configuration;

import com.brivatia.sunlogin.manager.interfaces.IBluetoothListener;

/**
 * Tells the remote screen whether a hardware (Bluetooth) keyboard is connected, from the phone's
 * configuration at the moment it is asked: a keyboard that is there and not hidden.
 */
public class BluetoothKeyboardListener implements IBluetoothListener {
    private final Context context;

    public BluetoothKeyboardListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean isConnectedBluetoothKeyboard() {
        // Read on every call, so a keyboard attached or removed after connecting is seen. The
        // keyboard type alone is not enough; it must also not be hidden.
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.keyboard != Configuration.KEYBOARD_NOKEYS
                && configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }
}
