/*
 * Shows and edits the signed-in user's profile (avatar, nickname, age through a birthday, and
 * sex), starting from the shared AppApplication.consumer. Each edit dialog calls back into a
 * change method. That method records updataKey and updateValue and posts the pair to
 * updateUserInfoUrl. requestSucceedResult then uses the recorded key to update the consumer, the
 * screen and the local database. The avatar flow goes from a source dialog to the camera (after
 * the permission is granted) or the gallery, then to a crop, then to an upload, and the returned
 * URL is stored. The two photo paths are kept across activity recreation through the saved
 * instance state.
 */
package com.alvavia.cointrade.activity.me;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.customview.dialog.SelectAndTakePhotoDialog_NoCancelView;
import com.alvavia.cointrade.customview.dialog.SelectBirthdayDialog;
import com.alvavia.cointrade.customview.dialog.SelectSexDialog;
import com.alvavia.cointrade.customview.dialog.UpdateNickNameDialog;
import com.alvavia.cointrade.db.ConsumerDao;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.LogTools;
import com.alvavia.cointrade.util.OwerToastShow;
import com.alvavia.cointrade.util.PermissionHelper;
import com.alvavia.cointrade.util.SelectHeadPhotoUtil;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description : 个人信息页面
 */
public class PersonalInfoActivity extends BasicActivity implements View.OnClickListener,
        HttpRequestUtil.HttpRequestResultInterface, SelectAndTakePhotoDialog_NoCancelView.OnSelectPhotoFromOnClickListener,
        UpdateNickNameDialog.UpdateNicknameListener, SelectSexDialog.OnSelectSexOnClickListener,
        SelectBirthdayDialog.BirthdaySelectOnCompleteListener, PermissionHelper.OnApplyPermissionListener {

    /**
     * Avatar view, filled from a URI string in init and again after a successful upload.
     */
    private SimpleDraweeView user_headImg;
    /**
     * Shown by each change method before a request and dismissed in both network callbacks.
     */
    private ActionWaitDialog waitDialog;// 等待dialog

    private UpdateNickNameDialog dialog;
    /**
     * Created lazily in goSetHeadImage, and also in onCreateView when state is restored, so
     * onActivityResult can use it after the activity is recreated.
     */
    private SelectHeadPhotoUtil selectPhotoUtil;// 头像选择

    /**
     * Created only when the camera is chosen in choosePhotoFromResult; activity and permission
     * results are forwarded to it.
     */
    private PermissionHelper permissionHelper;// 权限申请类
    private final int PERMISSOIN_MUST_CODE = 20;// 必须权限申请code

    /**
     * Raw camera picture path from getPicForTakePhotoPath; the file must exist before it is
     * cropped.
     */
    private String preparePicPath;// 准备修改的头像路径
    /**
     * File the crop writes to and the upload reads from; set from getHeadPhotoPath as soon as a
     * photo source is picked.
     */
    private String photoPath;// 准备修改的头像路径,图片路径文件

    /**
     * requestSucceedResult tells responses apart with requestUrl.contains on these two paths, so
     * neither may be a substring of the other.
     */
    private String uploadifyUrl = "/Dapi/Uploads/uploadify";
    private String updateUserInfoUrl = "/Dapi/User/setInfo";

    /**
     * onAgreePermission compares the granted count against this array's length, so the camera
     * opens only when every entry is granted.
     */
    private String[] permissions = {Manifest.permission.CAMERA};
    private HttpRequestUtil httpRequestUtil = new HttpRequestUtil(this);// 数据请求类

    /**
     * Request codes passed to the gallery and camera intents and matched again in
     * onActivityResult.
     */
    private final int SELECT_PIC_BY_PICK_PHOTO = 10001; // 用于从系统相册选择图片
    private final int SELECT_PIC_BY_TACK_PHOTO = 10002; // 使用相机照相

    /**
     * Set just before each info request and read in requestSucceedResult. Only the latest edit is
     * tracked, so a second edit sent before the first reply overwrites it.
     */
    private String updataKey;// 要修改的值
    /**
     * For sex this holds the display label, not the numeric code that was sent.
     */
    private String updateValue;// 要上传的值

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personalinfo);

        // The restored paths are the ones written by onSaveInstanceState. The util is rebuilt here
        // because a camera or crop result can arrive before any click has created it.
        waitDialog = new ActionWaitDialog(this, false);
        if (savedInstanceState != null) {
            preparePicPath = savedInstanceState.getString("preparePicPath");
            photoPath = savedInstanceState.getString("photoPath");
            selectPhotoUtil = new SelectHeadPhotoUtil(this);
        }
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreateView.
        outState.putString("preparePicPath", preparePicPath);
        outState.putString("photoPath", photoPath);
    }

    // 初始化
    private void init() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        findViewById(R.id.layout_headPic).setOnClickListener(this);
        findViewById(R.id.layout_userName).setOnClickListener(this);
        findViewById(R.id.layout_age).setOnClickListener(this);
        findViewById(R.id.layout_sex).setOnClickListener(this);

        // 设置信息
        user_headImg = (SimpleDraweeView) findViewById(R.id.user_headImg);
        // A field is only filled when the consumer has a usable value: a non-empty photo, an age
        // above 0, or a sex of 0 or more. Otherwise the layout's default text stays.
        if (!TextUtils.isEmpty(AppApplication.consumer.getUser_photo())) {
            user_headImg.setImageURI(Uri.parse(AppApplication.consumer.getUser_photo()));
        }
        if (!TextUtils.isEmpty(AppApplication.consumer.getNickName())) {
            ((TextView) findViewById(R.id.tv_userName)).setText(AppApplication.consumer.getNickName());
        }
        if (AppApplication.consumer.getAge() > 0) {
            ((TextView) findViewById(R.id.tv_age)).setText(AppApplication.consumer.getAge() + "岁");
        }
        if (AppApplication.consumer.getSex() >= 0) {
            // 1 shows 男, 2 shows 女, and any other non-negative code, for example 0, shows 外星人.
            if (AppApplication.consumer.getSex() == 1) {
                ((TextView) findViewById(R.id.tv_sex)).setText("男");
            } else if (AppApplication.consumer.getSex() == 2) {
                ((TextView) findViewById(R.id.tv_sex)).setText("女");
            } else {
                ((TextView) findViewById(R.id.tv_sex)).setText("外星人");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:// 返回
                finish();
                break;
            case R.id.layout_headPic:// 设置头像
                goSetHeadImage();
                break;
            case R.id.layout_userName:// 设置昵称
                dialog = new UpdateNickNameDialog(this, AppApplication.consumer.getNickName());
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the input method work with this dialog's
                // window, so the soft keyboard can appear for editing.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.setUpdateNicknameListener(this);
                dialog.show();
                break;
            case R.id.layout_age: {// 选择生日
                // The picked date comes back through selectBirthdayComplete, which builds the
                // request.
                SelectBirthdayDialog dialog = new SelectBirthdayDialog(this, 0, 0, 0);
                dialog.setBirthdaySelectOnCompleteListener(this);
                dialog.show();
            }
            break;
            case R.id.layout_sex: {// 选择性别
                // The current sex code is handed to the dialog; the choice comes back as a label
                // in chooseSexFromResult.
                SelectSexDialog dialog = new SelectSexDialog(this, AppApplication.consumer.getSex());
                dialog.setOnSelectSexOnClickListener(this);
                dialog.show();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 设置头像
     */
    private void goSetHeadImage() {
        // Reused across clicks once created, so the same util owns the paths used by the later
        // camera, crop and upload steps.
        if (selectPhotoUtil == null)
            selectPhotoUtil = new SelectHeadPhotoUtil(this);
        SelectAndTakePhotoDialog_NoCancelView dialog = new SelectAndTakePhotoDialog_NoCancelView(this);
        dialog.setOnSelectPhotoFromListener(this);
        dialog.show();
    }

    /**
     * 修改昵称
     *
     * @param nickName
     */
    private void changeNickName(String nickName) {
        waitDialog.setDiaLogMessage("请稍等...");
        waitDialog.show();
        // Key and value are stored before sending so the success callback knows which field to
        // apply locally.
        updataKey = "username";
        updateValue = nickName;

        ArrayMap<String, Object> paramMap = new ArrayMap<>(4);// 以键值对的方式封装请求参数
        paramMap.put("token", AppApplication.consumer.getToken());
        paramMap.put("value", updateValue);// 用户昵称
        paramMap.put("key", updataKey);
        paramMap.put("device", 2);// 1=苹果 2=安卓
        httpRequestUtil.submitHttpRequest_PostRequest(updateUserInfoUrl, paramMap);
    }

    /**
     * 修改性别
     *
     * @param updateValue
     */
    private void changeSex(String updateValue) {
        waitDialog.setDiaLogMessage("请稍等...");
        waitDialog.show();
        updataKey = "sex";
        this.updateValue = updateValue;

        ArrayMap<String, Object> paramMap = new ArrayMap<>(4);// 以键值对的方式封装请求参数
        paramMap.put("token", AppApplication.consumer.getToken());
        // Maps the label to the server code, for example 女 to 2; any label other than 男 or 女 sends
        // 0.
        if (updateValue.equals("男")) {
            paramMap.put("value", 1);
        } else if (updateValue.equals("女")) {
            paramMap.put("value", 2);
        } else {
            paramMap.put("value", 0);
        }

        paramMap.put("key", updataKey);
        paramMap.put("device", 2);// 1=苹果 2=安卓
        httpRequestUtil.submitHttpRequest_PostRequest(updateUserInfoUrl, paramMap);
    }

    /**
     * 修改生日
     *
     * @param birthday
     */
    private void changeBirthday(String birthday) {
        waitDialog.setDiaLogMessage("请稍等...");
        waitDialog.show();
        updataKey = "birthday";
        updateValue = birthday;

        ArrayMap<String, Object> paramMap = new ArrayMap<>(4);// 以键值对的方式封装请求参数
        paramMap.put("token", AppApplication.consumer.getToken());
        paramMap.put("value", birthday);
        paramMap.put("key", updataKey);
        paramMap.put("device", 2);// 1=苹果 2=安卓
        httpRequestUtil.submitHttpRequest_PostRequest(updateUserInfoUrl, paramMap);
    }

    /**
     * 更改昵称
     */
    @Override
    public void updateNickname(String nickname) {
        // An unchanged nickname sends no request and shows no wait dialog.
        if (!AppApplication.consumer.getNickName().equals(nickname)) {
            changeNickName(nickname);
        }
    }

    /**
     * 图片选择结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogTools.println("test", "onActivityResult=" + requestCode + "---resultCode=" + resultCode);

        // Forwarded whenever the helper exists, whatever the request code; the photo branches
        // below still run afterwards.
        if (permissionHelper != null)
            permissionHelper.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
            LogTools.println("test", "拍照返回=" + preparePicPath);
            // The camera branch does not read resultCode; whether the picture file exists decides
            // whether cropping starts.
            if (preparePicPath != null && new File(preparePicPath).exists()) {
                selectPhotoUtil.startPhotoZoom(preparePicPath, 3, 1, 1, 180, 180, true, photoPath);
            }
        }
        // A null intent or URI ends handling with no crop and no upload.
        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null)
                    return;
                String path = uri.getPath();
                // When the URI path is not a real file, the MediaStore DATA column is queried for
                // a path. Cropping in both branches is started from the URI itself.
                if (!new File(path).exists()) {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                int index = cursor.getColumnIndex(proj[0]);
                                if (index >= 0 && cursor.getString(index) != null)
                                    path = cursor.getString(index);
                            }
                        } finally {
                            // Closed in finally, so the cursor is released even if reading a
                            // column throws.
                            cursor.close();
                        }
                    }
                    File file = new File(path);
                    selectPhotoUtil.startPhotoZoom(uri, 3, 1, 1, 180, 180, true, photoPath);
                } else {
                    selectPhotoUtil.startPhotoZoom(uri, 3, 1, 1, 180, 180, true, photoPath);
                }
            }
        }
        // 图片裁剪拍照结果
        if (requestCode == 3 && resultCode == RESULT_OK) {
            updateImgToService();
        }
    }

    /**
     * 提交头像图片的http请求
     */
    private void updateImgToService() {

        ArrayMap<String, Object> hs = new ArrayMap<>();
        // Device is sent as the string "2" here, while the info updates send the integer 2.
        hs.put("device", "2");// 设备来源 1=苹果 2=安卓
        hs.put("token", AppApplication.consumer.getToken());

        // Uploads the file at photoPath under the form field name "file".
        httpRequestUtil.submitHttpRequest_uploadPicture(uploadifyUrl, hs, photoPath, "file", 120, 800);
    }

    /**
     * 网络请求返回结果
     */
    @Override
    public void requestSucceedResult(String requestName, String requestUrl, String result) {
        if (waitDialog != null)
            waitDialog.dismiss();

        // Any code other than 200 shows the server's message and leaves the screen and the stored
        // user untouched; the wait dialog is already dismissed either way.
        if (JsonUtil.getRequestCode(this, result) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
            return;
        }
        if (requestUrl.contains(uploadifyUrl)) {
            OwerToastShow.show("修改头像成功！");
            getUserPicUrlFromJson(result);
        } else if (requestUrl.contains(updateUserInfoUrl)) {
            OwerToastShow.show("修改成功！");
            // Nickname and sex are updated from the value that was sent, not from the response.
            // The birthday branch instead reads the age the server returns.
            if (updataKey.equals("username")) {
                AppApplication.consumer.setNickName(updateValue);
                saveIntoDB(AppApplication.consumer);

                ((TextView) findViewById(R.id.tv_userName)).setText(AppApplication.consumer.getNickName());
            } else if (updataKey.equals("sex")) {
                ((TextView) findViewById(R.id.tv_sex)).setText(updateValue);
                // Maps the label back to the code, matching the mapping used in changeSex.
                if (updateValue.equals("男")) {
                    AppApplication.consumer.setSex(1);// 1=男 0=外星人 2=女
                } else if (updateValue.equals("女")) {
                    AppApplication.consumer.setSex(2);// 1=男 0=外星人 2=女
                } else {
                    // Sex is changed in the in-memory consumer and saved below.
                    AppApplication.consumer.setSex(0);// 1=男 0=外星人 2=女
                }
                saveIntoDB(AppApplication.consumer);
            } else if (updataKey.equals("birthday")) {
                // Parses data.age, then saves it. If parsing fails, the label shows the previous
                // age.
                getUserAgeFromJson(result);
                ((TextView) findViewById(R.id.tv_age)).setText(AppApplication.consumer.getAge() + "岁");
            }
        }
    }

    /**
     * 数据请求失败处理
     */
    @Override
    public void requestFailureMessage(String requestName, String requestUrl, RequestFailureCode code) {
        if (waitDialog != null)
            waitDialog.dismiss();

        // Failures only dismiss the dialog and show a hint, so updataKey and updateValue keep the
        // failed edit until the next one.
        BasicUtil.showRequestErrorHintMessage(code);
    }

    @Override
    public void choosePhotoFromResult(int position) {
        // The crop target is fixed before either branch, so both camera and gallery crops write to
        // the file that is later uploaded.
        photoPath = selectPhotoUtil.getHeadPhotoPath();
        LogTools.println("test", "sss=photoPath=" + photoPath);
        // Position 1 means the camera; any other position opens the gallery.
        if (position == 1) {// 拍照
            permissionHelper = new PermissionHelper(this, this);
            // The camera is not opened here; it opens from onAgreePermission once the permission
            // is granted.
            permissionHelper.checkMustPermission(PERMISSOIN_MUST_CODE, null, permissions);
        } else {// 图片库
            selectPhotoUtil.getPicForSelectPhoto(SELECT_PIC_BY_PICK_PHOTO);
        }
    }

    @Override
    public void selectBirthdayComplete(int year, int month, int day) {
        // Builds an unpadded date, for example 1990, 5, 3 becomes "1990-5-3".
        changeBirthday(year + "-" + month + "-" + day);
    }

    @Override
    public void chooseSexFromResult(String sex) {
        changeSex(sex);
    }

    /**
     * 更改数据库内数据
     */
    private void saveIntoDB(Consumer consumer) {
        // A new DAO is made for each save, and the whole consumer object is written, not just the
        // field that changed.
        ConsumerDao cDao = new ConsumerDao(this);
        cDao.insertAndUpdateConsumerMessage(consumer);
    }

    /**
     * 获取用户图像的Uel
     *
     * @param result
     */
    private void getUserPicUrlFromJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // Expects the response shape {"data":{"url":...}}. A missing key throws JSONException,
            // which is caught, so the avatar and the stored user stay unchanged.
            String user_photo = dataObject.getString("url");

            // 更新界面
            user_headImg.setImageURI(Uri.parse(user_photo));

            // 更新保存内容
            AppApplication.consumer.setUser_photo(user_photo);
            saveIntoDB(AppApplication.consumer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户年龄
     *
     * @param result
     */
    private void getUserAgeFromJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // Same shape with an integer age. On a parse failure nothing is set or saved.
            int age = dataObject.getInt("age");

            // 更新保存内容
            AppApplication.consumer.setAge(age);
            saveIntoDB(AppApplication.consumer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 权限授予结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Delegated so the helper can decide between onAgreePermission and onDisagreePermission.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 权限授予操作
     *
     * @param requestCode 请求码
     */
    @Override
    public void onAgreePermission(int requestCode, List<String> agreeList) {
        // With one requested permission, one grant is required. A fresh camera file path is then
        // generated and kept in preparePicPath for the camera result and for state saving.
        if (agreeList != null && agreeList.size() == permissions.length) {
            LogTools.println("test", "onAgreePermission===" + agreeList.size());
            preparePicPath = selectPhotoUtil.getPicForTakePhotoPath();
            selectPhotoUtil.getPicForTakePhoto(SELECT_PIC_BY_TACK_PHOTO, preparePicPath);
        }
    }

    /**
     * 权限拒绝操作
     *
     * @param requestCode 请求码
     */
    @Override
    public void onDisagreePermission(int requestCode, List<String> refuseList) {
        // A denial only shows a toast, and no camera intent is started.
        OwerToastShow.show("获取拍照权限失败!");
    }
}
