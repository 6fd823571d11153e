/*
 * Holds the framework's app-wide settings: the activity classes for inner and normal H5 pages, the
 * home activity and its URL, font size, the debug bar switch, server address, shell icons and the
 * WeChat app id. An instance is passed to G.init, and G's static getters read from that same
 * object, so later changes to it show up in later G calls. The constructor fixes the app name and
 * the two H5 activity classes, and defaults the font size to 16 and the debug bar to off. The
 * server and icon setters return this so they can be chained.
 */
package com.torlavik.apk_framework.data;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.base.BaseNormalH5Activity;
import com.torlavik.apk_framework.lib.ValidateType;

public class Config {
    protected Class<? extends BaseInnerH5Activity> innerH5Activity;    //设置内嵌的的H5类型的Activity
    protected Class<? extends BaseNormalH5Activity> normalH5Activity;    //设置普通模式的H5类型的Activity
    protected Class<? extends BaseInnerH5Activity> homeActivityClass;    //首页的activity
    /**
     * Stays null unless the two-argument setHomeActivityClass receives a URL that
     * ValidateType.NULL does not flag.
     */
    private String homeUrl = null;  //首页的activity的页面地址    当设置了内嵌的HomeActivity按照此URL加载
    private String debugHomeUrl = null;    //调试地址

    private String appName;    //应用程序名字
    private float normalFontSize;    //标准的字体大小
    private boolean showDebugBar;    //是否显示调试按钮

    private String baseApiUrl;
    private String serverIP;
    private int serverPort;

    //外壳配置信息
    private int smallIcon;
    private int bigIcon;

    //微信 appid
    private String wxAppId;

    public Config(String appName, Class<? extends BaseInnerH5Activity> innerH5Activity, Class<? extends BaseNormalH5Activity> normalH5Activity) {
        this.appName = appName;
        this.innerH5Activity = innerH5Activity;
        this.normalH5Activity = normalH5Activity;
        this.normalFontSize = 16;
        showDebugBar = false;
    }

    public float getNormalFontSize() {
        return normalFontSize;
    }

    public Class<? extends BaseInnerH5Activity> getHomeActivityClass() {
        return homeActivityClass;
    }

    /**
     * A URL flagged by ValidateType.NULL clears homeUrl instead of being stored, so an old home
     * URL never stays paired with a new home class.
     */
    public void setHomeActivityClass(Class<? extends BaseInnerH5Activity> homeActivityClass, String url) {
        this.homeActivityClass = homeActivityClass;
        if(!ValidateType.NULL.check(url))
            this.homeUrl = url;
        else
            this.homeUrl = null;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public String getDebugHomeUrl() {
        return debugHomeUrl;
    }

    /**
     * Always clears homeUrl, so the home activity has no configured URL.
     */
    public void setHomeActivityClass(Class<? extends BaseInnerH5Activity> homeActivityClass) {
        this.homeActivityClass = homeActivityClass;
        homeUrl = null;
    }

    public void setNormalFontSize(float normalFontSize) {
        this.normalFontSize = normalFontSize;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * The same name serves as the getter here and as the setter in the two overloads below.
     */
    public boolean showDebugBar() {
        return showDebugBar;
    }

    public void showDebugBar(boolean showDebugBar) {
        this.showDebugBar = showDebugBar;
    }

    /**
     * The only way to set debugHomeUrl; the one-argument form leaves it unchanged.
     */
    public void showDebugBar(boolean showDebugBar, String debugHomeUrl) {
        this.showDebugBar = showDebugBar;
        this.debugHomeUrl = debugHomeUrl;
    }

    /**
     * Every setter from here to setBigIcon returns this, so calls can be chained after the
     * constructor.
     */
    public Config setBaseApiUrl(String baseApiUrl) {
        this.baseApiUrl = baseApiUrl;
        return this;
    }

    public Config setServerIP(String serverIP) {
        this.serverIP = serverIP;
        return this;
    }

    public Config setServerPort(int serverPort) {
        this.serverPort = serverPort;
        return this;
    }

    public Config setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public Config setBigIcon(int bigIcon) {
        this.bigIcon = bigIcon;
        return this;
    }

    public String getBaseApiUrl() {
        return baseApiUrl;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getBigIcon() {
        return bigIcon;
    }

    public Class<? extends BaseInnerH5Activity> getInnerH5Activity() {
        return innerH5Activity;
    }

    public Class<? extends BaseNormalH5Activity> getNormalH5Activity() {
        return normalH5Activity;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }
}
