/*
 * Connects Java callers to a native remote-file library and keeps the state of file transfers.
 * Listing, creating, deleting and renaming remote entries each run on a new worker thread. Each
 * posts its result to mMainHandler, which passes it to the matching listener list. Transfers are
 * Download objects kept in four lists: in-progress and finished, for downloads and for uploads.
 * Queuing methods add a waiting task and call startDrive, which posts a delayed tick to a
 * HandlerThread. There EventDriver polls native progress, moves finished tasks, starts waiting
 * ones up to two per direction and schedules the next tick while any task holds a slot.
 */
package com.brivatia.sunlogin.plugin.remotefile;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brivatia.sunlogin.plugin.JavaPlugin;
import com.brivatia.sunlogin.utils.FileOperationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plugs into JavaPlugin: onCreateCxxObject supplies the native object handle, onConnected prepares
 * the driver thread and CancelPlugin shuts that thread down.
 */
public class RemoteFileJni extends JavaPlugin{

	public static final String TAG = "RemoteFileJni";
	
	/**
	 * Ids 100 to 103 and 107 are handled by mMainHandler, and 104 and 108 to 110 by DriverHandler;
	 * mMainHandler ignores 106, and neither switch has a case for 105.
	 */
	private static final int MSG_ID_ENUM_REMOTE_FILE = 100;
	
	private static final int MSG_ID_CREATE_REMOTE_DIR = 101;
	
	private static final int MSG_ID_DELETE_REMOTE_FILE = 102;
	
	private static final int MSG_ID_RENAME_REMOTE_FILE = 103;
	
	private static final int MSG_ID_PROGRESS_DRIVER = 104;

	private static final int MSG_ID_INITDATA_RROM_DB = 105;
	
	private static final int MSG_ID_INITDATA_RROM_DB_FINISH = 106;
	
	private static final int MSG_ID_PROGRESS_CHANGED = 107;
	
	private static final int MSG_ID_DELETE_TRANSFER = 108;
	
	private static final int MSG_ID_DELETE_ALL_TRANSFER = 109;
	
	private static final int MSG_ID_UPDATEDOWNLOAD_TODB = 110;
	
	/**
	 * 成功
	 */
	public static final int RESULT_OK = 0;
	
	/**
	 * 本地文件已经存在
	 */
	public static final int RESULT_LOCALFILE_EXIST = 2;
	
	/**
	 * 本地文件不存在
	 */
	public static final int RESULT_LOCALFILE_NOEXIST = 1;
	
	/**
	 * 传输任务已经完成
	 */
	public static final int RESULT_TRANSFER_FINISH = 3;
	
	/**
	 * 传输任务正在进行
	 */
	public static final int RESULT_TRANSFER_ING = 4;
	
	
	/**
	 * Read only when a finished download is copied to the public download folder; it stays null
	 * when the no-argument constructor is used.
	 */
	private Context context;
	
	/**
	 * Each listener list is created on the first add, so it may still be null; every notify loop
	 * treats null as empty.
	 */
	private ArrayList<OnEnumRemoteFileListener> mEnumRemoteFileListeners;
	private ArrayList<OnCreateRemoteDirectoryListener> mCreateRemoteDirectoryListeners;
	private ArrayList<OnDeleteRemoteFileListener> mDeleteRemoteFileListeners;
	private ArrayList<OnRenameRemoteFileListener> mOnRenameRemoteFileListeners;
	private ArrayList<TransferFileDataChangedListener> mDataChangedListeners;
	private ArrayList<TransferFileProgressChangedListener> mProgressChangedListeners;
	
	/**
	 * Each field holds only the most recent worker of its kind; a new request replaces the
	 * reference without waiting for the earlier thread.
	 */
	private enumRemoteFileThread enumRemoteFileThread;
	private createRemoteDirectoryThread createRemoteDirectoryThread;
	private DeleteRemoteFileThread deleteRemoteFileThread;
	private renameRemoteFileThread renameRemoteFileThread;

	public RemoteFileJni(){
	}
	
	public RemoteFileJni(Context context){
		this.context = context;
	}

	static {
		// Runs when the class is initialised, so the library is loaded before any native method
		// can be called.
		System.loadLibrary("remotefile");
	}
	
	/**
	 * 创建JNI本地对象
	 */
	private native long nativeCreateCxxObject();


	private native boolean nativeDeleteRemoteFile(String dest);


	private native boolean nativeRenameRemoteFile(String src, String dest);


	private native boolean nativeCreateRemoteDirectory(String dest);
	
	private native boolean nativeIsP2P();
	
	private native FileEnum nativeEnumRemoteFile(String dest, boolean bPeek);
	
	private native int nativeDownLoadFile(String remoteFile, String localFile, boolean bPeek);
	
	private native int nativeUploadFile(String localFile, String remoteFile, boolean bPeek);

	
	/**
	 * Fills params with status, current bytes and total bytes in that order, as EventDriver reads
	 * them; a nonzero return ends the current tick.
	 */
	private native int nativeQueryProgress(String srcFile, long params[]);
	
	private native int nativeRemove(String srcFile);
	
	private native int nativeCancel(String srcFile);
	
	private native int nativePause(String srcFile);
	
	private native int nativeResume(String srcFile);

	
	private native int nativeIsExistTransfer(String remoteFileOrDir);

	private native int nativeGetFileTransferState(long params[]);
	
	private native List<Download> queryData(List<Download> collection, int which);
	
	/**
	 * Compares element by element over data1's length, so data2 must be at least as long. With
	 * EventDriver's three-slot arrays, {s, 100, 500} against {s, 120, 500} gives false.
	 */
	private static boolean compare(long[] data1, long[] data2) {
		for (int i = 0, length = data1.length; i < length; i++) {
			if (data1[i] != data2[i]) return false;
		}
		return true;
	}
	
	
	@Override
	public void onConnected() {
		super.onConnected();
		// Repeated connections reuse the existing driver thread instead of starting another.
		if (null == mDriverHandler) {
			createDriverHandler();
		}
		
	}

	@Override
	public long onCreateCxxObject() {
		return nativeCreateCxxObject();
	}

