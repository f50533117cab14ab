/*
 * Supplies the pages of the banner carousel on the "me" page. The constructor inflates one view
 * per banner, shows the banner picture on it and tags it with its index. The pager only attaches
 * these prebuilt views and never removes them. A click reads the index from the tag and routes by
 * the banner's jump type: to the main activity's page switch, to a member screen that needs a
 * logged-in user, to ad details, or to a web page.
 */
package com.alvavia.cointrade.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.PublicWebViewActivity;
import com.alvavia.cointrade.activity.details.AdDetailsActivity;
import com.alvavia.cointrade.activity.me.CoinStoreActivity;
import com.alvavia.cointrade.activity.me.MeGetMoneyActivity;
import com.alvavia.cointrade.activity.me.MeWalletActivity;
import com.alvavia.cointrade.activity.me.PersonalInfoActivity;
import com.alvavia.cointrade.activity.me.RequestFriendActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.AdMessage;
import com.alvavia.cointrade.bean.Banner;

import java.util.ArrayList;

/**
 * 我的页面，轮播图的适配器。
 */

public class MePage_BannerViewPagerAdapter extends PagerAdapter {

    private Context mContext;

    /**
     * Built once in the constructor in the same order as bannerList, so a page position and a
     * banner index are the same number.
     */
    private ArrayList<View> viewList = new ArrayList<>();

    private ArrayList<Banner> bannerList;

    public MePage_BannerViewPagerAdapter(ArrayList<Banner> bannerList, Context mContext) {
        this.bannerList = bannerList;
        this.mContext = mContext;
        PicOnClickListener listener = new PicOnClickListener();
        for (int i=0,size = bannerList.size();i<size;i++){
            View view = LayoutInflater.from(this.mContext).inflate(R.layout.itemview_mepage_firstpage_banneritem,null);
            SimpleDraweeView iv_pic = (SimpleDraweeView) view.findViewById(R.id.iv_loadpic);
            iv_pic.setImageURI(Uri.parse(bannerList.get(i).getPicture_path()));
            // The click listener uses the index stored here to find which banner was tapped.
            view.setTag(i);
            view.setOnClickListener(listener);
            viewList.add(view);
        }
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    /**
     * Because destroyItem never removes a page, a page instantiated again is still attached, and
     * addView throws when a child already has a parent. That exception is ignored and the same
     * view is returned.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        try {
            ((ViewPager)container).addView(viewList.get(position));
        } catch (Exception e) {
            //添加视图失败时不做处理。
        }
        return viewList.get(position);
    }

    /**
     * Left empty, so pages stay attached to the pager once added.
     */
    @Override
    public void destroyItem(View container, int position,Object object) {
    }

    @Override
    public void finishUpdate(View container) {}

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {}

    /**
     * Returns no state, so nothing about the pages is saved across recreation.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }


    /**
     * 图片的点击事件。
     */
    class PicOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            // The tag is the Integer set in the constructor, read back through its string form.
            int position = Integer.valueOf(v.getTag().toString());
            switch (bannerList.get(position).getJump_type()){
                case 1:
                    intent = null;
                    ((MainActivity)mContext).changeFragmentShowPageView(1001);
                    break;
                case 4:
                    // An id of 0 is treated as not logged in, and the user is sent to the login
                    // screen with requestCode "20" instead of the target screen. The same check
                    // guards cases 5, 7, 8 and 10.
                    if(AppApplication.consumer.getId()==0){
                        intent = new Intent();
                        intent.setClass(mContext, LoginActivity.class);
                        intent.putExtra("requestCode", "20");
                    }else{
                        intent = new Intent(mContext, RequestFriendActivity.class);
                    }
                    break;
                case 5:
                    if(AppApplication.consumer.getId()==0){
                        intent = new Intent();
                        intent.setClass(mContext, LoginActivity.class);
                        intent.putExtra("requestCode", "20");
                    }else{
                        intent = new Intent(mContext, CoinStoreActivity.class);
                    }
                    break;
                case 7:
                    if(AppApplication.consumer.getId()==0){
                        intent = new Intent();
                        intent.setClass(mContext, LoginActivity.class);
                        intent.putExtra("requestCode", "20");
                    }else{
                        intent = new Intent(mContext, MeWalletActivity.class);
                    }
                    break;
                case 8:
                    if(AppApplication.consumer.getId()==0){
                        intent = new Intent();
                        intent.setClass(mContext, LoginActivity.class);
                        intent.putExtra("requestCode", "20");
                    }else{
                        intent = new Intent(mContext, MeGetMoneyActivity.class);
                    }
                    break;
                case 10:
                    if(AppApplication.consumer.getId()==0){
                        intent = new Intent();
                        intent.setClass(mContext, LoginActivity.class);
                        intent.putExtra("requestCode", "20");
                    }else{
                        intent = new Intent(mContext, PersonalInfoActivity.class);
                    }
                    break;
                case 13:
                    intent = new Intent(mContext, AdDetailsActivity.class);
                    // Only the id is set on the AdMessage passed to the details screen.
                    AdMessage adMessage = new AdMessage();
                    adMessage.setId(bannerList.get(position).getJoke_id());
                    intent.putExtra("adMessage",adMessage);
                    break;
                default:
                    // Any other jump type opens the banner's web URL without a title bar, and does
                    // nothing when the URL is empty.
                    if(TextUtils.isEmpty(bannerList.get(position).getWebUrl()))
                        return;
                    intent = new Intent(mContext, PublicWebViewActivity.class);
                    intent.putExtra("url",bannerList.get(position).getWebUrl());
                    intent.putExtra("needTitleBar", false);
                    break;
            }
            // Only case 1 reaches here without an intent, since it navigates inside MainActivity
            // instead.
            if(intent!=null){
                mContext.startActivity(intent);
            }
        }
    }
}
