/*
 * Lets the user pick a date on three linked wheels for year, month and day, starting from the date
 * given to the constructor. initData fills the year list once. showMonthListDate and
 * showDayListDate rebuild the month and day lists and adapters whenever a wheel above them
 * settles, so the number of days follows the chosen month. The year, month and day fields are
 * shared state: each rebuild snaps its field to a value present in the new list, and the confirm
 * button reports all three to the BirthdaySelectOnCompleteListener.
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
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.customview.wheelview.AbstractWheelAdapter;
import com.alvavia.cointrade.customview.wheelview.OnWheelScrollListener;
import com.alvavia.cointrade.customview.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//生日选择Dialog
public class SelectBirthdayDialog extends Dialog implements View.OnClickListener {
    private Context context;

    /**
     * yearList is filled once. monthList and dayList are cleared and refilled in place on every
     * rebuild, and the adapters read them by reference.
     */
    private ArrayList<Integer> yearList = new ArrayList<Integer>();
    private ArrayList<Integer> monthList = new ArrayList<Integer>();
    private ArrayList<Integer> dayList = new ArrayList<Integer>();
    private WheelView wv_year,wv_month,wv_day;
    private BirthdaySelectOnCompleteListener impl;
    private SelectDayAdapter yearAdapter,dayAdapter,monthAdapter;
    /**
     * Defaults used when the constructor receives 0 for a part.
     */
    private int year = 2000,month = 1,day = 1;

    /**
     * Each 0 argument keeps its default, so (0, 5, 0) starts at year 2000, month 5, day 1.
     * initData must run before setCustomView, because the year wheel's start position is looked up
     * in yearList.
     */
    public SelectBirthdayDialog(Context context, int year, int month, int day) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        this.year = year == 0 ? this.year : year;
        this.month = month == 0 ? this.month : month;
        this.day = day == 0 ? this.day : day;
        initData();
        setCustomView();
    }

    private void setCustomView() {
        View mainView =	getLayoutInflater().inflate(R.layout.dialog_selectbirthday,null);
        View btn_confirm = mainView.findViewById(R.id.btn_confirm);
        View btn_cancel = mainView.findViewById(R.id.btn_cancel);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        wv_year = (WheelView) mainView.findViewById(R.id.wv_year);
        yearAdapter = new SelectDayAdapter(yearList, 0);
        wv_year.setVisibleItems(5);
        wv_year.setViewAdapter(yearAdapter);
        // A year outside 1920 to 2017 is not found, so the index falls back to 0 and year becomes
        // 1920.
        int indexFromList = getSelectIndexFromList(year, yearList);
        wv_year.setCurrentItem(indexFromList);
        year = yearList.get(indexFromList);

        wv_month = (WheelView) mainView.findViewById(R.id.wv_month);
        // The month must be settled before the days are built, because showDayListDate reads the
        // month field, which showMonthListDate may have reset.
        showMonthListDate(year);

        wv_day = (WheelView) mainView.findViewById(R.id.wv_day);
        showDayListDate(year, month);

        setChangingAndScrollingListener();

        setContentView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        windowDeploy();
    }

    private void initData(){
        // Years 1920 through 2017, which is 98 entries, because the upper bound is exclusive.
        for (int i = 1920; i < 2018; i++) {
            yearList.add(i);
        }
    }

    //计算月份的天数
    public int getMonthMaxDay(int year, int mouth) {
        if (year != 0 && mouth != 0) {
            Calendar a = Calendar.getInstance();
            a.set(Calendar.DATE, 1);
            a.set(Calendar.YEAR, year);
            a.set(Calendar.MONTH, mouth - 1);
            return a.getActualMaximum(Calendar.DATE);
        } else {
            return 0;
        }
    }

    //获取指定数字在List中的索引
    private int getSelectIndexFromList(int textInt, List<Integer> list) {
        int index = 0;
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (textInt == list.get(i)) {
                    index = i;
                    break;
                }
            }
        } else {
            return 0;
        }
        return index;
    }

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

    public interface BirthdaySelectOnCompleteListener{
        void selectBirthdayComplete(int year,int month,int day);
    }

    public void setBirthdaySelectOnCompleteListener(BirthdaySelectOnCompleteListener impl){
        this.impl = impl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm:
                dismiss();
                if(impl!=null){
                    impl.selectBirthdayComplete(year, month, day);
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    //展示对应年份的月份
    private synchronized void showMonthListDate(int mYear) {
        monthList.clear();
        int max = 12;
        if(mYear == 2017){
            max = 6;
        }

        for (int i = 1; i <= max; i++) {
            monthList.add(i);
        }
        monthAdapter = new SelectDayAdapter(monthList, 1);
        wv_month.setVisibleItems(5);
        wv_month.setViewAdapter(monthAdapter);
        int indexFromList = getSelectIndexFromList(month, monthList);
        wv_month.setCurrentItem(indexFromList);
        month = monthList.get(indexFromList);
    }

    //展示把对应月份的天数
    private synchronized void showDayListDate(int mYear, int mMonth) {
        dayList.clear();
        int monthMaxDay = getMonthMaxDay(mYear, mMonth);
        for (int i = 1; i <= monthMaxDay; i++) {
            dayList.add(i);
        }
        dayAdapter = new SelectDayAdapter(dayList, 2);
        wv_day.setVisibleItems(5);
        wv_day.setViewAdapter(dayAdapter);
        int indexFromList = getSelectIndexFromList(day, dayList);
        wv_day.setCurrentItem(indexFromList);
        day = dayList.get(indexFromList);
    }

    /**
     * type picks the suffix added to each number: 0 adds the character for year, 1 for month and 2
     * for day. Any other value shows the bare number.
     */
    private class SelectDayAdapter extends AbstractWheelAdapter {
        private List<Integer> list;
        private int type;

        public SelectDayAdapter(List<Integer> list, int type) {
            this.list = list;
            this.type = type;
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
            switch (type) {
                case 0:
                    holder.tv_content.setText(String.valueOf(list.get(index)) + "年");
                    break;
                case 1:
                    holder.tv_content.setText(String.valueOf(list.get(index)) + "月");
                    break;
                case 2:
                    holder.tv_content.setText(String.valueOf(list.get(index)) + "日");
                    break;
                default:
                    holder.tv_content.setText("" + String.valueOf(list.get(index)) + "");
                    break;
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView tv_content;
        }
    }

    //WheelView滚动监听
    private void setChangingAndScrollingListener() {
        wv_year.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Rebuilds the months and then the days for the new year, so February's length
                // follows leap years. Moving 29 February from 2000 to 2001 turns day into 1.
                year = yearList.get(wheel.getCurrentItem());
                showMonthListDate(year);
                showDayListDate(year, month);
            }
        });

        wv_month.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Only the days are rebuilt; the year list stays as it is.
                month = monthList.get(wheel.getCurrentItem());
                showDayListDate(year, month);
            }
        });

        wv_day.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // A day change needs no rebuild; only the day field changes.
                day = dayList.get(wheel.getCurrentItem());
            }
        });
    }
}
