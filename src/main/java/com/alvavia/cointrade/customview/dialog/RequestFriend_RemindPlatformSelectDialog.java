/*
 * Offers two choices in a dialog and reports which one was tapped to the RemindPlayformSelectImpl
 * given at construction. setCustomView inflates the layout and routes clicks on layout_qq and
 * layout_weixin to onClick. onClick dismisses the dialog first and then passes 0 or 1 to the
 * callback.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.bean.RequestFriendList;

//好友申请提醒平台选择Dialog
public class RequestFriend_RemindPlatformSelectDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private RemindPlayformSelectImpl impl;
    private RequestFriendList friend;

    /**
     * impl may be null, in which case a tap only closes the dialog.
     */
    public RequestFriend_RemindPlatformSelectDialog(Context context,RequestFriendList friend,RemindPlayformSelectImpl impl) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        this.friend = friend;
        this.impl = impl;
        setCustomView();
    }

    /**
     * The view fills the dialog window. No window placement or animation is applied here, so the
     * window keeps what dialog_public_style gives it.
     */
    private void setCustomView() {
        View mainView = getLayoutInflater().inflate(R.layout.dialog_requestfriend_remindplatformselect,null);
        setContentView(mainView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View layout_qq = mainView.findViewById(R.id.layout_qq);
        View layout_weixin = mainView.findViewById(R.id.layout_weixin);
        layout_qq.setOnClickListener(this);
        layout_weixin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Sends code 0 for layout_qq and code 1 for layout_weixin; taps on any other view do
        // nothing.
        switch (v.getId()){
            case R.id.layout_qq:
                closeDialg();
                if(impl!=null){
                    impl.rmindPlayformSelect(0);
                }
                break;
            case R.id.layout_weixin:
                closeDialg();
                if(impl!=null){
                    impl.rmindPlayformSelect(1);
                }
                break;
        }
    }

    private void windowDeploy() {
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCanceledOnTouchOutside(true);
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void closeDialg() {
        dismiss();
    }


    /**
     * The int argument is the code chosen in onClick, either 0 or 1.
     */
    public interface RemindPlayformSelectImpl{
        void rmindPlayformSelect(int paffrom);
    }
}
