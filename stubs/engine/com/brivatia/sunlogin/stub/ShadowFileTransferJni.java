package com.brivatia.sunlogin.stub;

import com.brivatia.sunlogin.plugin.filetransfer.FileTransferJni;

import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for libfile_transfer.
 */
@Implements(FileTransferJni.class)
public class ShadowFileTransferJni extends ShadowJavaPlugin {
}
