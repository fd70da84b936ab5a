package com.brivatia.sunlogin.stub;

import com.brivatia.sunlogin.plugin.remotefile.RemoteFileJni;

import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for libremotefile.
 */
@Implements(RemoteFileJni.class)
public class ShadowRemoteFileJni extends ShadowJavaPlugin {
}
