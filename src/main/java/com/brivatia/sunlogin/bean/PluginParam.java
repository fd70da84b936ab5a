/*
 * Carries the connection parameters handed to a plugin's connect call; DesktopPluginManager passes
 * it unchanged to RemoteDesktopJni.ConnectPlugin. Address, session, app id, app key and the KCP
 * flag have setters. Remote IP, P2P service, P2P sid and the sound flag have only getters in this
 * class, so here they keep their Java defaults, null or false.
 */
package com.brivatia.sunlogin.bean;

/**
 * What a plugin needs to connect: the peer's address and session, with optional app credentials
 * and P2P details.
 */
public class PluginParam {
    private String appId;
    private String appKey;
    private String address;
    private String session;
    private String remoteIp;
    private String p2pService;
    private String p2pSid;
    /**
     * Defaults to false until setAllowKcp is called.
     */
    private boolean allowKcp;
    private boolean soundPlugin;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public String getP2pService() {
        return p2pService;
    }

    public String getP2pSid() {
        return p2pSid;
    }

    public boolean isAllowKcp() {
        return allowKcp;
    }

    public void setAllowKcp(boolean allowKcp) {
        this.allowKcp = allowKcp;
    }

    public boolean isSoundPlugin() {
        return soundPlugin;
    }
}
