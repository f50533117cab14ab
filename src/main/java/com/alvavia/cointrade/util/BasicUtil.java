/*
 * Static helpers used across the app: input checks, network and package queries, request-error
 * toasts, a login prompt, text cleanup, random codes, signing and ad-URL building, and the choice
 * of which ad screen to show. Most of them read the global context in AppApplication, so the
 * application must already be created. Two static values, the last interaction time and the ad
 * page counter, last for the whole process and decide which ad screen or prompt appears next.
 */
package com.alvavia.cointrade.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.details.AD_CSJFullScreenVideoActivity;
import com.alvavia.cointrade.activity.details.AD_CSJJLVideoActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.customview.dialog.Public_Hint_ConfirmCancelDialog;
import com.alvavia.cointrade.httprequest.RequestFailureCode;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//基础的工具类
public class BasicUtil {

    //登录注册使用 正则表达式验证手机号码验证
    public static boolean getVerifyPhoneResult(String phone) {
        boolean verifyResult = false;
        // Whole-string match of 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
        // "13812345678" passes, while "12812345678" and "138 1234 5678" fail. phone must not be
        // null.
        Pattern pattern = Pattern.compile("[1][3-9]\\d{9}");
        Matcher matcher = pattern.matcher(phone);
        if (matcher.matches()) {
            verifyResult = true;
        }
        return verifyResult;
    }

