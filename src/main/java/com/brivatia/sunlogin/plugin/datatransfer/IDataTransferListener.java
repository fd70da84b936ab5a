package com.brivatia.sunlogin.plugin.datatransfer;

import com.brivatia.sunlogin.plugin.JavaPlugin;

/**
 * Called on the main thread, so keep the work short.
 */
public interface IDataTransferListener extends JavaPlugin.IPluginListener {

	/**
	 * 收到数据后的回调方法，运行在主线程中，因此不宜占用 CPU 较多
	 * @param data 收到的数据
	 */
	public void onRecvicedData(String data);

}
