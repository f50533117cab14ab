/*
 * Shows a dialog for choosing gender with male, female, undetermined and cancel options, and
 * highlights the option that matches the sex value passed in. setCustomView routes all four option
 * views to onClick. Each of the three choices dismisses the dialog and then passes a fixed Chinese
 * word for male, female or undetermined to the OnSelectSexOnClickListener; cancel only dismisses.
 * windowDeploy sets the window size, position and animation, and a touch outside the window also
 * closes it.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alvavia.cointrade.R;

//性别选择Dialog
public class SelectSexDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnSelectSexOnClickListener impl;
    /**
     * Used only for the first highlight: 1 marks male, 2 marks female, and any other value marks
     * nothing.
     */
    private int sex;

    public SelectSexDialog(Context context,int sex) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        this.sex = sex;
        setCustomView();
    }

    public interface OnSelectSexOnClickListener{
        /**
         * str is one of three fixed Chinese words, not the numeric code that the constructor
         * takes.
         */
        void chooseSexFromResult(String str);
    }

    public void setOnSelectSexOnClickListener(OnSelectSexOnClickListener impl){
        this.impl = impl;
    }

    private void setCustomView() {
        View mainView = getLayoutInflater().inflate(R.layout.dialog_selectsex,null);
        setContentView(mainView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        View layout_selectMan = mainView.findViewById(R.id.layout_selectMan);
        View layout_selectWomen = mainView.findViewById(R.id.layout_selectWomen);
        View noSelectBtn = mainView.findViewById(R.id.layout_noSelect);
        View layout_cancel = mainView.findViewById(R.id.layout_cancel);
        layout_selectMan.setOnClickListener(this);
        layout_selectWomen.setOnClickListener(this);
        noSelectBtn.setOnClickListener(this);
        layout_cancel.setOnClickListener(this);

        // Only the icon of the matching option is swapped to its selected image; the other icon
        // keeps the layout's drawable.
        switch (sex){
            case 1:
                ImageView iv_selectMan = (ImageView)mainView.findViewById(R.id.iv_selectMan);
                iv_selectMan.setImageResource(R.drawable.icon_sex_man_select);
                break;
            case 2:
                ImageView iv_selectWomen = (ImageView)mainView.findViewById(R.id.iv_selectWomen);
                iv_selectWomen.setImageResource(R.drawable.icon_sex_women_select);
                break;
            default:
                break;
        }

        windowDeploy();
        setCanceledOnTouchOutside(true);
    }

    /**
     * context must be an Activity, or the cast throws. The window plays the anim_dialogshow_bottom
     * animation, spans the full width, wraps its content height and has y set to the display
     * height.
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

    @Override
    public void onClick(View v) {
        // Cancel and touches outside the window close the dialog without calling the listener.
        switch (v.getId()){
            case R.id.layout_selectMan:
                cancelDialog();
                if(impl!=null){
                    impl.chooseSexFromResult("男");
                }
                break;
            case R.id.layout_selectWomen:
                cancelDialog();
                if(impl!=null){
                    impl.chooseSexFromResult("女");
                }
                break;
            case R.id.layout_noSelect:
                cancelDialog();
                if(impl!=null){
                    impl.chooseSexFromResult("不确定");
                }
                break;
            case R.id.layout_cancel:
                cancelDialog();
                break;
        }
    }
}
