/*
 * Reads the code and msg fields of server JSON replies and reacts to login failures; a separate
 * helper dumps text to a file. getRequestCode signs the user out locally on codes 401, 406 or 408
 * and shows a login prompt. getRequestMessageHint picks the text to show the user. Both call
 * methods on AppApplication.consumer, so it must be non-null.
 */
package com.alvavia.cointrade.util;

import android.content.Context;
import android.os.Environment;

import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.db.ConsumerDao;
import com.alvavia.cointrade.db.JsonMessageDao;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 处理工具类
 */
public class JsonUtil {
    // 根据请求code 判断是否停下一步操作
    //如果登陆失效，则重新登陆
    public static int getRequestCode(Context context, String response) {
        // Returns 0 when the reply is not JSON or lacks an integer code.
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            code = jsonObject.getInt("code");
            if (code == 401||code==406) {
                // Clears the token, swaps in an empty Consumer and wipes both stored tables before
                // prompting for login.
                AppApplication.consumer.setToken("");
                AppApplication.consumer = new Consumer();
                //清空用户信息表
                new  ConsumerDao(context).cleanAllMessage();
                //清空用户讯息表
                new JsonMessageDao(context).cleanAllMessage();

                BasicUtil.showNeedLoginDialog(context, "是否立即前往登录？", 200);
            }else if(code==408){
                //登陆状态异常
                AppApplication.consumer.setToken("");
                AppApplication.consumer = new Consumer();
                //清空用户信息表
                new  ConsumerDao(context).cleanAllMessage();
                //清空用户讯息表
                new JsonMessageDao(context).cleanAllMessage();

                // 408 does the same clean-up, with a message about an abnormal login state.
                BasicUtil.showNeedLoginDialog(context, "登陆状态异常.是否立即前往登录？", 200);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return code;
    }


    public static void logWriteToFile(String content) {
        OwerToastShow.show("写入文件");
        // Writes to log.txt at the root of external storage, replacing any earlier file. The
        // content is encoded with the platform default charset.
        File cacheFile = new File(Environment.getExternalStorageDirectory().getPath() + "/log.txt");
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(cacheFile);
            try {
                //设置结果于文件
                fos.write(content.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            OwerToastShow.show("写入出错");
            e.printStackTrace();
        }
    }

    /**
     * 从json中获取信息提示
     * @param json
     * @return
     */
    public static String getRequestMessageHint(String json){
        // A 401 keeps this default text. Other codes show the server's msg, and a missing msg also
        // falls back to the default.
        String requestMsgHint="请求失败,请重试！";
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code=jsonObject.getInt("code");
            if(code==401){
                AppApplication.consumer.setToken("");
            }else{
                requestMsgHint=jsonObject.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestMsgHint;
    }
}
