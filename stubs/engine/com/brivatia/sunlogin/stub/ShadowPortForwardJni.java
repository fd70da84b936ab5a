package com.brivatia.sunlogin.stub;

import com.brivatia.sunlogin.plugin.portforward.PortForwardJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Engine stand-in for the port forward plugin (libportforward): each new channel gets the next
 * id and stays open until it is deleted.
 */
@Implements(PortForwardJni.class)
public class ShadowPortForwardJni extends ShadowJavaPlugin {
    private final Set<String> channels = new LinkedHashSet<>();
    private int lastId;

    @Implementation
    protected synchronized String nativeNewChannel(String param) {
        String id = String.valueOf(++lastId);
        Engine.log("NewChannel", param, id);
        channels.add(id);
        return id;
    }

    @Implementation
    protected synchronized void nativeDeleteChannel(String serialno) {
        Engine.log("DeleteChannel", serialno);
        channels.remove(serialno);
    }

    @Implementation
    protected synchronized boolean nativeDeleteAllChannel() {
        Engine.log("DeleteAllChannel");
        boolean any = !channels.isEmpty();
        channels.clear();
        return any;
    }
}
