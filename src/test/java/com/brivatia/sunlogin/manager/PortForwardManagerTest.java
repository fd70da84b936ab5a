/*
 * This test checks that PortForwardManager hands out distinct channel ids and logs NewChannel with
 * the port and id. deleteAllChannel returns true only while channels exist, so a second call
 * returns false, as it does once the only channel has been deleted by its id.
 */
package com.brivatia.sunlogin.manager;

import com.brivatia.sunlogin.stub.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PortForwardManagerTest {

    @Before
    public void setUp() {
        Engine.reset();
    }

    @Test
    public void channelsGetTheirOwnIdsUntilDeleted() {
        PortForwardManager manager = PortForwardManager.getInstance();
        String first = manager.newChannel("3389");
        String second = manager.newChannel("22");
        assertNotEquals(first, second);
        assertTrue(Engine.lines().contains("NewChannel 3389 " + first));
        assertTrue(manager.deleteAllChannel());
        assertFalse(manager.deleteAllChannel());

        // The channel is deleted by the id newChannel returned, leaving nothing for
        // deleteAllChannel.
        manager.deleteChannel(manager.newChannel("80"));
        assertFalse(manager.deleteAllChannel());
    }
}
