/*
 * Shows a dialog with a camera button and an album button but no cancel option; it closes on a
 * touch outside the window or on either button. setCustomView wires both buttons to onClick and
 * calls windowDeploy to place the window. onClick dismisses the dialog and then reports 1 for the
 * camera button or 2 for the album button to the listener set through
 * setOnSelectPhotoFromListener.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alvavia.cointrade.R;

//拍照和从相册中选取一张Dialog---没有取消选项的View
public class SelectAndTakePhotoDialog_NoCancelView extends Dialog implements View.OnClickListener {
    private Context context;
    private OnSelectPhotoFromOnClickListener impl;

    public SelectAndTakePhotoDialog_NoCancelView(Context context) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        setCustomView();
    }

    /**
     * paFrom is 1 for the camera button and 2 for the album button.
     */
    public interface OnSelectPhotoFromOnClickListener{
        void choosePhotoFromResult(int paFrom);
    }

    public void setOnSelectPhotoFromListener(OnSelectPhotoFromOnClickListener impl){
        this.impl = impl;
    }

    private void setCustomView() {
        View mainView = getLayoutInflater().inflate(R.layout.dialog_selectandtakephoto_nocancelview,null);
        setContentView(mainView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        View btn_selectCamera = mainView.findViewById(R.id.btn_selectCamera);
        View btn_selectAlbum = mainView.findViewById(R.id.btn_selectAlbum);
        btn_selectCamera.setOnClickListener(this);
        btn_selectAlbum.setOnClickListener(this);
        windowDeploy();
        setCanceledOnTouchOutside(true);
    }

    /**
     * Plays the anim_dialogshow_bottom animation, makes the window full width with content height,
     * and sets y to the display height. context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public void windowDeploy(){
        Window win = getWindow();
        win.setWindowAnimations(R.style.anim_dialogshow_bottom);
        WindowManager.LayoutParams params = win.getAttributes();
        params.x = 0;
        params.y = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    private void cancelDialog(){
        dismiss();
    }

    /**
     * With no listener set, either button only closes the dialog.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_selectCamera:
                cancelDialog();
                if(impl!=null){
                    impl.choosePhotoFromResult(1);
                }
                break;
            case R.id.btn_selectAlbum:
                cancelDialog();
                if(impl!=null){
                    impl.choosePhotoFromResult(2);
                }
                break;
        }
    }
}
