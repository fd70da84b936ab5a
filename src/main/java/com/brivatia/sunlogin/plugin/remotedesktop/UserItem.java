/*
 * Mutable record of a user's id, name and type.
 */
package com.brivatia.sunlogin.plugin.remotedesktop;

public class UserItem {
	private int mUserid;
	private String mUsername;
	private int mUsertype;
	
	public void setUserid(int userId){
		this.mUserid = userId;
	}
	
	public void setUsername(String userName){
		this.mUsername = userName;
	}
	
	public void setUsertype(int userType){
		this.mUsertype = userType;
	}
	
	public int getUserid(){
		return mUserid;
	}
	
	public String getUsername(){
		return mUsername;
	}
	
	public int getUsertype(){
		return mUsertype;
	}
	
	/**
	 * These private forwarders are not called by any code in this class, so they are reached only
	 * through JNI or reflection, and each delegates to its public setter.
	 */
	private void jniSetUserid(int userid){
		setUserid(userid);
	}
	
	private void jniSetUsername(String username){
		setUsername(username);
	}
	
	private void jniSetUsertype(int usertype){
		setUsertype(usertype);
	}
}
