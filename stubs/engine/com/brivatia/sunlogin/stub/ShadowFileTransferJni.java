package com.brivatia.sunlogin.stub;

import com.brivatia.sunlogin.bean.FileTransferBean;
import com.brivatia.sunlogin.plugin.filetransfer.FileTransferJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Engine stand-in for the file transfer plugin (libfile_transfer) and the remote host behind it.
 * A sent file is copied, on the engine's thread, into the remote host's folder (the system
 * property engine.remote.dir, target/remote-host when unset); remoteSends makes the host send a
 * file, which lands in the save path and is reported with jniCallbackNewFile. Sent and received
 * files share one run of ids; cancelling a transfer stops it and drops the file it wrote.
 */
@Implements(FileTransferJni.class)
public class ShadowFileTransferJni extends ShadowJavaPlugin {
    @RealObject
    protected FileTransferJni jni;
    private final Map<Integer, FileTransferBean> transfers = new HashMap<>();
    private int lastId;
    private volatile String savePath;

    /**
     * The remote host sends a file: it is written to the save path and reported from the
     * engine's thread.
     */
    public static void remoteSends(FileTransferJni jni, File file) {
        ShadowFileTransferJni shadow = Shadow.extract(jni);
        Engine.post(() -> {
            int id = shadow.transfer(file, new File(shadow.savePath, file.getName()));
            ReflectionHelpers.callInstanceMethod(jni, "jniCallbackNewFile", ClassParameter.from(int.class, id));
        });
    }

    @Implementation
    protected int nativeSendFile(String filePath, boolean autoDelete) {
        Engine.log("SendFile", filePath, autoDelete);
        File file = new File(filePath);
        File remoteDir = new File(System.getProperty("engine.remote.dir", "target/remote-host"));
        int id = open(file, new File(remoteDir, file.getName()));
        Engine.post(() -> copy(id, file));
        return id;
    }

    @Implementation
    protected synchronized boolean nativeCancelFile(int fileID) {
        Engine.log("CancelFile", fileID);
        FileTransferBean bean = transfers.get(fileID);
        if (bean == null || bean.getState() == FileTransferBean.STATE_CANCELLED) {
            return false;
        }
        ReflectionHelpers.setField(bean, "state", FileTransferBean.STATE_CANCELLED);
        new File(bean.getFilePath()).delete();
        return true;
    }

    @Implementation
    protected synchronized FileTransferBean nativeGetFileAttr(int fileID) {
        return transfers.get(fileID);
    }

    @Implementation
    protected String nativeGetSavePath() {
        return savePath;
    }

    @Implementation
    protected boolean nativeSetSavePath(String path) {
        Engine.log("SetSavePath", path);
        savePath = path;
        return true;
    }

    private int transfer(File from, File to) {
        int id = open(from, to);
        copy(id, from);
        return id;
    }

    /**
     * Records a new transfer with the next id; the bean is made from the class the plugin names,
     * as the engine does.
     */
    private synchronized int open(File from, File to) {
        Class<?> type = ReflectionHelpers.callInstanceMethod(jni, "jniFindClassOfBean");
        FileTransferBean bean = (FileTransferBean) ReflectionHelpers.callConstructor(type);
        ReflectionHelpers.setField(bean, "fileName", to.getName());
        ReflectionHelpers.setField(bean, "filePath", to.getPath());
        ReflectionHelpers.setField(bean, "fileSize", from.length());
        transfers.put(++lastId, bean);
        return lastId;
    }

    private synchronized void copy(int id, File from) {
        FileTransferBean bean = transfers.get(id);
        if (bean.getState() != FileTransferBean.STATE_TRANSFERRING) {
            return;
        }
        try {
            File to = new File(bean.getFilePath());
            to.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ReflectionHelpers.setField(bean, "state", FileTransferBean.STATE_DONE);
    }
}
