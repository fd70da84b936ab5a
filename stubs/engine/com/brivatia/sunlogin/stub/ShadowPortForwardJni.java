package com.brivatia.sunlogin.stub;

import com.brivatia.sunlogin.plugin.portforward.PortForwardJni;

import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for libportforward.
 */
@Implements(PortForwardJni.class)
public class ShadowPortForwardJni extends ShadowJavaPlugin {
}
