/*
 * Exercises DataTransferJni against its shadow, whose peer posts every sent text back through
 * jniCallbackRecvData on the engine thread. Each test waits for the echo, then settles to catch
 * any extra delivery.
 */
package com.brivatia.sunlogin.plugin.datatransfer;

import com.brivatia.sunlogin.stub.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataTransferJniTest {

    @Before
    public void setUp() {
        Engine.reset();
    }

    /**
     * The peer sends each text back; an empty text is refused before it reaches the engine.
     */
    @Test
    public void sentTextComesBackToListener() {
        DataTransferJni jni = DataTransferJni.getInstance();
        List<String> received = new ArrayList<>();
        IDataTransferListener listener = received::add;
        jni.addPluginListener(listener);
        assertFalse(jni.sendData(""));
        assertTrue(jni.sendData("hello"));
        assertTrue(Engine.await(() -> !received.isEmpty()));
        // Settling before the listener is removed gives a second, unexpected delivery time to land
        // in the list, where the equality check would catch it.
        Engine.settle();
        jni.removePluginListener(listener);
        assertEquals(Collections.singletonList("hello"), received);
    }

    @Test
    public void listenerMayRemoveItselfWhenTextArrives() {
        DataTransferJni jni = DataTransferJni.getInstance();
        List<String> received = new ArrayList<>();
        jni.addPluginListener(new IDataTransferListener() {
            @Override
            public void onRecvicedData(String data) {
                received.add(data);
                // The listener removes itself while the text is being delivered, so this must not
                // disturb delivery to it.
                jni.removePluginListener(this);
            }
        });
        assertTrue(jni.sendData("once"));
        // Both texts are queued on the engine thread before either echo arrives, so "twice" comes
        // back only after the listener has removed itself, and nothing should receive it.
        assertTrue(jni.sendData("twice"));
        assertTrue(Engine.await(() -> !received.isEmpty()));
        Engine.settle();
        assertEquals(Collections.singletonList("once"), received);
    }
}
