/*
 * These tests exercise the FileTransferManager singleton and FileTransferJni against the stub
 * Engine. Sending a file yields an id, and its attributes describe a copy that cancelling marks as
 * cancelled and deletes. Reports from the remote side are made by invoking the private
 * jniCallbackNewFile through Engine.post, and they must reach listeners even when the JNI instance
 * was first made on a worker thread, or when a listener removes itself during the callback. A file
 * pushed by the stub remote ends up in the configured save path.
 */
package com.brivatia.sunlogin.manager;

import com.brivatia.sunlogin.bean.FileTransferBean;
import com.brivatia.sunlogin.plugin.filetransfer.FileTransferJni;
import com.brivatia.sunlogin.plugin.filetransfer.IFileTransferListener;
import com.brivatia.sunlogin.stub.Engine;
import com.brivatia.sunlogin.stub.ShadowFileTransferJni;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileTransferManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * This is a process-wide singleton shared by all the tests, so each listener added is removed
     * again, either by the test or by the listener itself.
     */
    private final FileTransferManager manager = FileTransferManager.getInstance();

    @Before
    public void setUp() {
        Engine.reset();
    }

    @Test
    public void sentFileGetsAnIdAndItsAttributesUntilCancelled() throws Exception {
        File file = tmp.newFile("sent-by-test.txt");
        Files.write(file.toPath(), "hello".getBytes());
        // The returned id is the key for getFileAttribute and cancelFile, and the flag appears as
        // "true" in the engine line.
        int id = manager.sendFile(file.getPath(), true);
        Engine.settle();
        assertTrue(Engine.lines().contains("SendFile " + file.getPath() + " true"));
        FileTransferBean bean = manager.getFileAttribute(id);
        assertEquals("sent-by-test.txt", bean.getFileName());
        assertEquals(5, bean.getFileSize());
        assertEquals(FileTransferBean.STATE_DONE, bean.getState());
        // The bean's path names a copy holding the sent bytes. Cancelling deletes that copy, while
        // the original temp file stays.
        File copy = new File(bean.getFilePath());
        assertEquals("hello", new String(Files.readAllBytes(copy.toPath())));

        assertTrue(manager.cancelFile(id));
        assertEquals(FileTransferBean.STATE_CANCELLED, manager.getFileAttribute(id).getState());
        assertFalse(copy.exists());
    }

    /**
     * The private callback is invoked reflectively from a task posted to the engine, so it arrives
     * the way an engine report would rather than on the test thread.
     */
    private static void remoteReports(FileTransferJni jni, int fileID) {
        Engine.post(() -> ReflectionHelpers.callInstanceMethod(jni, "jniCallbackNewFile",
                ClassParameter.from(int.class, fileID)));
    }

    @Test
    public void firstMadeOnWorkerThreadStillCallsBack() throws Exception {
        FileTransferJni kept = FileTransferJni.getInstance();
        // Clearing the static field makes getInstance build a new instance on the worker thread.
        // The finally block restores the kept one so later tests share the original.
        ReflectionHelpers.setStaticField(FileTransferJni.class, "instance", null);
        try {
            FutureTask<FileTransferJni> made = new FutureTask<>(FileTransferJni::getInstance);
            new Thread(made).start();
            // The timeout turns a hang in construction into a failure after five seconds.
            FileTransferJni jni = made.get(5, TimeUnit.SECONDS);
            List<Integer> arrived = new ArrayList<>();
            jni.addPluginListener((IFileTransferListener) arrived::add);
            remoteReports(jni, 7);
            assertTrue(Engine.await(() -> !arrived.isEmpty()));
        } finally {
            ReflectionHelpers.setStaticField(FileTransferJni.class, "instance", kept);
        }
    }

    @Test
    public void listenerMayRemoveItselfWhenFileArrives() {
        List<Integer> arrived = new ArrayList<>();
        manager.addPluginListener(new IFileTransferListener() {
            @Override
            public void onNewFileArrived(int fileID) {
                arrived.add(fileID);
                // Removing itself inside the callback must neither disturb delivery nor let the
                // second report, 8, reach this listener.
                manager.removePluginListener(this);
            }
        });
        remoteReports(FileTransferJni.getInstance(), 7);
        remoteReports(FileTransferJni.getInstance(), 8);
        assertTrue(Engine.await(() -> !arrived.isEmpty()));
        // Settling lets report 8 be delivered before the assert, so only 7 remains in the list.
        Engine.settle();
        assertEquals(Collections.singletonList(7), arrived);
    }

    @Test
    public void fileFromRemoteReachesListenerInSavePath() throws Exception {
        File saveDir = tmp.newFolder("save");
        assertTrue(manager.setSavePath(saveDir.getPath()));
        assertEquals(saveDir.getPath(), manager.getSavePath());
        File file = tmp.newFile("from-remote.txt");
        Files.write(file.toPath(), "remote".getBytes());
        List<Integer> arrived = new ArrayList<>();
        IFileTransferListener listener = arrived::add;
        manager.addPluginListener(listener);

        // The stub remote pushes the file, which is saved under saveDir with its own name.
        ShadowFileTransferJni.remoteSends(FileTransferJni.getInstance(), file);
        assertTrue(Engine.await(() -> !arrived.isEmpty()));
        // The listener is removed before the asserts, so a failure does not leave it on the
        // singleton.
        manager.removePluginListener(listener);
        File saved = new File(saveDir, "from-remote.txt");
        assertEquals(saved.getPath(), manager.getFileAttribute(arrived.get(0)).getFilePath());
        assertEquals("remote", new String(Files.readAllBytes(saved.toPath())));
    }
}
