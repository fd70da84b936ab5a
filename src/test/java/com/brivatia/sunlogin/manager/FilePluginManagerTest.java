/*
 * These Robolectric tests drive FilePluginManager against the stub Engine, whose remote side is a
 * temporary folder named through the engine.remote.dir property. setUp connects the plugin and
 * registers listeners that append one "kind outcome" string per callback to results. A test issues
 * a manager call, then takes the oldest string with result(), which polls through Engine.await.
 * list() also keeps the most recent listing in a field. count() checks how often an exact command
 * line was sent, which the download and pause tests use to observe ordering.
 */
package com.brivatia.sunlogin.manager;

import android.os.Environment;

import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.plugin.remotefile.Download;
import com.brivatia.sunlogin.plugin.remotefile.FileEnum;
import com.brivatia.sunlogin.stub.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilePluginManagerTest {
    /**
     * A fresh pair of folders is made for each test and deleted after it, so remote contents never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File remote;
    private File local;
    private FilePluginManager manager;
    /**
     * Callbacks append here and result() removes from the front, so the order of the asserts must
     * follow the order of the callbacks.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The enum listener overwrites this on every enumeration, so it has to be read right after
     * that enumeration's "enum" result.
     */
    private List<FileEnum> listing;

    @Before
    public void setUp() throws Exception {
        // The stub engine is reset before anything is built, so the lines counted later come only
        // from this test.
        Engine.reset();
        remote = tmp.newFolder("remote");
        local = tmp.newFolder("local");
        // The property is set before the manager is constructed. tearDown clears it so it does not
        // leak into other tests in the same JVM.
        System.setProperty("engine.remote.dir", remote.getPath());
        manager = new FilePluginManager(RuntimeEnvironment.getApplication());
        PluginParam param = new PluginParam();
        param.setAddress("host.example");
        param.setSession("files");
        manager.connectPlugin(param);
        manager.addOnEnumRemoteFileListener((ok, list) -> {
            results.add("enum " + ok);
            listing = list;
        });
        manager.addOnCreateRemoteDirectoryListener(ok -> results.add("mkdir " + ok));
        manager.addOnRenameRemoteFileListener(ok -> results.add("rename " + ok));
        manager.addOnDeleteRemoteFileListener((ok, done, total) -> results.add("delete " + ok + " " + done + "/" + total));
        // This lets the work started by connectPlugin finish before a test issues its first call.
        Engine.settle();
    }

    @After
    public void tearDown() {
        System.clearProperty("engine.remote.dir");
    }

    private String result() {
        // If no callback arrives, await returns false and the assert fails with a clear message,
        // instead of remove(0) throwing on an empty list.
        assertTrue(Engine.await(() -> !results.isEmpty()));
        return results.remove(0);
    }

    private List<FileEnum> list(String path) {
        manager.onEnumRemoteFile(path);
        // The helper only returns a listing from a successful enumeration.
        assertEquals("enum true", result());
        return listing;
    }

    private static byte[] write(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        // The generator is seeded with the size, so equal sizes give equal bytes. The returned
        // array is what the test compares the copies against.
        new Random(size).nextBytes(bytes);
        // The parents are created so nested paths such as docs/a.txt can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    private static int count(String line) {
        // This counts exact matches only, so a line with extra fields would not be counted.
        return Collections.frequency(Engine.lines(), line);
    }

    @Test
    public void listsFolderAndDeletesListedEntries() throws Exception {
        write(new File(remote, "docs/a.txt"), 3);
        new File(remote, "docs/sub").mkdir();
        // The listing holds the file a.txt first and the folder sub second, with full paths built
        // from the listed folder.
        List<FileEnum> docs = list("/docs");
        assertEquals(2, docs.size());
        assertEquals("a.txt", docs.get(0).getName());
        assertEquals("/docs/a.txt", docs.get(0).getFullPath());
        assertFalse(docs.get(0).getIsDir());
        assertEquals(3, docs.get(0).getSize());
        assertEquals("sub", docs.get(1).getName());
        assertTrue(docs.get(1).getIsDir());

        // A missing folder reports failure with an empty list, not a null one.
        manager.onEnumRemoteFile("/missing");
        assertEquals("enum false", result());
        assertTrue(listing.isEmpty());

        // Deleting a list reports done and total counts: 2/2 here, after which the remote docs
        // folder is empty. Repeating it reports 0/2 because both entries are gone.
        manager.onDeleteRemoteFile(docs);
        assertEquals("delete true 2/2", result());
        assertEquals(0, new File(remote, "docs").list().length);
        manager.onDeleteRemoteFile(docs);
        assertEquals("delete false 0/2", result());
    }

    @Test
    public void makesRenamesAndDeletesFolder() {
        manager.onCreateRemoteDirectory("/new");
        assertEquals("mkdir true", result());
        // The rename takes a bare new name, "old", while the source is a full path; the result
        // lands at remote/old.
        manager.onRenameRemoteFile("/new", "old");
        assertEquals("rename true", result());
        assertTrue(new File(remote, "old").isDirectory());
        // A delete by path reports 0/0 counts, and deleting the same path again reports false.
        manager.onDeleteRemoteFile("/old");
        assertEquals("delete true 0/0", result());
        assertFalse(new File(remote, "old").exists());
        manager.onDeleteRemoteFile("/old");
        assertEquals("delete false 0/0", result());
    }

    @Test
    public void downloadsTwoAtATimeIntoSavePathAndDownloads() throws Exception {
        // The file is 1 << 20 = 1048576 bytes, large enough for progress to be sampled
        // mid-transfer.
        byte[] a = write(new File(remote, "a.bin"), 1 << 20);
        write(new File(remote, "b.bin"), 1000);
        byte[] d = write(new File(remote, "c/d.bin"), 2000);
        // The root listing holds a.bin, b.bin and the folder c, and downloadFile returns 0 for
        // each of them, the folder included.
        for (FileEnum file : list("/")) {
            assertEquals(0, manager.downloadFile(file, local.getPath(), false));
        }
        Download first = manager.getDownloadList(null).get(0);
        List<Long> progress = new ArrayList<>();
        // Each progress callback records how far the first queued download has got.
        manager.addOnTransferFileProgressChangedListener(list -> progress.add(first.getCurByte()));
        // b.bin is requested while a.bin is still running. After settling, folder c has not been
        // requested yet, so a third task waits while two are active.
        assertTrue(Engine.await(() -> count("DownLoadFile /b.bin " + local.getPath()) == 1));
        Engine.settle();
        assertEquals(0, count("DownLoadFile /c " + local.getPath()));
        assertTrue(Engine.await(() -> manager.getDownloadFinishList(null).size() == 3));
        // At least one sample strictly between 0 and 1048576 shows that progress was reported
        // during the transfer, not only at its end.
        assertTrue(progress.stream().anyMatch(cur -> cur > 0 && cur < a.length));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Each finished file is in the save path and also in the public Downloads folder, and
        // folder c arrives with its contents as c/d.bin.
        assertArrayEquals(a, Files.readAllBytes(new File(local, "a.bin").toPath()));
        assertArrayEquals(a, Files.readAllBytes(new File(downloads, "a.bin").toPath()));
        assertArrayEquals(d, Files.readAllBytes(new File(downloads, "c/d.bin").toPath()));

        // Passing true also deletes the local copies. That happens asynchronously, hence the await
        // on a.bin disappearing.
        assertTrue(manager.removeAllDownload(2, true));
        assertTrue(manager.getDownloadFinishList(null).isEmpty());
        assertTrue(Engine.await(() -> !new File(local, "a.bin").exists()));
    }

    @Test
    public void downloadRemovedAfterPluginIsCancelled() throws Exception {
        write(new File(remote, "a.bin"), 1000);
        assertEquals(0, manager.downloadFile(list("/").get(0), local.getPath(), false));
        // A queued download can still be removed after the plugin is cancelled.
        assertTrue(manager.cancelPlugin());
        assertTrue(manager.removeDownload(manager.getDownloadList(null).get(0), false));
        assertTrue(manager.getDownloadList(null).isEmpty());
    }

    @Test
    public void tasksOfOneSourceAreOneInHashSet() {
        File file = new File(local, "a.bin");
        // Two downloads made for the same file are equal with matching hashes, so the set holds
        // one.
        assertEquals(1, new HashSet<>(Arrays.asList(new Download(file), new Download(file))).size());
    }

    @Test
    public void pausedDownloadResumesToTheEnd() throws Exception {
        // The file is 2 << 20 = 2097152 bytes, so the transfer is still running when the pause
        // arrives.
        byte[] big = write(new File(remote, "big.bin"), 2 << 20);
        assertEquals(0, manager.downloadFile(list("/").get(0), local.getPath(), false));
        Download download = manager.getDownloadList(null).get(0);
        // The pause is issued only after the status reaches 1. The engine then sees it as a Cancel
        // of the remote path.
        assertTrue(Engine.await(() -> download.getStatus() == 1));
        assertTrue(manager.pauseTransfer(download));
        assertTrue(Engine.await(() -> count("Cancel /big.bin") == 1));
        Engine.settle();
        // The paused partial file is not left in the save path. The resume below still ends with
        // the whole file, byte for byte.
        assertFalse(new File(local, "big.bin").exists());
        assertEquals(Download.STATUS_PAUSE, download.getStatus());

        assertTrue(manager.resumeTransfer(download));
        assertTrue(Engine.await(() -> manager.getDownloadFinishList(null).size() == 1));
        assertArrayEquals(big, Files.readAllBytes(new File(local, "big.bin").toPath()));
    }

    @Test
    public void cancelledUploadIsDroppedAndTheNextArrives() throws Exception {
        File big = new File(local, "big.bin");
        write(big, 2 << 20);
        byte[] small = write(new File(local, "small.bin"), 1000);
        assertEquals(0, manager.uploadFile(big, "/", false, Collections.emptyList()));
        assertTrue(Engine.await(() -> manager.getUploadList(null).get(0).getStatus() == 1));
        // Cancelling by local path removes the upload from the list at once, without waiting for
        // an engine callback.
        assertTrue(manager.cancelTransfer(big.getPath()));
        assertTrue(manager.getUploadList(null).isEmpty());

        // This upload is given the current remote listing of "/" as its last argument; the first
        // upload had an empty one.
        assertEquals(0, manager.uploadFile(new File(local, "small.bin"), "/", false, list("/")));
        assertTrue(Engine.await(() -> manager.getUploadFinishList(null).size() == 1));
        assertArrayEquals(small, Files.readAllBytes(new File(remote, "small.bin").toPath()));
        assertFalse(new File(remote, "big.bin").exists());

        // Passing true also deletes the uploaded remote copy, which disappears asynchronously.
        assertTrue(manager.removeTransfer(manager.getUploadFinishList(null).get(0), true));
        assertTrue(Engine.await(() -> !new File(remote, "small.bin").exists()));
    }
}