    //获取手机网络状态
    public static boolean getNetworkState() {
        // True only when there is an active network and it reports itself available; no active
        // network gives false.
        boolean networkResult = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) AppApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
            networkResult = connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        return networkResult;
    }

    //获取当前版本号
    public static int getNowVersionCode() {
        // Falls back to 0 if the package lookup throws.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = AppApplication.context.getPackageManager().
                    getPackageInfo(AppApplication.context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    //获取当前版本名
    public static String getNowVersionName() {
        // This default is kept only if the lookup throws.
        String versionName = "1.0.1";
        try {
            PackageInfo packageInfo = AppApplication.context.getPackageManager().
                    getPackageInfo(AppApplication.context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }


    //服务器地址
    public static String WEBSERVER_URL_FRONT = "http://api.server.example/";

    /**
     * Turns &quot; into a double quote and the two-character sequence backslash-n into a real
     * newline. Null or empty input returns null, not an empty string.
     */
    public static String dealwithContentSymbol(String contentObj) {
        if (TextUtils.isEmpty(contentObj)) {
            return null;
        }
        String retentionstr = contentObj;
        retentionstr = retentionstr.replace("&quot;", "\"");
        retentionstr = retentionstr.replace("\\n", "\n");
        retentionstr = retentionstr.replace("\\n\n", "\n");
        return retentionstr;
    }


    //获取xml文件中的渠道名称
    public static String getChannelNameFromXML() {
        return AppApplication.channelName;
    }


    //根据请求失败类型提示错误信息
    public static void showRequestErrorHintMessage(RequestFailureCode failureCode) {
        // failureCode must not be null, because a switch on a null enum throws.
        switch (failureCode) {
            case NETWORK_CONNECT_FAILURE:
                OwerToastShow.show(AppApplication.context.getResources().
                        getString(R.string.requestError_NETWORK_CONNECT_FAILURE));
                break;
            case SERVICE_CONNECT_FAILURE:
                OwerToastShow.show(AppApplication.context.getResources().
                        getString(R.string.requestError_SERVICE_CONNECT_FAILURE));
                break;
            case REQUEST_PARAMES_ERROR:
                OwerToastShow.show(AppApplication.context.getResources().
                        getString(R.string.requestError_REQUEST_PARAMES_ERROR));
                break;
            case RESPONSE_TIMEOUT:
                OwerToastShow.show(AppApplication.context.getResources().
                        getString(R.string.requestError_RESPONSE_TIMEOUT));
                break;
            case OTHER_ERROR:
                OwerToastShow.show(AppApplication.context.getResources().
                        getString(R.string.requestError_OTHER_ERROR));
                break;
        }
    }

    //提示用户去登录（提示“是否现在就去登录，取消”）
    public static void showNeedLoginDialog(final Context context, String hintMessage, final int requestCode) {
        // An empty hint uses the default text. With requestCode > 0 the context must be an
        // Activity: it is cast, the code is also added as a "requestCode" extra, and the result
        // returns to that Activity. Otherwise LoginActivity is started plainly.
        final Public_Hint_ConfirmCancelDialog hintDialog = new Public_Hint_ConfirmCancelDialog(context);
        hintDialog.setTitle("温馨提示");
        if (TextUtils.isEmpty(hintMessage)) {
            hintDialog.setContentMessage("是否立即前往登录？");
        } else {
            hintDialog.setContentMessage(hintMessage);
        }
        hintDialog.setRightBtnTextColor(R.color.green_32c6a1);
        hintDialog.setRightBtnText("前往登录");
        hintDialog.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                if (requestCode > 0) {
                    intent.putExtra("requestCode", requestCode);
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            }
        });
        hintDialog.show();
    }


    /**
     * 全角转半角
     */
    public static String ToDBC(String input) {
        // Null or empty input returns null. U+3000 (12288) becomes an ASCII space, and full-width
        // forms 65281–65374 move down by 65248 to ASCII 33–126. For example, full-width 'Ａ'
        // (65313) becomes 'A' (65). All other characters pass through unchanged.
        if (input == null || input.length() == 0) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    /**
     * Process-wide state for isMainPageShowInteraction: 0 means never shown, and the next field is
     * the minimum gap of 10000 ms between shows.
     */
    private static long showInteractionTime;  //上次展示互动的时间戳
    private static long showInteractionTimeSpace = 10 * 1000;  // 每隔多久展示一次互动

    /**
     * 获取指定位数的随机数字串
     *
     * @param codeLength 随机数的位数
     */
    public static String getRandomCode(int codeLength) {
        // A codeLength of zero or less gives an empty string. The digits are independent, so
        // leading zeros can occur.
        String randomCode = "";
        Random random = new Random();
        for (int i = 0; i < codeLength; i++) {
            randomCode += random.nextInt(10);
        }
        return randomCode.trim();
    }

    /**
     * 获取看广告刷屏需要使用的MD5码
     */
    public static String getAvertBrushMD5Str(String signKey, String actionName) {
        // Null inputs give an empty string. Otherwise it takes the MD5 of signKey, keeps its first
        // 8 characters, appends actionName, hashes with MD5 again and keeps the first 8
        // characters.
        if (signKey == null || actionName == null) {
            return "";
        }
        String tempStr = MD5Util.getMD5FromString(signKey);
        return MD5Util.getMD5FromString(tempStr.substring(0, 8) + actionName).substring(0, 8);
    }

    /**
     * 替换HTML p标签为 ，br标签
     */
    public static String replaceHtmlPTagToBr(String htmlMessage) {
        if (TextUtils.isEmpty(htmlMessage)) {
            return "";
        }
        // Opening p tags are removed and closing ones become <br>. Then up to two trailing <br>
        // are cut, each only while the string is longer than 4. "<p>a</p><p>b</p>" becomes
        // "a<br>b<br>" and then "a<br>b", while "<p></p>" gives "<br>", which is kept.
        String replaceMessage = htmlMessage.replace("<p>", "").replace("<P>", "")
                .replace("</p>", "<br>").replace("</P>", "<br>");
        //去除最后的标签（最多两个）
        if (replaceMessage.length() > 4 && replaceMessage.substring(replaceMessage.length() - 4, replaceMessage.length()).equals("<br>")) {
            replaceMessage = replaceMessage.substring(0, replaceMessage.length() - 4);
        }
        if (replaceMessage.length() > 4 && replaceMessage.substring(replaceMessage.length() - 4, replaceMessage.length()).equals("<br>")) {
            replaceMessage = replaceMessage.substring(0, replaceMessage.length() - 4);
        }
        return replaceMessage;
    }


    /**
     * Returns an empty string when the IMEI is null or any exception is thrown, for example when
     * the phone-state permission is missing.
     */
    public final static String getIMEI(Context c) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

            imei = telephonyManager.getImei();  //获取IMEI号
            if (imei == null) {
                imei = "";
            }
        } catch (Exception e) {
            imei = "";
            e.printStackTrace();
        }
        return imei;
    }


    /**
     * 获取设备id
     * 返回值：String
     */
    public final static String getDeviceId(Context c) {
        // Uses the same fallback as getIMEI: null or any exception gives an empty string.
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }
        } catch (Exception e) {
            deviceId = "";
            e.printStackTrace();
        }
        return deviceId;
    }


    //跳转看广告赚钱任务页轮询页面
    private static int showADJLAudioIndex = 0;  //累计值

    /**
     * A static counter of calls chooses the page. The first call and every odd-numbered call open
     * AD_CSJJLVideoActivity, and even-numbered calls open AD_CSJFullScreenVideoActivity, so calls
     * 1, 2 and 3 go to JL, full-screen and JL. Both pages receive the same taskId extra.
     */
    public static void startShowADJLAudioTaskPage(Context context, String taskId) {
        Intent intent = new Intent();
        int nType = 0;
        if (showADJLAudioIndex != 0) {
            nType = showADJLAudioIndex % 2;  //0激励  1全屏
        }
        showADJLAudioIndex++;
        switch (nType) {
            case 0:
                intent.putExtra("taskId", taskId);
                intent.setClass(context, AD_CSJJLVideoActivity.class);
                context.startActivity(intent);
                break;

            case 1:
                intent.putExtra("taskId", taskId);
                intent.setClass(context, AD_CSJFullScreenVideoActivity.class);
                context.startActivity(intent);
                break;

            default:
                intent.putExtra("taskId", taskId);
                intent.setClass(context, AD_CSJJLVideoActivity.class);
                context.startActivity(intent);
                break;
        }
    }


    //进入主页面时， 是否需要展示互动弹框（激励视频，全屏视频，插屏广告）
    public static boolean isMainPageShowInteraction() {
        // Passes two gates: a random roll that succeeds one time in three (nextInt(3) == 1), then
        // at least 10 s since the last true result. The timestamp moves only when true is
        // returned, so after true at time t, a passing roll at t+5 s still gives false.
        boolean isShow = false;
        Random random = new Random();
        int isShowNumber = random.nextInt(3);
        if (isShowNumber == 1) {
            long nowTime = System.currentTimeMillis();
            if (showInteractionTime == 0 || nowTime - showInteractionTime > showInteractionTimeSpace) {
                showInteractionTime = nowTime;
                isShow = true;
            }
        }
        return isShow;
    }


    //主页面 看音频广告赚钱功能  时间转换
    public static String getMainPageSpaceLookAudioTimeStrForSurplusTime(int workingTime) {
        // Formats seconds as m:ss: 125 gives "2:05", 45 gives "0:45" and 7 gives "0:07". Minutes
        // have no cap, so 3600 gives "60:00".
        if (workingTime == 0) {
            return "0:00";
        }
        int secondCount = workingTime;
        int mint = 0, seconds = 0;
        int fen = secondCount / 60;
        if (fen > 0) {
            mint = fen;
            seconds = secondCount % 60;
            if (seconds < 10) {
                return mint + ":0" + seconds;
            } else {
                return mint + ":" + seconds;
            }
        } else {
            mint = fen;
            seconds = secondCount % 60;
            if (seconds < 10) {
                return "0:0" + seconds;
            } else {
                return "0:" + seconds;
            }
        }
    }


    /**
     * 获取百度RSA加密的网址
     *
     * @param adUrlStr
     */
    public static String getBaiDuUrlRSAUrl(String adUrlStr) {
        // Appends im, imMd5 and aid joined with '&', each value encrypted with RSAUtils' public
        // key: the IMEI, its MD5, and the fixed string Android.
        String imeiStr = BasicUtil.getIMEI(AppApplication.context);
        String imeiStrMD5 = MD5Util.getMD5FromString(imeiStr);
        String plainUrlStr = adUrlStr + "&im=" + imeiStr + "&imMd5=" + imeiStrMD5 + "&aid=" + "Android";
        LogTools.println("test", "加密前imei=" + imeiStr);
        imeiStr = RSAUtils.getRSAStrFromPublicKey(imeiStr);
        imeiStrMD5 = RSAUtils.getRSAStrFromPublicKey(imeiStrMD5);
        String aid = RSAUtils.getRSAStrFromPublicKey("Android");
        return adUrlStr + "&im=" + imeiStr + "&imMd5=" + imeiStrMD5 + "&aid=" + aid;
    }
}
