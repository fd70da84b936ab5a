package com.brivatia.sunlogin.stub;

import com.brivatia.sunlogin.plugin.remotesoundchat.RemoteSoundChatJni;

import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for libsoundchat.
 */
@Implements(RemoteSoundChatJni.class)
public class ShadowRemoteSoundChatJni extends ShadowJavaPlugin {
}
