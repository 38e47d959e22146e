/*
 * Holds app-wide settings: a flag for showing ads, keys for sharing, the ad app and placement IDs
 * read by the ad classes, and the server address parts read by NetLibs.
 */
package com.norravo.yunxinet.util;

public class Constants {
    public static final boolean ISSHOWAD = true;
    // 应用Id
    public static final String QQ_APPKEY = "YOUR_QQ_APPKEY";
    // 微信Appid
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    // QQ后台的AppId
    public static final String AD_APP_ID = "YOUR_AD_APP_ID";
    // QQ后台生成的PosID
    public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
    public static final String BANNERID = "YOUR_BANNER_POS_ID";
    public static final String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";

    //网站地址
    public static final String url = "http://www.appsite.example";
    /**
     * The ip and port values are copied into NetLibs fields, but requests there use only url as
     * their prefix.
     */
    public static final String ip="http://192.168.0.101";
    public static final String port=":9996";
    public static final String ImgupdateUrl="http://ocr.appsite.example:13906";
}
