package com.brivatia.sunlogin.stub;

import android.os.Handler;
import android.os.HandlerThread;

import com.brivatia.sunlogin.plugin.remotefile.FileEnum;
import com.brivatia.sunlogin.plugin.remotefile.RemoteFileJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Engine stand-in for the remote file plugin (libremotefile) and the remote host's file system,
 * which is a local folder: the system property engine.remote.dir, target/remote-host when unset.
 * A remote path is a path inside that folder ("/docs/a.txt" is its docs/a.txt), and listings give
 * their entries' full paths in that form. A transfer copies 64 KB each 50 ms of SystemClock (which
 * Robolectric moves on as the main looper runs) on a transfer thread into "name.###", which takes
 * the name when complete; a new transfer of the same file goes on from that part. Progress reads [status, current bytes, total bytes] with status 0
 * queued, 1 running, 2 finished, 3 cancelled; a transfer it doesn't hold (removed) reads as
 * cancelled. Nothing reaches the host while the plugin isn't connected. Transfers, cancels and
 * removes are written to the Engine log.
 */
@Implements(RemoteFileJni.class)
public class ShadowRemoteFileJni extends ShadowJavaPlugin {
    private static final int CHUNK = 64 * 1024;
    private static final long STEP_MS = 50;

    private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();
    private Handler transferHandler;

    private static File remote(String path) {
        return new File(System.getProperty("engine.remote.dir", "target/remote-host"), path).getAbsoluteFile();
    }

    private static String remotePath(File file) {
        Path root = remote("").toPath();
        return "/" + root.relativize(file.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
    }

    @Implementation
    protected FileEnum nativeEnumRemoteFile(String dest, boolean peek) {
        File dir = remote(dest);
        File[] children = dir.listFiles();
        if (!connected || children == null) {
            return null;
        }
        FileEnum folder = entry(dir);
        Arrays.sort(children);
        for (File child : children) {
            FileEnum entry = entry(child);
            entry.jniSetPath(remotePath(dir));
            folder.jniAddSubFile(entry);
        }
        return folder;
    }

    private static FileEnum entry(File file) {
        FileEnum entry = new FileEnum();
        entry.jniSetName(file.getName());
        entry.jniSetFullName(remotePath(file));
        entry.jniSetIsDir(file.isDirectory());
        entry.jniSetSize(file.isDirectory() ? 0 : file.length());
        entry.jniSetLastModifyTime(file.lastModified() / 1000);
        entry.jniSetExist(true);
        return entry;
    }

    @Implementation
    protected boolean nativeCreateRemoteDirectory(String dest) {
        return connected && remote(dest).mkdir();
    }

    /**
     * dest is a remote path, or a new name in the same folder when it has no "/".
     */
    @Implementation
    protected boolean nativeRenameRemoteFile(String src, String dest) {
        File from = remote(src);
        File to = dest.contains("/") ? remote(dest) : new File(from.getParentFile(), dest);
        return connected && from.exists() && !to.exists() && from.renameTo(to);
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    @Implementation
    protected boolean nativeDeleteRemoteFile(String dest) {
        File file = remote(dest);
        if (!connected || !file.exists()) {
            return false;
        }
        try (Stream<Path> walk = Files.walk(file.toPath())) {
            walk.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            return false;
        }
        return !file.exists();
    }

    @Implementation
    protected boolean nativeIsP2P() {
        return false;
    }

    /**
     * Copies the remote file or folder remoteFile into the local folder localDir.
     */
    @Implementation
    protected int nativeDownLoadFile(String remoteFile, String localDir, boolean isFile) {
        Engine.log("DownLoadFile", remoteFile, localDir);
        File from = remote(remoteFile);
        return start(remoteFile, from, new File(localDir, from.getName()));
    }

    /**
     * Copies the local file or folder localFile into the remote folder remoteDir.
     */
    @Implementation
    protected int nativeUploadFile(String localFile, String remoteDir, boolean isFile) {
        Engine.log("UploadFile", localFile, remoteDir);
        File from = new File(localFile);
        return start(localFile, from, new File(remote(remoteDir), from.getName()));
    }

    private synchronized int start(String src, File from, File to) {
        if (!connected || !from.exists()) {
            return 1;
        }
        if (transferHandler == null) {
            HandlerThread thread = new HandlerThread("engine-transfer");
            thread.start();
            transferHandler = new Handler(thread.getLooper());
        }
        Transfer transfer = new Transfer(from, to);
        transfers.put(src, transfer);
        transferHandler.postDelayed(transfer, STEP_MS);
        return 0;
    }

    @Implementation
    protected int nativeQueryProgress(String src, long[] params) {
        Transfer transfer = transfers.get(src);
        params[0] = transfer == null ? 3 : transfer.status;
        params[1] = transfer == null ? 0 : transfer.current;
        params[2] = transfer == null ? 0 : transfer.total;
        return 0;
    }

    @Implementation
    protected int nativeCancel(String src) {
        Engine.log("Cancel", src);
        Transfer transfer = transfers.get(src);
        if (transfer != null) {
            transfer.cancel();
        }
        return 0;
    }

    @Implementation
    protected int nativeRemove(String src) {
        Engine.log("Remove", src);
        transfers.remove(src);
        return 0;
    }

    /**
     * One transfer: its files are copied one after another, a chunk a step.
     */
    private final class Transfer implements Runnable {
        private final ArrayDeque<File[]> files = new ArrayDeque<>();
        private final byte[] buffer = new byte[CHUNK];
        private File[] file;
        private FileInputStream in;
        private FileOutputStream out;
        volatile int status;
        volatile long current;
        final long total;

        Transfer(File from, File to) {
            long size = 0;
            try (Stream<Path> walk = Files.walk(from.toPath())) {
                for (Path path : (Iterable<Path>) walk::iterator) {
                    File target = new File(to, from.toPath().relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        target.mkdirs();
                    } else {
                        files.add(new File[]{path.toFile(), target});
                        size += path.toFile().length();
                    }
                }
            } catch (IOException e) {
                status = 3;
            }
            total = size;
        }

        synchronized void cancel() {
            if (status != 2) {
                status = 3;
            }
        }

        @Override
        public synchronized void run() {
            if (status == 3) {
                close();
                return;
            }
            status = 1;
            try {
                if (in == null) {
                    file = files.poll();
                    if (file == null) {
                        status = 2;
                        return;
                    }
                    File part = new File(file[1].getPath() + ".###");
                    in = new FileInputStream(file[0]);
                    current += in.skip(part.length());
                    out = new FileOutputStream(part, true);
                }
                int read = in.read(buffer);
                if (read > 0) {
                    out.write(buffer, 0, read);
                    current += read;
                }
                if (read < CHUNK) {
                    close();
                    Files.move(new File(file[1].getPath() + ".###").toPath(), file[1].toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                    if (files.isEmpty()) {
                        status = 2;
                        return;
                    }
                }
                transferHandler.postDelayed(this, STEP_MS);
            } catch (IOException e) {
                close();
                status = 3;
            }
        }

        private void close() {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            in = null;
            out = null;
        }
    }
}