	/**
	 * Returns at once; the listing arrives later on mMainHandler's thread through
	 * onEnumRemoteFile(boolean, List).
	 */
	public void onEnumRemoteFile( String dest, boolean bPeek){
		
		enumRemoteFileThread = new enumRemoteFileThread( dest,  bPeek);
		enumRemoteFileThread.start();
	}
	
	public class enumRemoteFileThread extends Thread{
		
		private String path = null;
		
		private boolean bPeek;
		
		public enumRemoteFileThread( String dest, boolean bPeek){
			super();
			path = dest;
			this.bPeek = bPeek;
		}

		@Override
		public void run() {
			FileEnum dir = enumRemoteFile(path, bPeek);
			// arg1 is 1 only when the native call returned a FileEnum; on null the message carries
			// an empty list instead of null.
			Message msg = Message.obtain(mMainHandler, MSG_ID_ENUM_REMOTE_FILE, (dir != null ? 1 : 0), 0, null);
			msg.obj = dir != null ? dir.getM_listDir() : Collections.emptyList();
			msg.sendToTarget();
		}
		
	}
	
	/**
	 * The size is read once before the loop, so a listener added during this pass is not called
	 * until the next result.
	 */
	public void onEnumRemoteFile(boolean success, List<FileEnum> list ){
		int size = mEnumRemoteFileListeners != null ? mEnumRemoteFileListeners.size() : 0;
		for(int i=0;i<size;i++){
			mEnumRemoteFileListeners.get(i).onEnumRemoteFile(success, list);
		}
	}
	
	public void onCreateRemoteDirectory(String dest){
		
		createRemoteDirectoryThread = new createRemoteDirectoryThread(dest);
		
		createRemoteDirectoryThread.start();
		
	}
	
	public class createRemoteDirectoryThread extends Thread{
		
		private String path = null;
		
		public createRemoteDirectoryThread(String dest){
			super();
			path = dest;
			
		}

		@Override
		public void run() {
			// The boolean travels as 1 or 0 in arg1 because Message has no boolean field.
			int ret = createRemoteDirectory(path) ? 1 : 0;
			Message msg = Message.obtain(mMainHandler, MSG_ID_CREATE_REMOTE_DIR, ret, 0);
			msg.sendToTarget();
		}
		
	}
	
	public void onCreateRemoteDirectory(boolean success){
		int size = mCreateRemoteDirectoryListeners != null ? mCreateRemoteDirectoryListeners.size() : 0;
		for(int i=0;i<size;i++){
			mCreateRemoteDirectoryListeners.get(i).onCreateRemoteDirectory(success);
		}
	}

	/**
	 * Always returns 0 right away; the real outcome reaches the delete listeners later.
	 */
	public int onDeleteRemoteFile(List<FileEnum> deleteList){
		
		deleteRemoteFileThread = new DeleteRemoteFileThread(deleteList);
		
		deleteRemoteFileThread.start();
		
		return 0;
	}

	public void onDeleteRemoteFile( String dest ){
		
		deleteRemoteFileThread = new DeleteRemoteFileThread(dest);
		
		deleteRemoteFileThread.start();
		
	}
	
	public class DeleteRemoteFileThread extends Thread{
		
		private String path = null;
		private List<FileEnum> deleteList;
		
		public DeleteRemoteFileThread(String dest){
			super();
			path = dest;
			
		}
		
		public DeleteRemoteFileThread(List<FileEnum> deleteList){
			super();
			this.deleteList = deleteList;
		}
		
		@Override
		public void run() {
			// A single-path delete leaves both counts at zero. In list mode ret is true if any
			// delete succeeded: results true, false, true give successCount 2, totalCount 3 and
			// ret true.
			int totalCount = 0;
			int successCount = 0;
			boolean ret = false;
			
			if(this.path != null){
				ret = deleteRemoteFile(this.path);
			}else{
				totalCount = this.deleteList.size();
				successCount = 0;
				for(int i=0; i<this.deleteList.size();i++){
					FileEnum fileEnum = this.deleteList.get(i);
					boolean rm = deleteRemoteFile(fileEnum.getFullPath());
					if(rm){
						successCount++;
					}
					ret |= rm;
				}
			}
			
			
			// The boolean is boxed into obj, and mMainHandler casts it back to Boolean; arg1 and
			// arg2 carry the two counts.
			Message msg = Message.obtain(mMainHandler, MSG_ID_DELETE_REMOTE_FILE, successCount, totalCount, ret);
			msg.sendToTarget();
		}
	
	}
	
	public void onDeleteRemoteFile(boolean success, int successCount, int totalCount){
		int size = mDeleteRemoteFileListeners != null ? mDeleteRemoteFileListeners.size() : 0;
		for(int i=0;i<size;i++){
			mDeleteRemoteFileListeners.get(i).onDeleteRemoteFile(success, successCount, totalCount);
		}
	}
	
	public void onRenameRemoteFile(String src, String dest){
		renameRemoteFileThread = new renameRemoteFileThread(src, dest);
		
		renameRemoteFileThread.start();
		
	}
	
	
	public class renameRemoteFileThread extends Thread{
		private String oldPath = null;
		private String newPath = null;
		
		public renameRemoteFileThread(String oldPath, String newPath){
			this.oldPath = oldPath;
			this.newPath = newPath;
		}

		@Override
		public void run() {
			int ret = renameRemoteFile(this.oldPath, this.newPath) ? 1 : 0;
			Message msg = Message.obtain(mMainHandler, MSG_ID_RENAME_REMOTE_FILE, ret, 0);
			msg.sendToTarget();
		}
		
	}
	
	public void onRenameRemoteFile(boolean success){
		int size = mOnRenameRemoteFileListeners != null ? mOnRenameRemoteFileListeners.size() : 0;
		for(int i=0;i<size;i++){
			mOnRenameRemoteFileListeners.get(i).onRenameRemoteFile(success);
		}
	}
	
