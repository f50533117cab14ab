/*
 * Screen for composing and publishing a post in one category, as text alone or together with
 * pictures. The category's type decides the layout: type 1 gets a counter out of 1000 and hides
 * the picture section, other types get a 100-character limit, and type 3 allows a single GIF.
 * Pictures come either from the camera or gallery as local paths, or as typed link addresses.
 * Local pictures are uploaded one at a time, each upload's success callback starting the next, and
 * the publish request follows the last one. One shared HTTP client reports every response to the
 * same callbacks, which tell upload from publish by the request URL.
 */
package com.lorrovia.connotationtalk.activity.publish;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.IntensionType;
import com.alvavia.cointrade.customview.dialog.SelectAndTakePhotoDialog_NoCancelView;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.customview.dialog.ActionWaitProgressDialog;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.SelectHeadPhotoUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 发布内涵动作
 *
 */
public class PublishIntensionActionActivity extends BasicActivity implements View.OnClickListener,SelectAndTakePhotoDialog_NoCancelView.OnSelectPhotoFromOnClickListener,HttpRequestUtil.HttpRequestResultInterface{

    /**
     * Category passed in the launching Intent. Its type drives the layout and its id and type are
     * sent as "cid" and "type". It is dereferenced without null checks throughout, so the extra
     * must be present.
     */
    private IntensionType intensionType;
    private TextView contentNumView;
    private EditText contentEdit;
    private ActionWaitDialog loadingDialog;
    private EditText address1Edit,address2Edit,address3Edit;

    /**
     * Carries both the upload and publish requests and reports back through requestSucceedResult
     * and requestFailureMessage.
     */
    private HttpRequestUtil httpClient = new HttpRequestUtil(this);
    /**
     * Relative paths; requestSucceedResult matches each response to its request with url.contains
     * on these strings.
     */
    private String publishUrl = "/Dapi/User/publish";    //发布接口
    private String uploadUrl = "/Dapi/Uploads/uploadimg";   //上传图片接口

    private SelectHeadPhotoUtil picChooser;
    /**
     * Set just before the camera is launched and read back in onActivityResult to find the taken
     * picture.
     */
    private String photoPath;  //拍照时图片存储路径

    /**
     * Switched only by btn_selectPic and btn_otherlj; submit reads it to choose between uploading
     * picPaths and reading the address fields.
     */
    private int picMode = 0; // 0:显示图册图片，1：显示图片链接

    //内容数组 链接地址/上传后的图片地址
    private ArrayList<String> contentList = new ArrayList<>();
    //上传接口返回的图片地址(m_url)
    private ArrayList<String> imageUrlList = new ArrayList<>();

    /**
     * Local file paths of chosen pictures in slot order, so index 0 is shown in pic01. Its size
     * drives refreshPicViews, and the upload chain sends picPaths.get(contentList.size()) next.
     */
    private ArrayList<String> picPaths = new ArrayList<>();

    /**
     * The two request codes let onActivityResult tell a camera return from a gallery return.
     */
    private final int galleryRequestCode = 10001;  //图册请求码
    private final int cameraRequestCode = 10002;  //拍照请求码

