package com.brivatia.sunlogin.stub;

import com.brivatia.sunlogin.plugin.datatransfer.DataTransferJni;

import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for libdata_transfer.
 */
@Implements(DataTransferJni.class)
public class ShadowDataTransferJni extends ShadowJavaPlugin {
}