	/**
	 * One tick of the transfer scheduler, run only on the driver thread. cxxOpList holds the tasks
	 * handed to native code and is touched only here, so it is kept unlocked and lasts across
	 * ticks. mSwap receives native progress and mOldSwap the task's previous values.
	 */
	public class EventDriver implements Runnable{
		/**
		 * Caps on native transfers per direction, counted over cxxOpList tasks whose status is
		 * wait or ing.
		 */
		private static final int DOWNLOAD_MAX_COUNT = 2;
		private static final int UPLOAD_MAX_COUNT = 2;
		private ArrayList<Download> cxxOpList = new ArrayList<Download>(10);
		private long mSwap[] = new long[3];
		private long mOldSwap[] = new long[3];
		public ArrayList<Download> mTempList = new ArrayList<Download>(20);
		@Override
		public void run() {
			boolean flag = false;
			// Walks backwards because some branches remove the current task from cxxOpList, which
			// would shift the indices still to be visited.
			for (int i = cxxOpList.size() - 1; i >= 0; i --) {
				Download download = cxxOpList.get(i);
				mOldSwap[0] = download.getStatus();
				mOldSwap[1] = download.getCurByte();
				mOldSwap[2] = download.getTotalByte();
				// A failed query returns before the scheduling code, so this tick neither starts
				// new tasks, schedules the next tick nor sends a progress notice.
				if (0 != nativeQueryProgress(download.getSrcFile(), mSwap)) {
					return;
				}
				int oldStatus = (int) mOldSwap[0];
				int newStatus = (int) mSwap[0];
				boolean isDBfresh = false;
				// The task leaves cxxOpList and its in-progress list only in the second loop, once
				// its Java status reads finish.
				if (Download.STATUS_FINISH == newStatus) {//已经完成
					nativeRemove(download.getSrcFile());
					if (Download.TYPE_DOWNLOAD == download.getType()) {
						//拷贝到下载目录
						FileOperationUtils.copyPrivateFileToDownload(context, download.getSavaPath(), download.getName());
					}
					isDBfresh = true;
				}else if (Download.STATUS_ABORT == newStatus) {//已经取消
					mSwap[0] = Download.STATUS_PAUSE;
					nativeRemove(download.getSrcFile());
					cxxOpList.remove(download);
					isDBfresh = true;
				}else if (Download.STATUS_PAUSE == oldStatus && (Download.STATUS_WAIT == newStatus || Download.STATUS_ING == newStatus)) {//接收到暂停任务
					nativeCancel(download.getSrcFile());
					nativeRemove(download.getSrcFile());
					cxxOpList.remove(download);
				}else if (Download.STATUS_WAIT == oldStatus && Download.STATUS_PAUSE == newStatus) {//暂停中
					
				}else if (Download.STATUS_WAIT == oldStatus && Download.STATUS_ING == newStatus) {//恢复中,正在重新开启文件
					// A waiting task that native has started is marked ing on the Java side.
					isDBfresh = true;
				}else if (Download.STATUS_ABORT == oldStatus) {
					nativeCancel(download.getSrcFile());
					nativeRemove(download.getSrcFile());
				}
				// When the status or byte counts changed, the new byte counts are copied into the
				// task. Otherwise changed takes clearSpeed()'s result, so a stalled task can still
				// trigger a progress notification.
				boolean changed = !RemoteFileJni.compare(mOldSwap, mSwap);
				if (changed) {
					download.setCurByte(mSwap[1]);
					download.setTotalByte(mSwap[2]);
				}else {
					changed = download.clearSpeed();
				}
				// Only the finish, abort and wait-to-ing cases copy the native status. In every
				// other case the Java status stands, so a pause or abort set by a caller is not
				// overwritten.
				if (isDBfresh) {
					download.setStatus((int) mSwap[0]);
				}
				updateDownloadData(download);
				// Any changed task makes the tick send one progress notice at the end.
				flag |= changed;
			}
			
			// Second pass: finished tasks move from cxxOpList and their in-progress list to the
			// finished list, and the remaining wait or ing tasks are counted per direction.
			int downCount = 0, upCount = 0;
			for (int i = cxxOpList.size() - 1; i >= 0; i --) {
					Download download = cxxOpList.get(i);
					int status = download.getStatus();
					if (Download.STATUS_FINISH == status) {
						cxxOpList.remove(download);
						syncMoveIng2ed(download);
					}else if (Download.STATUS_WAIT == status || Download.STATUS_ING == status) {
						if (Download.TYPE_DOWNLOAD == download.getType()) {
							downCount++;
						}else {
							upCount++;
						}
					}
			}
			
			// Free download slots are filled from a locked snapshot of mDownloadList, in list
			// order, skipping tasks already handed to native. With one download running, downCount
			// is 1 and only the first waiting entry starts.
			if (downCount < DOWNLOAD_MAX_COUNT) {// 下载任务　
				mTempList.clear();
				syncAddAll(mDownloadList, mTempList);
				for (int i = 0; i < mTempList.size() && downCount < DOWNLOAD_MAX_COUNT; i++) {
					Download download = mTempList.get(i);
					if (download.getStatus() == Download.STATUS_WAIT && !cxxOpList.contains(download)) {
						downCount++;
						cxxOpList.add(download);
						nativeDownLoadFile(download.getSrcFile(), download.getSavaPath(), download.isFile());
						updateDownloadData(download);
					}
				}
				mTempList.clear();
			}
			
			// Uploads work the same way; native receives the local source path first and the
			// remote save path second.
			if (upCount < UPLOAD_MAX_COUNT) {// 上传任务　
				mTempList.clear();
				syncAddAll(mUploadList, mTempList);
				for (int i = 0; i < mTempList.size() && upCount < UPLOAD_MAX_COUNT; i++) {
					Download download = mTempList.get(i);
					if (download.getStatus() == Download.STATUS_WAIT && !cxxOpList.contains(download)) {
						upCount++;
						cxxOpList.add(download);
						nativeUploadFile(download.getSrcFile(), download.getSavaPath(), download.isFile());
						updateDownloadData(download);
					}
				}
				mTempList.clear();
			}
			// With no task holding a slot, no tick is scheduled, and polling resumes only when a
			// queue, pause or resume call runs startDrive.
			if (upCount > 0 || downCount > 0) {//仍有进行中的任务时继续轮询
				startDrive();
			}
			if (flag) {
				// The notice goes through mMainHandler so progress listeners run on that thread.
				Message.obtain(mMainHandler, MSG_ID_PROGRESS_CHANGED).sendToTarget();
			}
		
		}
		
	}
	