    /**
     * Created lazily on the first upload and dismissed on any failure or non-200 response.
     */
    private ActionWaitProgressDialog uploadDialog;
    /**
     * Handed to httpClient in uploadImages, after uploadDialog exists, so progress messages always
     * find the dialog.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message what 44 carries the upload progress as an Integer in obj.
            if (msg.what == 44){  //上传进度
                int progress = (int) msg.obj;
                uploadDialog.setProgress(progress);
            }
        }
    };

    @Override
    public void onCreateView(Bundle bundle) {
        setContentView(R.layout.activity_publishintension);
        loadingDialog = new ActionWaitDialog(this,false);
        // Must run before initViews, which reads the type on its first use.
        intensionType = (IntensionType) getIntent().getSerializableExtra("intensionType");
        initViews();
    }

    /**
     * 加载视图
     */
    private void initViews(){
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentNumView = (TextView) findViewById(R.id.tv_contentNum);
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_selectPic).setOnClickListener(this);
        findViewById(R.id.btn_otherlj).setOnClickListener(this);
        findViewById(R.id.layout_pic01).setOnClickListener(this);
        findViewById(R.id.layout_pic02).setOnClickListener(this);
        findViewById(R.id.layout_pic03).setOnClickListener(this);
        // Type 3 keeps only the first picture slot and swaps in GIF-specific hints.
        if (intensionType.getType() == 3){
            findViewById(R.id.layout_pic02).setVisibility(View.GONE);
            findViewById(R.id.layout_pic03).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tv_selectPicHint)).setText("你可以发布gif图地址(建议新浪图床)或者直接上传gif图");
            ((TextView)findViewById(R.id.tv_selectPicHint2)).setText("提示: 一次最多上传1张gif图，超过1M建议使用微博图床链接地址。");
        }
        findViewById(R.id.iv_del01).setOnClickListener(this);
        findViewById(R.id.iv_del02).setOnClickListener(this);
        findViewById(R.id.iv_del03).setOnClickListener(this);
        findViewById(R.id.btn_addAddress).setOnClickListener(this);
        // For type 3 the add-address button is also hidden, leaving address01 as the only link
        // field.
        if (intensionType.getType() == 3){
            ((TextView)findViewById(R.id.tv_selectPicHint)).setText("你可以发布gif图地址(建议新浪图床)或者直接上传gif图");
            ((TextView)findViewById(R.id.tv_useUrlHint2)).setText("最多可上传一条gif图地址");
            findViewById(R.id.btn_addAddress).setVisibility(View.GONE);
        }
        findViewById(R.id.iv_deleteAddress01).setOnClickListener(this);
        findViewById(R.id.iv_deleteAddress02).setOnClickListener(this);
        findViewById(R.id.iv_deleteAddress03).setOnClickListener(this);

        address1Edit = (EditText) findViewById(R.id.et_address01);
        address2Edit = (EditText) findViewById(R.id.et_address02);
        address3Edit = (EditText) findViewById(R.id.et_address03);

        ((TextView)findViewById(R.id.tv_topTitle)).setText(intensionType.getName());
        // Type 1 sets no length filter, so only the counter text reports out of 1000; other types
        // are capped at 100 characters by the filter.
        if (intensionType.getType() == 1){
            findViewById(R.id.layout_moreAction).setVisibility(View.GONE);
        }else {
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});  //限定输入字数
            contentNumView.setText("0/100");
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counter turns red only at exactly the cap. For example, with the 100-character
                // filter, typing the 100th character shows "100/100" in red, and deleting one
                // turns it grey again.
                int textLength = s.length();
                if (intensionType.getType() == 1){
                    contentNumView.setText(textLength+"/1000");
                    if (textLength == 1000){
                        contentNumView.setTextColor(getResources().getColor(R.color.red_e93d3d));
                    }else {
                        contentNumView.setTextColor(getResources().getColor(R.color.black_999999));
                    }
                }else {
                    contentNumView.setText(textLength+"/100");
                    if (textLength == 100){
                        contentNumView.setTextColor(getResources().getColor(R.color.red_e93d3d));
                    }else {
                        contentNumView.setTextColor(getResources().getColor(R.color.black_999999));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // All three picture slots open the same chooser, and a new picture is always appended to
        // picPaths instead of placed in the tapped slot. refreshPicViews disables filled slots, so
        // only the next empty slot responds.
        switch (v.getId()){
            case R.id.btn_topTitleBack:  //返回
                finish();
                break;
            case R.id.btn_submit:    //提交
                submit();
                break;
            case R.id.layout_pic01:    //图片01
                showPicSourceDialog();
                break;
            case R.id.iv_del01:    //删除01
                // removePic takes a 1-based slot number; refreshPicViews then redraws the
                // remaining pictures moved one slot left.
                removePic(1);
                refreshPicViews();
                break;
            case R.id.layout_pic02:    //图片02
                showPicSourceDialog();
                break;
            case R.id.iv_del02:    //删除02
                removePic(2);
                refreshPicViews();
                break;
            case R.id.layout_pic03:    //图片03
                showPicSourceDialog();
                break;
            case R.id.iv_del03:    //删除03
                removePic(3);
                refreshPicViews();
                break;
            case R.id.iv_deleteAddress01:   //清空地址01
                clearAddress(1);
                break;
            case R.id.iv_deleteAddress02:   //清空地址02
                clearAddress(2);
                break;
            case R.id.iv_deleteAddress03:   //清空地址03
                clearAddress(3);
                break;
            case R.id.btn_addAddress:    //添加地址
                // Reveals the first hidden address row in the order 01, 02, 03, then hides the
                // button once all three rows are visible.
                if (findViewById(R.id.layout_address01).getVisibility() == View.GONE){
                    findViewById(R.id.layout_address01).setVisibility(View.VISIBLE);
                }else if (findViewById(R.id.layout_address02).getVisibility() == View.GONE){
                    findViewById(R.id.layout_address02).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.layout_address03).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.layout_address01).getVisibility() == View.VISIBLE &&
                        findViewById(R.id.layout_address02).getVisibility() == View.VISIBLE &&
                        findViewById(R.id.layout_address03).getVisibility() == View.VISIBLE){
                    findViewById(R.id.btn_addAddress).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.btn_addAddress).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_selectPic:    //我要添加，选择图片
                // Acts only on a real mode change. Chosen pictures and typed addresses are kept in
                // the hidden section, but submit uses only the active mode.
                if (picMode != 0){
                    picMode = 0;
                    findViewById(R.id.layout_piclayout).setVisibility(View.VISIBLE);  //显示添加图片界面
                    findViewById(R.id.layout_picaddresslayout).setVisibility(View.GONE);
                    findViewById(R.id.btn_selectPic).setBackgroundResource(R.drawable.bg_publish_addpic_select);
                    findViewById(R.id.btn_otherlj).setBackgroundResource(R.drawable.bg_publish_addpic_noselect);
                }
                break;
            case R.id.btn_otherlj:    //已有其他链接
                if (picMode != 1){
                    picMode = 1;
                    findViewById(R.id.layout_piclayout).setVisibility(View.GONE);
                    findViewById(R.id.layout_picaddresslayout).setVisibility(View.VISIBLE); //显示图片地址填写框组
                    findViewById(R.id.btn_selectPic).setBackgroundResource(R.drawable.bg_publish_addpic_noselect);
                    findViewById(R.id.btn_otherlj).setBackgroundResource(R.drawable.bg_publish_addpic_select);
                }
                break;
        }
    }

    /**
     * 提交
     */
    private void submit(){
        // Text posts go straight to publishing. Picture mode starts the upload chain and publishes
        // later from requestSucceedResult. Link mode publishes at once with the typed addresses.
        if (intensionType.getType() == 1){   //文字
            submitText();
        }else if (picMode == 0){  //使用图册图片
            contentList.clear();
            contentList.clear();
            imageUrlList.clear();
            uploadImages(picPaths);
        }else {  //使用图片地址
            contentList.clear();
            // Addresses of five characters or fewer are skipped, so "abc" is not sent. If no
            // address qualifies, submitWithImages still publishes, just without "content".
            if (!TextUtils.isEmpty(address1Edit.getText()) && address1Edit.getText().length() > 5){
                contentList.add(address1Edit.getText().toString());
            }
            if (!TextUtils.isEmpty(address2Edit.getText()) && address2Edit.getText().length() > 5){
                contentList.add(address2Edit.getText().toString());
            }
            if (!TextUtils.isEmpty(address3Edit.getText()) && address3Edit.getText().length() > 5){
                contentList.add(address3Edit.getText().toString());
            }
            submitWithImages();
        }
    }

    /**
     * 发布
     */
    private void submitText(){
        // Length is counted in chars, so content of 9 characters is refused and 10 is accepted.
        if (TextUtils.isEmpty(contentEdit.getText())){
            OwerToastShow.show("内容不能为空");
        }else {
            String content = contentEdit.getText().toString();
            if (content.length() < 10){
                OwerToastShow.show("内容字数太少");
            }else {
                loadingDialog.setDiaLogMessage("请稍后...");
                loadingDialog.show();
                ArrayMap<String,Object> params = new ArrayMap<>(5);
                // Token comes from the global consumer; device is always sent as 2.
                params.put("token",AppApplication.consumer.getToken());
                params.put("device",2);
                params.put("cid",intensionType.getId());
                params.put("type",intensionType.getType());
                params.put("content",content);
                httpClient.submitHttpRequest_PostRequest(publishUrl, params);
            }
        }
    }


    /**
     * 单张单张上传图片
     */
    private void uploadImages(ArrayList<String> imagePaths){
        // With no chosen pictures only a toast is shown and no request is made.
        if (imagePaths.isEmpty()){
            OwerToastShow.show("未添加图片");
        }else {
            if (uploadDialog == null){
                uploadDialog = new ActionWaitProgressDialog(this,false);
            }
            // Routes the client's progress messages to uiHandler, which updates uploadDialog.
            httpClient.setHandler(uiHandler);
            uploadDialog.show();
            // Numbering starts at 1, so three pictures show "1/3" while the first uploads.
            uploadDialog.setTitleAndCancelBtnText("正在上传 1/"+imagePaths.size()+"...", "取消", false);
            ArrayMap<String,Object> headParams = new ArrayMap<>(3);
            headParams.put("token",AppApplication.consumer.getToken());
            headParams.put("device",2);
            // Only the first picture is sent here; each later one is sent from
            // requestSucceedResult after the previous upload succeeds.
            httpClient.submitHttpRequest_uploadPicture(uploadUrl,headParams,imagePaths.get(0),"file",120,800);
        }
    }

    /**
     * 发布图文
     */
    private void submitWithImages(){
        loadingDialog.setDiaLogMessage("请稍后...");
        loadingDialog.show();
        ArrayMap<String,Object> params = new ArrayMap<>(5);
        params.put("token",AppApplication.consumer.getToken());
        params.put("device",2);
        params.put("cid",intensionType.getId());
        params.put("type",intensionType.getType());
        // Typed text is optional for picture posts and is sent as "title", not "content".
        if (!TextUtils.isEmpty(contentEdit.getText())){
            params.put("title",contentEdit.getText().toString());
        }
        if (!contentList.isEmpty()){
            // Joins the entries with commas and no trailing comma, so [a, b, c] becomes "a,b,c".
            StringBuffer contents = new StringBuffer();
            for (int i=0;i<contentList.size();i++){
                contents.append(contentList.get(i));
                if (i < contentList.size()-1){
                    contents.append(",");
                }
            }
            params.put("content",contents.toString());
            // Only the first m_url is sent as "image", and only when content is present.
            if (!imageUrlList.isEmpty()){
                params.put("image",imageUrlList.get(0));
            }
        }
        httpClient.submitHttpRequest_PostRequest(publishUrl, params);
    }

    /**
     *  删除某项图片
     */
    private void removePic(int index){
        // Slot numbers beyond the list size are ignored. Otherwise the first entry equal to the
        // path at index-1 is removed through the iterator, which avoids a concurrent-modification
        // error.
        if (index <= picPaths.size()){
            Iterator<String> iterator = picPaths.iterator();
            while (iterator.hasNext()){
                String pic = iterator.next();
                if (pic.equals(picPaths.get(index-1))){
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * 清楚地址文本
     */
    private void clearAddress(int index){
        // For type 3, address01 is the only link field, so its text is cleared but the row stays
        // visible.
        switch (index){
            case 1:
                address1Edit.setText("");
                if (intensionType.getType() != 3){
                    findViewById(R.id.layout_address01).setVisibility(View.GONE);
                }
                break;
            case 2:
                address2Edit.setText("");
                findViewById(R.id.layout_address02).setVisibility(View.GONE);
                break;
            case 3:
                address3Edit.setText("");
                findViewById(R.id.layout_address03).setVisibility(View.GONE);
                break;
        }
        // The add button returns whenever any row is hidden; type 3 overrides this below and keeps
        // it hidden.
        if (findViewById(R.id.layout_address01).getVisibility() == View.VISIBLE &&
            findViewById(R.id.layout_address02).getVisibility() == View.VISIBLE &&
            findViewById(R.id.layout_address03).getVisibility() == View.VISIBLE){
            findViewById(R.id.btn_addAddress).setVisibility(View.GONE);
        }else {
            findViewById(R.id.btn_addAddress).setVisibility(View.VISIBLE);
        }
        if (intensionType.getType() == 3){
            findViewById(R.id.btn_addAddress).setVisibility(View.GONE);
        }
    }

    /**
     * 显示图片获取方式
     */
    private void showPicSourceDialog(){
        // Created lazily and reused by choosePhotoFromResult, which relies on this method having
        // run first.
        if (picChooser == null){
            picChooser = new SelectHeadPhotoUtil(this);
        }
        SelectAndTakePhotoDialog_NoCancelView pickDialog;
        if (intensionType.getType() == 3){   //GIF动图
            pickDialog = new SelectAndTakePhotoDialog_NoCancelView(this);
        }else {
            pickDialog = new SelectAndTakePhotoDialog_NoCancelView(this);
        }
        pickDialog.setOnSelectPhotoFromListener(this);
        pickDialog.show();
    }

    /**
     * 选图方式回调
     * @param source  1:拍照   其他：图库
     */
    @Override
    public void choosePhotoFromResult(int source) {
        // Source 1 means camera. photoPath is stored before launching so onActivityResult can
        // check the file written at that path.
        if (source == 1){
            photoPath = picChooser.getPicForTakePhotoPath();
            picChooser.getPicForTakePhoto(cameraRequestCode,photoPath);  //拍照
        }else {
            picChooser.getPicForSelectPhoto(galleryRequestCode);   //本地图册
        }
    }

    @Override
    public void requestSucceedResult(String host, String url, String response) {
        // The loading dialog closes on every response, whether it came from an upload or a
        // publish.
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
        // A non-200 code also closes the progress dialog, so a failed upload stops the chain; a
        // new submit clears the lists and starts again from the first picture.
        if (JsonUtil.getRequestCode(this,response) != 200){
            if (uploadDialog != null){
                uploadDialog.dismiss();
            }
            OwerToastShow.show(JsonUtil.getRequestMessageHint(response));
        }else {
            // A successful publish shows the server's message and closes the screen.
            if (url.contains(publishUrl)){  //发布
                OwerToastShow.show(JsonUtil.getRequestMessageHint(response));
                finish();
            }else if (url.contains(uploadUrl)){   //上传
                try {
                    // Expects data.url and data.m_url. An empty value is not added, and a parse
                    // error is only logged.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    String remoteUrl= dataObj.getString("url");
                    String mediumUrl = dataObj.getString("m_url");
                    if (!TextUtils.isEmpty(remoteUrl)){
                        contentList.add(remoteUrl);
                    }
                    if (!TextUtils.isEmpty(mediumUrl)){
                        imageUrlList.add(mediumUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //是否是在传的最后一张图
                if (picPaths.size() == contentList.size()){
                    // contentList grows by one per successful upload. With three pictures, after
                    // the third response both sizes are 3, so publishing starts.
                    uploadDialog.dismiss();
                    submitWithImages();
                }else {
                    // After the first of three uploads contentList holds 1, so the title reads
                    // "2/3" and picPaths.get(1) is sent next.
                    uploadDialog.setTitleAndCancelBtnText("正在上传 "+(contentList.size()+1)+"/"+picPaths.size()+"...", "取消", false);
                    ArrayMap<String,Object> headParams = new ArrayMap<>(3);
                    headParams.put("token",AppApplication.consumer.getToken());
                    headParams.put("device",2);
                    httpClient.submitHttpRequest_uploadPicture(uploadUrl,headParams,picPaths.get(contentList.size()),"file",120,800);
                }
            }
        }
    }

    @Override
    public void requestFailureMessage(String host, String url, RequestFailureCode error) {
        // Any failure closes both dialogs and ends the chain; the lists are rebuilt on the next
        // submit.
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
        if (uploadDialog != null){
            uploadDialog.dismiss();
        }
        BasicUtil.showRequestErrorHintMessage(error);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No result code is checked; the picture is added only if a file exists at photoPath.
        if (requestCode == cameraRequestCode){  //从拍照界面返回
            File file=new File(photoPath);
            if (file != null && file.exists()){
                picPaths.add(photoPath);
                refreshPicViews();
            }
        }
        if (requestCode == galleryRequestCode && data != null){  //从相册返回
            Uri photoUri = data.getData();
            if (photoUri != null){
                String filePath;
                // First treats the Uri's path as a file path, which works for file Uris. If no
                // file is there, the "_data" column is read through the content resolver to get
                // the real path.
                filePath = photoUri.getPath();
                File file = new File(filePath);
                if (file == null || !file.exists()){  //从相册
                    String[] proj = { "_data" };
                    Cursor cursor = getContentResolver().query(photoUri, proj, null, null, null);
                    if (cursor != null){
                        cursor.moveToFirst();
                        int column_index = cursor.getColumnIndex(proj[0]);
                        filePath = cursor.getString(column_index);
                        cursor.close();
                    }
                    // The cursor lookup may leave filePath null, which is turned into a null file
                    // and skipped.
                    file = filePath == null ? null : new File(filePath);
                }
                if (file != null && file.exists()){
                        // Type 3 accepts only files whose header decodes as image/gif; anything
                        // else is refused with a toast.
                        if (intensionType.getType() == 3){
                            if (isGifFile(filePath)){
                                picPaths.add(filePath);
                                refreshPicViews();
                            }else {
                                OwerToastShow.show("抱歉，你选择的是非gif动图!");
                            }
                        }else {
                            picPaths.add(filePath);
                            refreshPicViews();
                        }
                }
            }
        }
    }

    /**
     * 刷新图片界面
     */
    private void refreshPicViews(){
        // Cases fall through on purpose: size 3 draws slot 3, then 2, then 1. Filled slots are
        // disabled, and the next empty slot shows the default image and stays enabled. For
        // example, at size 2, slots 1 and 2 show files and slot 3 shows the default image, ready
        // for the next pick.
        switch (picPaths.size()){
            case 0:
                // At size 0 only slot 1 remains, reset to the default image and clickable; slot 3
                // was already hidden when the size dropped to 1.
                findViewById(R.id.layout_pic02).setVisibility(View.GONE);
                findViewById(R.id.iv_del01).setVisibility(View.GONE);
                findViewById(R.id.layout_pic01).setEnabled(true);
                ((SimpleDraweeView)findViewById(R.id.sv_pic01)).setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.mipmap.img_publish_addpic_default));
                break;
            case 3:
                findViewById(R.id.iv_del03).setVisibility(View.VISIBLE);
                ((SimpleDraweeView)findViewById(R.id.sv_pic03)).setImageURI(Uri.parse("file://" + picPaths.get(2)));
                findViewById(R.id.layout_pic03).setEnabled(false);
                //继续刷新前两张
            case 2:
                findViewById(R.id.layout_pic03).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_del02).setVisibility(View.VISIBLE);
                ((SimpleDraweeView)findViewById(R.id.sv_pic02)).setImageURI(Uri.parse("file://" + picPaths.get(1)));
                findViewById(R.id.layout_pic02).setEnabled(false);
                if (picPaths.size() ==2){
                    findViewById(R.id.iv_del03).setVisibility(View.GONE);
                    findViewById(R.id.layout_pic03).setEnabled(true);
                    ((SimpleDraweeView)findViewById(R.id.sv_pic03)).setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.mipmap.img_publish_addpic_default));
                }
                //继续刷新第一张
            case 1:
                findViewById(R.id.layout_pic02).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_del01).setVisibility(View.VISIBLE);
                ((SimpleDraweeView)findViewById(R.id.sv_pic01)).setImageURI(Uri.parse("file://" + picPaths.get(0)));
                findViewById(R.id.layout_pic01).setEnabled(false);
                if (picPaths.size() ==1){
                    findViewById(R.id.layout_pic03).setVisibility(View.GONE);
                    findViewById(R.id.iv_del02).setVisibility(View.GONE);
                    findViewById(R.id.layout_pic02).setEnabled(true);
                    ((SimpleDraweeView)findViewById(R.id.sv_pic02)).setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.mipmap.img_publish_addpic_default));
                }
                break;
        }
        // The cases above make slots 2 and 3 visible, so type 3 hides them again afterwards to
        // keep a single GIF slot.
        if (intensionType.getType() == 3){ //如果是动图
            findViewById(R.id.layout_pic02).setVisibility(View.GONE);
            findViewById(R.id.layout_pic03).setVisibility(View.GONE);
        }
    }

    /**
     * 判断是否是gif图
     */
    private boolean isGifFile(String path){
        // inJustDecodeBounds reads only the header, so outMimeType is filled without loading
        // pixels into memory.
        File file = new File(path);
        path = file.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return ("image/gif".equals(options.outMimeType));
    }
}
