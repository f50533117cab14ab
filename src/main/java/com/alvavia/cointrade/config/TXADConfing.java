package com.alvavia.cointrade.config;

/**
 * 腾讯广告相关ID配置
 */

public class TXADConfing {
    /**
     * APPID
     */
    public static String Tencent_AD_APPID ="YOUR_TENCENT_AD_APPID";
    /**
     * 原生广告代码位
     */
    public static String Tencent_AD_NATIVE_POSID ="YOUR_TENCENT_AD_NATIVE_POSID";
    /**
     * 启动开屏广告代码位
     */
    public static String Tencent_AD_OpenScreen_POSID ="YOUR_TENCENT_AD_OPENSCREEN_POSID";
    /**
     * 语音室原生广告代码位
     */
    public static String Tencent_AD_AUDIOPAGE_CODE ="YOUR_TENCENT_AD_AUDIOPAGE_CODE";
    /**
     * 广告间隔的条数
     */
    public static int  Tencent_AD_SpaceNum =5;
}
