/*
 * Shows a wheel picker over a list of strings and reports the chosen position when the confirm
 * button is pressed. setCustomView inflates the layout, wraps the list in the inner SelectAdapter,
 * binds it to the WheelView and attaches a scroll listener; windowDeploy then sizes and places the
 * window. The scroll listener copies the wheel's current item into the index field, and onClick
 * dismisses the dialog and then passes that index to the registered
 * SelectStringOnCompleteListener.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.customview.wheelview.AbstractWheelAdapter;
import com.alvavia.cointrade.customview.wheelview.OnWheelScrollListener;
import com.alvavia.cointrade.customview.wheelview.WheelView;

import java.util.ArrayList;

//进行选择的滚轮View
public class Public_SelectStringWheelViewDialog extends Dialog implements View.OnClickListener {
    private SelectStringOnCompleteListener impl;
    private Context context;
    private WheelView wv_selectString;
    private SelectAdapter adapter;
    private ArrayList<String> list;
    /**
     * Position the wheel last settled on after a scroll. It stays 0 until a scroll finishes, so
     * confirming without scrolling reports 0.
     */
    private int index;

    /**
     * tvVisible is the number of rows the wheel shows, and values of 0 or less fall back to 5. The
     * list reference is stored as given and read by the adapter whenever a row is drawn. context
     * must be an Activity, because windowDeploy casts it.
     */
    public Public_SelectStringWheelViewDialog(Context context, ArrayList<String> list, String dialogTitle, String btnText, int tvVisible) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        this.list = list;
        setCustomView(dialogTitle, btnText, tvVisible);
    }

    private void setCustomView(String dialogTitle, String btnText, int tvVisible) {
        View mainView = getLayoutInflater().inflate(R.layout.dialog_selectstringwheelview, null);
        View btn_confirm = mainView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        wv_selectString = (WheelView) mainView.findViewById(R.id.wv_selectString);
        adapter = new SelectAdapter(list);
        if(tvVisible > 0){
            wv_selectString.setVisibleItems(tvVisible);
        }else {
            wv_selectString.setVisibleItems(5);
        }
        if(dialogTitle!=null){
            TextView tv_dialogtitle = (TextView)mainView.findViewById(R.id.tv_dialogtitle);
            tv_dialogtitle.setText(dialogTitle);
        }

        Button btn_confirm_change = (Button)mainView.findViewById(R.id.btn_confirm);
        btn_confirm_change.setOnClickListener(this);
        if(btnText!=null){
            btn_confirm_change.setText(btnText);
        }

        wv_selectString.setViewAdapter(adapter);
        setChangingAndScrollingListener();
        setContentView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        windowDeploy();
    }

    /**
     * Plays the anim_dialogshow_bottom animation, makes the window full width with content height,
     * and sets y to the display height. The cast throws ClassCastException during construction if
     * context is not an Activity.
     */
    private void windowDeploy() {
        Window win = getWindow();
        win.setWindowAnimations(R.style.anim_dialogshow_bottom);
        WindowManager.LayoutParams params = win.getAttributes();
        params.x = 0;
        params.y = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * index is a position in the list passed to the constructor, not the string itself.
     */
    public interface SelectStringOnCompleteListener {
        void selectStringComplete(int index);
    }

    public void setSelectStringOnCompleteListener(SelectStringOnCompleteListener impl) {
        this.impl = impl;
    }

    /**
     * dismiss is requested before the callback runs, so the listener is called while the dialog is
     * already closing. With no listener set, confirming only closes the dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                dismiss();
                if (impl != null) {
                    impl.selectStringComplete(index);
                }
                break;
        }
    }

    /**
     * Gives the wheel one row per string. A view handed back as convertView is reused through its
     * ViewHolder tag, so the item layout is inflated only when no view is passed in.
     */
    private class SelectAdapter extends AbstractWheelAdapter {
        private ArrayList<String> list;

        public SelectAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.itemview_selectareatext, null);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String s = list.get(index);
            holder.tv_content.setText(s);
            return convertView;
        }

        private class ViewHolder {
            private TextView tv_content;
        }
    }

    //WheelView滚动监听
    private void setChangingAndScrollingListener() {
        wv_selectString.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                index = wheel.getCurrentItem();
            }
        });
    }
}
