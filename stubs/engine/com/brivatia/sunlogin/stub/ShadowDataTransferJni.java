package com.brivatia.sunlogin.stub;

import com.brivatia.sunlogin.plugin.datatransfer.DataTransferJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Engine stand-in for the data transfer plugin (libdata_transfer) and the peer behind it: the
 * peer sends each text it receives back, from the engine's thread.
 */
@Implements(DataTransferJni.class)
public class ShadowDataTransferJni extends ShadowJavaPlugin {
    @RealObject
    protected DataTransferJni jni;

    @Implementation
    protected boolean nativeSendData(String data) {
        Engine.log("SendData", data);
        Engine.post(() -> ReflectionHelpers.callInstanceMethod(jni, "jniCallbackRecvData",
                ClassParameter.from(String.class, data)));
        return true;
    }
}
