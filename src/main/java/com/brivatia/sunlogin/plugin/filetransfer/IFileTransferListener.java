/*
 * Listener contract whose onNewFileArrived FileTransferJni calls on the main thread with the new
 * file's ID.
 */
package com.brivatia.sunlogin.plugin.filetransfer;

import com.brivatia.sunlogin.plugin.JavaPlugin;

public interface IFileTransferListener extends JavaPlugin.IPluginListener {

	/**
	 * 新文件到达回调方法，运行在主线程中
	 * 
	 * @param fileID
	 *            收到文件的 ID
	 */

	public void onNewFileArrived(int fileID);

}
