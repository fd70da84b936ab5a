package com.brivatia.sunlogin.stub;

import android.text.TextUtils;
import android.util.Base64;

import com.brivatia.sunlogin.plugin.JavaPlugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Engine stand-in for the connection of every plugin (libplugin_interface): a non-empty address
 * and session connect, and the status reaches the plugin from the engine's thread (3 connected,
 * 4 disconnected with an error code). DES encryption is real, keyed from its second argument.
 */
@Implements(JavaPlugin.class)
public class ShadowJavaPlugin {
    /**
     * The error code of a refused connection: no address or session.
     */
    public static final int ERROR_NO_SESSION = 10;

    @RealObject
    protected JavaPlugin plugin;
    protected volatile boolean connected;

    @Implementation
    protected void nativeSupportSSL(boolean on) {
        Engine.log("SupportSSL", on);
    }

    @Implementation
    protected int nativeConnectPlugin(String address, String sn, String remoteDevice, String service, String sid,
                                      boolean allowKcp) {
        Engine.log("ConnectPlugin", address, sn, allowKcp);
        boolean ok = !TextUtils.isEmpty(address) && !TextUtils.isEmpty(sn);
        // The engine holds the session from here on; the plugin hears of it a moment later.
        connected = ok;
        Engine.post(() -> {
            plugin.jniCallOnConnectorOnEvent(ok ? 3 : 4, ok ? 0 : ERROR_NO_SESSION);
            if (ok) {
                onEngineConnected();
            }
        });
        return ok ? 0 : ERROR_NO_SESSION;
    }

    @Implementation
    protected int nativeDisconnectPlugin() {
        Engine.log("DisconnectPlugin");
        connected = false;
        Engine.post(() -> {
            plugin.jniCallOnConnectorOnEvent(4, 0);
            onEngineDisconnected();
        });
        return 0;
    }

    @Implementation
    protected String nativeEncryptDES(String data, String key) {
        return Base64.encodeToString(des(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Implementation
    protected String nativeDecryptDES(String data, String key) {
        return new String(des(Cipher.DECRYPT_MODE, key, Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * Called on the engine's thread once the plugin is connected; plugins with a session to start
     * override it.
     */
    protected void onEngineConnected() {
    }

    /**
     * Called on the engine's thread once the plugin is disconnected; plugins that report their
     * stop override it.
     */
    protected void onEngineDisconnected() {
    }

    private static byte[] des(int mode, String key, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
