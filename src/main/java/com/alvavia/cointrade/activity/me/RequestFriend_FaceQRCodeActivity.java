/*
 * Shows the logged-in user's invite code and draws the invitation link fetched from the server as
 * a QR code. onCreateView runs init, which wires the views and the retry handlers, and then
 * getData, which shows the loading layer and posts the request. The request helper reports back
 * through requestSucceedResult or requestFailureMessage. A successful reply is parsed, encoded by
 * createQRCodeBitmap and shown; a non-200 status, a parse error, an encoding failure or a
 * transport failure switches easyLayout_main to an error view. Both retry views call getData
 * again.
 */
package com.alvavia.cointrade.activity.me;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.DensityUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 面对面邀请：把邀请链接显示为二维码
 */
public class RequestFriend_FaceQRCodeActivity extends BasicActivity implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface {

    private EasyLayerFrameLayout easyLayout_main;
    private ImageView iv_qrCode;

    // The invite page's own request; its "invitation_url" is the link the QR code carries.
    private String getDataUrl = "/Dapi/Task/invite_friends_show";
    /**
     * Built with this activity as its result interface, so every reply to this page's requests
     * arrives in the two callback methods below.
     */
    private HttpRequestUtil httpRequestUtil = new HttpRequestUtil(this);

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_requestfriend_faceqrcode);
        // init has to run first, because getData calls showLoadingView on easyLayout_main, which
        // init assigns.
        init();
        getData();
    }

    private void init() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        iv_qrCode = (ImageView) findViewById(R.id.iv_qrCode);
        ((TextView) findViewById(R.id.tv_inviteCode)).setText("我的邀请码：" + AppApplication.consumer.getInvite_code());

        easyLayout_main = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
        easyLayout_main.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        easyLayout_main.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    /**
     * 获取邀请链接
     */
    private void getData() {
        easyLayout_main.showLoadingView();

        ArrayMap<String, Object> parameterMap = new ArrayMap<>(4);
        parameterMap.put("token", AppApplication.consumer.getToken());
        parameterMap.put("device", 2);
        parameterMap.put("type", 2);

        httpRequestUtil.submitHttpRequest_PostRequest(getDataUrl, parameterMap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:// 返回
                finish();
                break;
        }
    }

    @Override
    public void requestSucceedResult(String mTag, String requestURL, String jsonString) {
        // Any status other than 200 shows the server's hint and the data-error view, whichever URL
        // was requested.
        int jsonStatus = JsonUtil.getRequestCode(this, jsonString);
        if (jsonStatus != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(jsonString));
            easyLayout_main.showGetDataErrorView();
            return;
        }

        // Only the invite request is made here, so this match is the only branch that handles a
        // successful reply.
        if (requestURL.contains(getDataUrl)) {
            String requestFriendUrl = null;
            // If the data object or its "invitation_url" is missing, the exception is only logged
            // and the link stays null; createQRCodeBitmap then returns null and the error view is
            // shown.
            try {
                requestFriendUrl = new JSONObject(jsonString).getJSONObject("data").getString("invitation_url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The side is 220dp converted to pixels, so the code has the same physical size on
            // every screen density.
            Bitmap qrBitmap = createQRCodeBitmap(requestFriendUrl, DensityUtil.getPxFromDp(220f));
            if (qrBitmap == null) {
                easyLayout_main.showGetDataErrorView();
                return;
            }
            easyLayout_main.showNormalView();
            iv_qrCode.setImageBitmap(qrBitmap);
        }
    }

    @Override
    public void requestFailureMessage(String mTag, String requestURL, RequestFailureCode failureCode) {
        // Every failure shows its hint first; only a connection failure gets the network-error
        // view, and every other failure code gets the data-error view.
        BasicUtil.showRequestErrorHintMessage(failureCode);
        switch (failureCode) {
            case NETWORK_CONNECT_FAILURE:
                easyLayout_main.showNetWorkErrorView();
                break;
            default:
                easyLayout_main.showGetDataErrorView();
                break;
        }
    }

    /**
     * 把链接编码为黑白二维码图片，链接为空或编码失败时返回null
     */
    private Bitmap createQRCodeBitmap(String content, int size) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A one-module quiet zone keeps a thin white border around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // The bitmap is sized from the matrix itself rather than from the size argument.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The pixel array is row-major: with width 3, the module at x=1, y=2 goes to
                    // index 2*3+1 = 7.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width, because each row in the array is packed with no
            // padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