	/**
	 * In-progress downloads; the sync* helpers lock on this list object itself, and the same holds
	 * for the other three lists.
	 */
	private ArrayList<Download> mDownloadList = new ArrayList<Download>();
	
	private ArrayList<Download> mUploadList = new ArrayList<Download>();//这个是正在进行的任务列表
	
	/**
	 * Finished downloads; tasks arrive here through syncMoveIng2ed when a tick sees them finished.
	 */
	private ArrayList<Download> mDownloadFinishList = new ArrayList<Download>(10);
	
	private ArrayList<Download> mUploadFinishList = new ArrayList<Download>(10);//已经完成的上传任务列表
	
	/**
	 * Created together by createDriverHandler and cleared by CancelPlugin.
	 */
	private HandlerThread mDriverThread;
	
	private Handler mDriverHandler;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so that
	 * thread must have a Looper; enumerate, create, delete and rename results and progress notices
	 * run there.
	 */
	private Handler mMainHandler = new Handler()
	{

		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			
			case MSG_ID_CREATE_REMOTE_DIR:
				
				onCreateRemoteDirectory(msg.arg1 == 1);
				

				break;
			case MSG_ID_DELETE_REMOTE_FILE:
				
				onDeleteRemoteFile((Boolean) msg.obj, msg.arg1, msg.arg2);
				
				break;
				
			case MSG_ID_RENAME_REMOTE_FILE:
				
				onRenameRemoteFile(msg.arg1 == 1);

				break;
			case MSG_ID_ENUM_REMOTE_FILE:
				
				onEnumRemoteFile(msg.arg1 == 1, (List<FileEnum>) msg.obj);

				break;

			// Case order does not matter in a switch, so the cases after default still match their
			// ids.
			default:
				super.dispatchMessage(msg);
				break;
			case MSG_ID_INITDATA_RROM_DB_FINISH:
				break;
			case MSG_ID_PROGRESS_CHANGED:
				// Passes null, so listeners have to re-read the lists through the getters.
				notifyTransferProgressChanged(null);
				break;
			}
		}
		
	};
	
	
	/**
	 * quit drops any pending ticks and delete messages; a later startDrive builds a new driver
	 * thread.
	 */
	@Override
	public boolean CancelPlugin() {
		boolean ret = super.CancelPlugin();
		
		if(mDriverThread != null){
			mDriverThread.quit();
			mDriverThread = null;
		}
		if(mDriverHandler != null){
			mDriverHandler = null;
		}
		
		return ret;
	}

	/**
	 * A null listener throws, a duplicate is rejected with false, and a new one returns true; the
	 * other add methods follow the same rules.
	 */
	public boolean addOnEnumRemoteFileListener(
			OnEnumRemoteFileListener mEnumRemoteFileListener){
		
		if(mEnumRemoteFileListener == null){
			throw new RuntimeException();
		}
		if(mEnumRemoteFileListeners == null){
			mEnumRemoteFileListeners = new ArrayList<OnEnumRemoteFileListener>(5);
		}
		
		if(!mEnumRemoteFileListeners.contains(mEnumRemoteFileListener)){
			return mEnumRemoteFileListeners.add(mEnumRemoteFileListener);
		}
		return false;
	}
	
	public boolean addOnCreateRemoteDirectoryListener(
			OnCreateRemoteDirectoryListener mCreateRemoteDirectoryListener){
		
		if(mCreateRemoteDirectoryListener == null){
			throw new RuntimeException();
		}
		if(mCreateRemoteDirectoryListeners == null){
			mCreateRemoteDirectoryListeners = new ArrayList<OnCreateRemoteDirectoryListener>(5);
		}
		
		if(!mCreateRemoteDirectoryListeners.contains(mCreateRemoteDirectoryListener)){
			return mCreateRemoteDirectoryListeners.add(mCreateRemoteDirectoryListener);
		}
		return false;
	}
	
	public boolean addOnDeleteRemoteFileListener(
			OnDeleteRemoteFileListener mDeleteRemoteFileListener){
		
		if(mDeleteRemoteFileListener == null){
			throw new RuntimeException();
		}
		if(mDeleteRemoteFileListeners == null){
			mDeleteRemoteFileListeners = new ArrayList<OnDeleteRemoteFileListener>(5);
		}
		
		if(!mDeleteRemoteFileListeners.contains(mDeleteRemoteFileListener)){
			return mDeleteRemoteFileListeners.add(mDeleteRemoteFileListener);
		}
		return false;
	}
	
	public boolean addOnRenameRemoteFileListener(
			OnRenameRemoteFileListener mOnRenameRemoteFileListener){
		
		if(mOnRenameRemoteFileListener == null){
			throw new RuntimeException();
		}
		if(mOnRenameRemoteFileListeners == null){
			mOnRenameRemoteFileListeners = new ArrayList<OnRenameRemoteFileListener>(5);
		}
		
		if(!mOnRenameRemoteFileListeners.contains(mOnRenameRemoteFileListener)){
			return mOnRenameRemoteFileListeners.add(mOnRenameRemoteFileListener);
		}
		return false;
	}
	
	public boolean addOnTransferFileDataChangedListener(
			TransferFileDataChangedListener mDataChangedListener){
		
		if(mDataChangedListener == null){
			throw new RuntimeException();
		}
		if(mDataChangedListeners == null){
			mDataChangedListeners = new ArrayList<TransferFileDataChangedListener>(5);
		}
		
		if(!mDataChangedListeners.contains(mDataChangedListener)){
			return mDataChangedListeners.add(mDataChangedListener);
		}
		return false;
	}
	
	/**
	 * A null listener throws; false means it was never registered or no list exists yet.
	 */
	public boolean removeOnTransferFileDataChangedListener(
			TransferFileDataChangedListener mDataChangedListener){
		
		if(mDataChangedListener == null){
			throw new RuntimeException();
		}
		
		if(mDataChangedListeners != null){
			return mDataChangedListeners.remove(mDataChangedListener);
		}
		return false;
	}
	
	public boolean addOnTransferFileProgressChangedListener(
			TransferFileProgressChangedListener mProgressChangedListener){
		
		if(mProgressChangedListener == null){
			throw new RuntimeException();
		}
		if(mProgressChangedListeners == null){
			mProgressChangedListeners = new ArrayList<TransferFileProgressChangedListener>(5);
		}
		
		if(!mProgressChangedListeners.contains(mProgressChangedListener)){
			return mProgressChangedListeners.add(mProgressChangedListener);
		}
		return false;
	}
	
	public boolean removeOnTransferFileProgressChangedListener(
			TransferFileProgressChangedListener mProgressChangedListener){
		
		if(mProgressChangedListener == null){
			throw new RuntimeException();
		}
		
		if(mProgressChangedListeners != null){
			return mProgressChangedListeners.remove(mProgressChangedListener);
		}
		return false;
	}
	
	/**
	 * Removing a listener does not stop a listing in flight; its result reaches the listeners that
	 * remain.
	 */
	public boolean removeOnEnumRemoteFileListener(
			OnEnumRemoteFileListener mEnumRemoteFileListener){
		
		if(mEnumRemoteFileListener == null){
			throw new RuntimeException();
		}
		
		if(mEnumRemoteFileListeners != null){
			mMainHandler.removeCallbacks(enumRemoteFileThread);
			return mEnumRemoteFileListeners.remove(mEnumRemoteFileListener);
		}
		return false;
	}
	
	public boolean removeOnCreateRemoteDirectoryListener(
			OnCreateRemoteDirectoryListener mCreateRemoteDirectoryListener){
		
		if(mCreateRemoteDirectoryListener == null){
			throw new RuntimeException();
		}
		
		if(mCreateRemoteDirectoryListeners != null){
			mMainHandler.removeCallbacks(createRemoteDirectoryThread);
			return mCreateRemoteDirectoryListeners.remove(mCreateRemoteDirectoryListener);
		}
		return false;
	}
	
	public boolean removeOnDeleteRemoteFileListener(
			OnDeleteRemoteFileListener mDeleteRemoteFileListener){
		
		if(mDeleteRemoteFileListener == null){
			throw new RuntimeException();
		}
		
		if(mDeleteRemoteFileListeners != null){
			mMainHandler.removeCallbacks(deleteRemoteFileThread);
			return mDeleteRemoteFileListeners.remove(mDeleteRemoteFileListener);
		}
		return false;
	}
	
	public boolean removeOnOnRenameRemoteFileListener(
			OnRenameRemoteFileListener mOnRenameRemoteFileListener){
		
		if(mOnRenameRemoteFileListener == null){
			throw new RuntimeException();
		}
		
		if(mOnRenameRemoteFileListeners != null){
			mMainHandler.removeCallbacks(renameRemoteFileThread);
			return mOnRenameRemoteFileListeners.remove(mOnRenameRemoteFileListener);
		}
		return false;
	}
	
	/**
	 * Locks on the list passed in, so callers using the same list object are serialised.
	 */
	public void syncAdd(List<Download> list, Download download) {
		synchronized (list) {
			list.add(download);
		}
	}
	
	public boolean syncRemove(List<Download> list, Download download) {
		synchronized (list) {
			return list.remove(download);
		}
	}
	
	/**
	 * Copies list into dList while holding only list's lock; the source comes first.
	 */
	public void syncAddAll(List<Download> list, List<Download> dList) {
		synchronized (list) {
			dList.addAll(list);
		}
	}
	
	/**
	 * Removes every element of dList from list under list's lock.
	 */
	public void syncRemoveAll(List<Download> list, List<Download> dList) {
		synchronized (list) {
			list.removeAll(dList);
		}
	}
	/**
	 * 只是把任务移动到不同的列表之中
	 * @param download
	 */
	public void syncMoveIng2ed(Download download) {
		// TYPE_UPLOAD selects the upload lists; any other type goes to the download lists.
		ArrayList<Download> destList;
		if (Download.TYPE_UPLOAD == download.getType()) {
			syncRemove(mUploadList, download);
			destList = mUploadFinishList;
		}else {
			syncRemove(mDownloadList, download);
			destList = mDownloadFinishList;
		}
		syncAdd(destList, download);
	}
	
	/**
	 * 下载一个
	 */
	public int downloadFile(Download download, boolean bOverWrite) {
		// Type and status are set before the checks, so even a rejected call leaves the object
		// marked as a waiting download. Without bOverWrite the checks run in order: existing local
		// file, finished record, in-progress record. If the target file exists, the method returns
		// 2 without queuing.
		download.setType(Download.TYPE_DOWNLOAD);
		download.setStatus(Download.STATUS_WAIT);
		File file = new File(download.getDestFile());
		if (file.exists() && !bOverWrite) {
			return RESULT_LOCALFILE_EXIST;
		}
		
		if (mDownloadFinishList.contains(download) && !bOverWrite) {
			return RESULT_TRANSFER_FINISH;
		}
		
		if (mDownloadList.contains(download) && !bOverWrite) {
			return RESULT_TRANSFER_ING;
		}
		
		// With bOverWrite an equal earlier record is taken out first, so the in-progress list
		// holds a single entry for it.
		if (mDownloadFinishList.contains(download)) {
			int idx = mDownloadFinishList.indexOf(download);
			mDownloadFinishList.remove(idx);
		}else if (mDownloadList.contains(download)) {
			int idx = mDownloadList.indexOf(download);
			mDownloadList.remove(idx);
		}
		// Data listeners are told on the calling thread, then a tick is scheduled and the task is
		// posted to the driver thread.
		syncAdd(mDownloadList, download);
		notifyTransferDataChanged(null);
		startDrive();
		mainUpdateDownloadData(download);
		return RESULT_OK;
	}
	
	/**
	 * 下载一个
	 */
	public int downloadFile(FileEnum fileEnum, String savePath, boolean bOverWrite) {
		
		Download download = new Download(fileEnum);
		download.setSavePath(savePath);
		
		return downloadFile(download,bOverWrite);
	}
	
	
	public int uploadFile(Download download, boolean bOverWrite, List<FileEnum> list) {
		download.setType(Download.TYPE_UPLOAD);
		download.setStatus(Download.STATUS_WAIT);
		
		// Without bOverWrite the local source must exist, the remote listing must not already hold
		// the name in the target folder, and no equal record may be finished or in progress.
		File file = new File(download.getSrcFile());
		if (!file.exists() && !bOverWrite) {
			return RESULT_LOCALFILE_NOEXIST;
		}
		
		if (isExists(list, download) && !bOverWrite) {
			return RESULT_LOCALFILE_EXIST;
		}
		
		// Both must hold: an equal record is in the finished list, and some finished upload shares
		// its save path.
		if (mUploadFinishList.contains(download) && findUpload(download) && !bOverWrite) {
			return RESULT_TRANSFER_FINISH;
		}
		
		if (mUploadList.contains(download) && !bOverWrite) {
			return RESULT_TRANSFER_ING;
		}
		
		if (mUploadFinishList.contains(download)) {
			int idx = mUploadFinishList.indexOf(download);
			mUploadFinishList.remove(idx);
		}else if (mUploadList.contains(download)) {
			int idx = mUploadList.indexOf(download);
			mUploadList.remove(idx);
		}
		syncAdd(mUploadList, download);
		notifyTransferDataChanged(null);
		
		startDrive();
		mainUpdateDownloadData(download);
		return RESULT_OK;
	}
	
	/**
	 * 判断一下是否存在
	 */
	public boolean isExists(List<FileEnum> list, Download download) {
		// Derives each entry's parent folder from its full path, using backslash when the path has
		// no slash. "/a/b/c.txt" gives "/a/b" and "D:\docs\x.txt" gives "D:\docs"; a path with no
		// separator gives an empty string. list must not be null.
		boolean res = false;
		for (int i = 0; i < list.size(); i++) {
			FileEnum fileEnum = list.get(i);
			String filePath = fileEnum.getFullPath();
			String label = "/";
			if (!filePath.contains("/")) {
				label = "\\";
			}
			String cpDirString = filePath.substring(0, 
					Math.max(filePath.lastIndexOf(label), 0));//获取所在目录的路径
			if (fileEnum.getName().equals(download.getName()) 
					&& cpDirString.equals(download.getSavaPath())) {//判断名字和路径是否相同
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	 * 上传一个
	 */
	public int uploadFile(File file, String remoteDir, boolean bOverWrite, List<FileEnum> list) {
		
		Log.i(TAG, "savePath : " + remoteDir);
		Download download = new Download(file);
		download.setSavePath(remoteDir);
		
		return uploadFile(download,bOverWrite, list);
	}
	
	/**
	 * 上传一个
	 */
	public void uploadFile(File file, String remoteDir) {

		// Queues with no existence or duplicate checks and without setting type or status, so the
		// task keeps whatever the Download(File) constructor gives it.
		Download download = new Download(file);
		download.setSavePath(remoteDir);
		syncAdd(mUploadList, download);
		notifyTransferDataChanged(null);
		startDrive();
		mainUpdateDownloadData(download);
	}
	
	/**
	 * Synchronized, so concurrent callers create at most one driver thread and at most one pending
	 * tick. Three calls within 500 ms give a single tick. A tick already dequeued no longer
	 * counts, which lets EventDriver schedule the next one.
	 */
	private synchronized void startDrive() {
		if (null == mDriverHandler) {
			createDriverHandler();
		}
		if (!mDriverHandler.hasMessages(MSG_ID_PROGRESS_DRIVER)) {
			Message msg = Message.obtain(mDriverHandler);
			msg.what = MSG_ID_PROGRESS_DRIVER;
			mDriverHandler.sendMessageDelayed(msg, 500);
		}
	}
	
	/**
	 * Drops a pending tick but leaves the driver thread running.
	 */
	private void stopDrive() {
		if (null != mDriverHandler) {
			mDriverHandler.removeMessages(MSG_ID_PROGRESS_DRIVER);
		}
	}
	
	
	/**
	 * A single instance, so cxxOpList and its native tasks persist from tick to tick.
	 */
	private EventDriver mEd = new EventDriver();

	/**
	 * Safe to call repeatedly; getLooper waits until the new thread's Looper is ready, and the
	 * returned handler is used directly as a message target.
	 */
	private synchronized Handler createDriverHandler() {
		if (null == mDriverHandler) {
			mDriverThread = new HandlerThread("Driver-Thread");
			mDriverThread.start();
			mDriverHandler = new DriverHandler(mDriverThread.getLooper());
		}
		return mDriverHandler;
	}
	
	/**
	 * Runs on the driver thread, so record deletions and updates are serialised with the ticks and
	 * never interleave with an EventDriver pass.
	 */
	public class DriverHandler extends Handler {
		
		public DriverHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_PROGRESS_DRIVER:
				mEd.run();
				break;
			case MSG_ID_DELETE_TRANSFER:
				// A nonzero arg1 asks for the transferred file to be deleted as well as the
				// record.
				deleteRecordFile((Download)msg.obj, msg.arg1 != 0);
				break;
			case MSG_ID_DELETE_ALL_TRANSFER:
				// The list is the templist built by removeAllDownload, which is not touched again
				// after sending.
				List<Download> downloads = (List<Download>) msg.obj;
				boolean isDeleteFile = msg.arg1 != 0;
				for (int i = 0; i < downloads.size(); i++) {
					deleteRecordFile(downloads.get(i), isDeleteFile);
				}
				break;
			case MSG_ID_UPDATEDOWNLOAD_TODB:
				updateDownloadData((Download)msg.obj);
				break;
			default:
				super.dispatchMessage(msg);
				break;
			}
		}
		
		/**
		 * isDeleteFile asks for the transferred file to be deleted as well. For a download (type 1) the
		 * local file and its ".###" sibling are deleted. Otherwise the same two paths are deleted
		 * on the remote side through a new delete thread.
		 */
		private void deleteRecordFile(Download download, boolean isDeleteFile) {
			if (isDeleteFile && Download.TYPE_DOWNLOAD == download.getType()) {//删除　本地文件
				new File(download.getDestFile()).delete();
				new File(download.getDestFile() + ".###").delete();
			}else if (isDeleteFile) {//删除服务端文件
				// Each call starts its own delete thread, and each result reaches the delete
				// listeners through mMainHandler as a separate callback.
				onDeleteRemoteFile(download.getDestFile());
				onDeleteRemoteFile(download.getDestFile() + ".###");
			}
		}
		
	}
	
	
	/**
	 * Matches any finished upload by save path alone, so two different files uploaded to the same
	 * folder both match.
	 */
	public boolean findUpload(Download upload) {
		for (int i = 0; i < mUploadFinishList.size(); i++) {
			Download uploadFile = mUploadFinishList.get(i);
			if (uploadFile.getSavaPath().equals(upload.getSavaPath())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Appends a snapshot of the list to the caller's list or a new one; the other getters work the
	 * same way.
	 */
	public List<Download> getDownloadList(List<Download> downloads) {
		if (null == downloads) {
			downloads = new ArrayList<Download>(mDownloadList.size() + 10);
		}
		downloads.addAll(mDownloadList);
		return downloads;
	}
	
	/**
	 * isFinished false searches the in-progress download and upload lists, true searches the finished
	 * ones. The match is on the source path, and the first hit wins, with downloads checked before
	 * uploads.
	 */
	private Download findTransferDownload(String fileDir, boolean isFinished) {
		int size = 0;
		if (!isFinished) {
			size = mDownloadList.size() + mUploadList.size();
		}else {
			size = mDownloadFinishList.size() + mUploadFinishList.size();
		}
		ArrayList<Download> list = new ArrayList<Download>(size + 10);
		if (!isFinished) {
			list.addAll(mDownloadList);
			list.addAll(mUploadList);
		}else {
			list.addAll(mDownloadFinishList);
			list.addAll(mUploadFinishList);
		}
		int iSize = list.size();
		for (int i = 0; i < iSize; i++) {
			Download download = list.get(i);
			if (download.getSrcFile().equals(fileDir)) {
				return download;
			}
		}
		return null;
	}
	
	public List<Download> getDownloadFinishList(List<Download> downloads) {
		if (null == downloads) {
			downloads = new ArrayList<Download>(mDownloadFinishList.size() + 10);
		}
		downloads.addAll(mDownloadFinishList);
		return downloads;
	}
	
	public List<Download> getUploadList(List<Download> downloads) {
		if (null == downloads) {
			downloads = new ArrayList<Download>(mUploadList.size() + 10);
		}
		downloads.addAll(mUploadList);
		return downloads;
	}
	
	public List<Download> getUploadFinishList(List<Download> downloads) {
		if (null == downloads) {
			downloads = new ArrayList<Download>(mUploadFinishList.size() + 10);
		}
		downloads.addAll(mUploadFinishList);
		return downloads;
	}
	
	/**
	 * Removes the task from the in-progress list for its type; only when it was there are
	 * listeners told and record deletion posted to the driver thread.
	 */
	public boolean deleteDownload(Download fileTransferInfo,boolean isDeleteLocalFile) {
		boolean res = syncRemove(fileTransferInfo.getType() == Download.TYPE_UPLOAD ? mUploadList : mDownloadList, fileTransferInfo);
		if (res) {
			notifyTransferDataChanged(null);
			
			Message msg = Message.obtain(createDriverHandler(), MSG_ID_DELETE_TRANSFER, fileTransferInfo);
			msg.arg1 = isDeleteLocalFile ? 1 : 0;
			msg.sendToTarget();
		}
		return res;
	}
	
	public boolean deleteDownload(String fileDir,boolean isDeleteLocalFile) {
		boolean res = false;
		Download download = findTransferDownload(fileDir, false);
		if (null != download) {
			res = deleteDownload(download, isDeleteLocalFile);
		}
		return res;
	}
	
	/**
	 * Same as deleteDownload, but for the finished list of the task's type.
	 */
	public boolean removeTransfer(Download fileTransferInfo,boolean isDeleteLocalFile) {
		boolean res = syncRemove(fileTransferInfo.getType() == Download.TYPE_UPLOAD ? mUploadFinishList : mDownloadFinishList, fileTransferInfo);
		if (res) {
			notifyTransferDataChanged(null);
			
			Message msg = Message.obtain(createDriverHandler(), MSG_ID_DELETE_TRANSFER, fileTransferInfo);
			msg.arg1 = isDeleteLocalFile ? 1 : 0;
			msg.sendToTarget();
		}
		return res;
	}
	
	public boolean removeTransfer(String fileDir,boolean isDeleteLocalFile) {
		boolean res = false;
		Download download = findTransferDownload(fileDir, true);
		if (null != download) {
			res = removeTransfer(download, isDeleteLocalFile);
		}
		return res;
	}
	
	/**
	 * A finished task goes through removeTransfer, any other through deleteDownload.
	 */
	public boolean removeDownload(Download fileTransferInfo,boolean isDeleteLocalFile) {
		boolean res = false;
		if (Download.STATUS_FINISH == fileTransferInfo.getStatus()) {
			res = removeTransfer(fileTransferInfo, isDeleteLocalFile);
		}else {
			res = deleteDownload(fileTransferInfo, isDeleteLocalFile);
		}
		return res;
	}
	
	/**
	 * Searches the in-progress lists first, then the finished ones.
	 */
	public boolean removeDownload(String fileDir,boolean isDeleteLocalFile) {
		boolean res = false;
		Download download = findTransferDownload(fileDir, false);
		if (null != download) {
			res = removeDownload(download, isDeleteLocalFile);
		}else {
			download = findTransferDownload(fileDir, true);
			if (null != download) {
				res = removeDownload(download, isDeleteLocalFile);
			}
		}
		return res;
	}
	
	/**
	 * 结束一个传输
	 */
	public boolean cancelTransfer(Download download) {
		// Schedules no tick; a tick that later sees abort as the old status cancels and removes
		// the native transfer.
		download.setStatus(Download.STATUS_ABORT);
		syncRemove(mDownloadList, download);
		syncRemove(mUploadList, download);
		notifyTransferDataChanged(null);
		return true;
	}
	
	/**
	 * 恢复一个传输
	 */
	public boolean resumeTransfer(Download download) {
		// The next tick restarts the task when its direction has a free slot and it is not already
		// in cxxOpList.
		download.setStatus(Download.STATUS_WAIT);
		download.clearSpeed();
		notifyTransferDataChanged(null);
		startDrive();
		return true;
	}
	
	/**
	 * 暂停一个传输
	 */
	public boolean pauseTransfer(Download download) {
		// The next tick sees pause as the old status; if native still waits or runs, it cancels
		// that transfer.
		download.setStatus(Download.STATUS_PAUSE);
		notifyTransferDataChanged(null);
		startDrive();
		return true;
	}
	
	/**
	 * 暂停一个传输
	 */
	public boolean pauseTransfer(String fileDir) {
		boolean res = false;
		Download download = findTransferDownload(fileDir, false);
		if (null != download) {
			res = pauseTransfer(download);
		}
		return res;
	}
	
	/**
	 * 恢复一个传输
	 */
	public boolean resumeTransfer(String fileDir) {
		boolean res = false;
		Download download = findTransferDownload(fileDir, false);
		if (null != download) {
			res = resumeTransfer(download);
		}
		return res;
	}
	
	/**
	 * Called on the caller's thread, unlike progress notices, and always with null here.
	 */
	private void notifyTransferDataChanged(List<Download> downloads) {
		int size = mDataChangedListeners != null ? mDataChangedListeners.size() : 0;
		for (int i = 0; i < size; i++) {
			mDataChangedListeners.get(i).onTransferFileDataChanged(downloads);
		}
	}
	
	private void notifyTransferProgressChanged(List<Download> downloads) {
		int size = mProgressChangedListeners != null ? mProgressChangedListeners.size() : 0;
		for (int i = 0; i < size; i++) {
			mProgressChangedListeners.get(i).onTransferFileProgressChanged(downloads);
		}
	}
	
	/**
	 * 取消一个传输
	 */
	public boolean cancelTransfer(String fileDir) {
		boolean res = false;
		Download download = findTransferDownload(fileDir, false);
		if (null != download) {
			res = cancelTransfer(download);
		}
		return res;
	}
	
	/**
	 * which selects the list: 1 in-progress downloads, 2 finished downloads, 3 in-progress
	 * uploads, 4 finished uploads; any other value throws. For which 1 with [A ing, B finish], A
	 * is marked abort and removed while B stays for the tick to move. Returns false when nothing
	 * is removed.
	 */
	public boolean removeAllDownload(int which, boolean clearAll) {
		ArrayList<Download> list = null ;
		if (1 == which) {
			list = mDownloadList;
		}else if (2 == which) {
			list = mDownloadFinishList;
		}else if (3 == which) {
			list = mUploadList;
		}else if (4 == which) {
			list = mUploadFinishList;
		}else {
			throw new RuntimeException("Param which:" + which + " is valid");
		}
		
		if (list.size() > 0) {
			ArrayList<Download> templist = new ArrayList<Download>(list.size() + 10); 
			syncAddAll(list, templist);
			// Walks backwards because tasks that stay are removed from templist during the loop.
			for (int i = templist.size() - 1; i >= 0; i--) {
				Download download = templist.get(i);
				boolean flag = true;
				int status = download.getStatus();
				if ( (1 == which || 3 == which) && status != Download.STATUS_FINISH ) {//未完成的任务标记为取消
					download.setStatus(Download.STATUS_ABORT);
					flag = false;
				}
				if (flag && (2 == which || 4 == which) && status == Download.STATUS_FINISH) {
					flag = false;
				}
				if (flag) {//不需要清理的任务
					templist.remove(download);
				}
			}
			if (templist.size() <= 0) {//如果列表中没有,就不用清理了
				return false;
			}
			syncRemoveAll(list, templist);
			
			notifyTransferDataChanged(null);
			
			// clearAll becomes arg1, which tells deleteRecordFile whether to delete the
			// transferred files too.
			Message msg = Message.obtain(createDriverHandler(), MSG_ID_DELETE_ALL_TRANSFER, templist);
			msg.arg1 = clearAll ? 1 : 0;
			msg.sendToTarget();
		}else {
			return false;
		}
		return true;
	}
	
	private void updateDownloadData(Download download) {
	}
	
	/**
	 * Makes sure the driver thread exists, then hands the task to updateDownloadData on that
	 * thread.
	 */
	private void mainUpdateDownloadData(Download download) {
		createDriverHandler();
		Message msg = Message.obtain(mDriverHandler, MSG_ID_UPDATEDOWNLOAD_TODB);
		msg.obj = download;
		msg.sendToTarget();
	}
	
	
	

	/**
	 * These wrappers call native code synchronously on the caller's thread; the on* methods above
	 * run them on worker threads.
	 */
	public boolean deleteRemoteFile(String dest) {
		return nativeDeleteRemoteFile(dest);
	}

	public boolean renameRemoteFile(String src, String dest) {
		return nativeRenameRemoteFile(src, dest);
	}

	public boolean createRemoteDirectory(String dest) {
		return nativeCreateRemoteDirectory(dest);
	}
	
	public boolean isP2P() {
		return nativeIsP2P();
	}
	
	public FileEnum enumRemoteFile(String dest, boolean bPeek) {
		return nativeEnumRemoteFile(dest, bPeek);
	}
	
	/**
	 * Called on mMainHandler's thread with the listing, or with an empty list when it failed.
	 */
	public interface OnEnumRemoteFileListener{
		public void onEnumRemoteFile( boolean success, List<FileEnum> list);
	}
	
	public interface OnCreateRemoteDirectoryListener{
		public void onCreateRemoteDirectory(boolean success);
	}
	
	public interface OnDeleteRemoteFileListener{
		public void onDeleteRemoteFile(boolean success, int successCount, int totalCount);
	}
	
	public interface OnRenameRemoteFileListener{
		public void onRenameRemoteFile(boolean success);
	}
	
	/**
	 * Called synchronously on whichever thread changed the transfer lists.
	 */
	public interface TransferFileDataChangedListener {
		public void onTransferFileDataChanged(List<Download> downloads);
	}
	
	public interface TransferFileProgressChangedListener {
		public void onTransferFileProgressChanged(List<Download> downloads);
	}

	
}
