/*
 * Fills a list of items with a picture, title, duration and up to three tags, and mixes in two
 * kinds of advertising. Row 0 can also show the app's own ad, taken from a list held on
 * AppApplication. Every second row (position 0, 2, 4, ...) can show a feed ad from adList, bound
 * through the ad SDK's registerViewForInteraction. Item and own-ad clicks go to the
 * AdapterItemOnClickListener with type 0 or 22 and the row position, and the SDK's interaction
 * callbacks arrive here but do nothing. Rows are recycled through a ViewHolder, so each bind first
 * resets every view it may change.
 */
package com.alvavia.cointrade.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.AdMessage;
import com.alvavia.cointrade.util.DateAndTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条的适配器。
 */

public class FirstPage_ADAdapter extends BaseAdapter implements TTNativeAd.AdInteractionListener{

    private Context context;
    private List<AdMessage> list;
    /**
     * Feed ads from the SDK, indexed by position divided by showMyAdSpaceIndex rather than by row
     * position. When this is null, no feed ad is shown.
     */
    private List<TTFeedAd> adList;
    private Resources res;
    /**
     * 监听器，监听点击事件。
     */
    private AdapterItemOnClickListener impl;

    /**
     * 多少个数据显示一次广告数据。
     */
    private int showMyAdSpaceIndex = 2;

    /**
     * The listener may be null, and the click handlers check it before calling.
     */
    public FirstPage_ADAdapter(List<AdMessage> list,List<TTFeedAd> adList,Context context,
                                  AdapterItemOnClickListener listener) {
        this.list = list;
        this.context = context;
        this.adList = adList;
        impl = listener;
        res = context.getResources();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and kept in its tag, so reused rows skip
        // findViewById.
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_firstpage_adlist,null);
            holder.layout_mian = convertView.findViewById(R.id.layout_mian);
            holder.iv_pic = convertView.findViewById(R.id.iv_pic);
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_tag01 = convertView.findViewById(R.id.tv_tag01);
            holder.tv_tag02 = convertView.findViewById(R.id.tv_tag02);
            holder.tv_tag03 = convertView.findViewById(R.id.tv_tag03);
            holder.iv_loadmyadpic = convertView.findViewById(R.id.iv_loadmyadpic);
            holder.layout_ad = convertView.findViewById(R.id.layout_ad);
            holder.layout_myad = convertView.findViewById(R.id.layout_myad);
            holder.iv_adpic = convertView.findViewById(R.id.iv_adpic);
            holder.tv_adtitle = convertView.findViewById(R.id.tv_adtitle);
            holder.iv_csjlogo = convertView.findViewById(R.id.iv_csjlogo);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still carries the previous row's images, tags and ad layouts. They are
        // reset to the default picture and hidden before this row's data is applied.
        holder.iv_pic.setImageURI(Uri.parse("res://"+context.getPackageName()+"/"+ R.drawable.img_default_300_200));
        holder.iv_adpic.setImageURI(Uri.parse("res://"+context.getPackageName()+"/"+R.drawable.img_default_300_200));
        holder.tv_tag01.setVisibility(View.GONE);
        holder.tv_tag02.setVisibility(View.GONE);
        holder.tv_tag03.setVisibility(View.GONE);
        holder.layout_myad.setVisibility(View.GONE);
        holder.layout_ad.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(list.get(position).getImages())){
            holder.iv_pic.setImageURI(Uri.parse(list.get(position).getImages()));
        }
        //如果是第一个的词，那么判断是否有广告，如果有，那么显示添加广告。
        if(position==0){
            // Uses the first own-ad entry because position is 0 here. Its picture is loaded only
            // when its type is 2 and the picture URL is not empty.
            if(AppApplication.myAdAllList!=null&&!AppApplication.myAdAllList.isEmpty()){
                holder.layout_myad.setVisibility(View.VISIBLE);
                if(AppApplication.myAdAllList.get(position).getType()==2){
                    String adPicUrl = AppApplication.myAdAllList.get(position).getPic();
                    if(!TextUtils.isEmpty(adPicUrl))
                        holder.iv_loadmyadpic.setImageURI(Uri.parse(adPicUrl));
                }
                holder.layout_myad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(impl!=null){
                            // Type 22 tells the listener this is the own-ad click rather than an
                            // item click.
                            impl.onAdapterItemOnClick(22,position);
                        }
                    }
                });
            }
        }
        holder.tv_time.setText(DateAndTimeUtil.getShowAudioLengthTimePoint(list.get(position).getDuration()));
        holder.tv_title.setText(list.get(position).getTitle());
        if(list.get(position).getTagList()!=null&&!list.get(position).getTagList().isEmpty()){
            // The cases have no break between them. So three tags set views 3, 2 and 1, two tags
            // set views 2 and 1, and one tag sets only view 1. A tag whose is_click is 1 is shown
            // in red, and the others in white.
            switch (list.get(position).getTagList().size()){
                case 3:
                    holder.tv_tag03.setVisibility(View.VISIBLE);
                    holder.tv_tag03.setText(list.get(position).getTagList().get(2).getName());
                    if(list.get(position).getTagList().get(2).getIs_click()==1){
                        holder.tv_tag03.setTextColor(res.getColor(R.color.red_ff2357));
                    }else{
                        holder.tv_tag03.setTextColor(res.getColor(R.color.white_ffffff));
                    }
                case 2:
                    holder.tv_tag02.setVisibility(View.VISIBLE);
                    holder.tv_tag02.setText(list.get(position).getTagList().get(1).getName());
                    if(list.get(position).getTagList().get(1).getIs_click()==1){
                        holder.tv_tag02.setTextColor(res.getColor(R.color.red_ff2357));
                    }else{
                        holder.tv_tag02.setTextColor(res.getColor(R.color.white_ffffff));
                    }
                case 1:
                    holder.tv_tag01.setVisibility(View.VISIBLE);
                    holder.tv_tag01.setText(list.get(position).getTagList().get(0).getName());
                    if(list.get(position).getTagList().get(0).getIs_click()==1){
                        holder.tv_tag01.setTextColor(res.getColor(R.color.red_ff2357));
                    }else{
                        holder.tv_tag01.setTextColor(res.getColor(R.color.white_ffffff));
                    }
                break;
            }
        }
        holder.layout_mian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(impl!=null){
                    impl.onAdapterItemOnClick(0,position);
                }
            }
        });

        // With the value 2, positions 0, 2 and 4 try the feed ads at index 0, 1 and 2. Odd
        // positions keep the ad slot hidden by the reset above.
        if(adList!=null&&position%showMyAdSpaceIndex==0){
            showMissageAd(position,holder,convertView);
        }
        return convertView;
    }

    /**
     * 显示广告信息。
     */
    private void showMissageAd(int position,ViewHolder holder,View view){
        // The ad layout is made visible first and hidden again below when no ad exists for this
        // index.
        holder.layout_ad.setVisibility(View.VISIBLE);
        // Worked example: position 4 gives index 2. That ad is shown only when adList has at least
        // 3 entries, because index must be below size.
        int index = position==0?0:position/showMyAdSpaceIndex;
        if(index<adList.size()&&adList.get(index)!=null){
            holder.layout_ad.setVisibility(View.VISIBLE);
            TTFeedAd ad = adList.get(index);
            //如果数据来源不为空，就显示数据来源。
            if(!TextUtils.isEmpty(ad.getSource())){
                holder.tv_adtitle.setText(ad.getSource()+"--"+ad.getDescription());
            }else{
                holder.tv_adtitle.setText(ad.getDescription());
            }
            //根据图片列表是否不为空显示图片。
            if(!ad.getImageList().isEmpty()){
                // Only the first image of the ad is used.
                holder.iv_adpic.setImageURI(Uri.parse(ad.getImageList().get(0).getImageUrl()));
            }
            holder.iv_csjlogo.setImageBitmap(ad.getAdLogo());
            List<View> clickViews = new ArrayList<>();
            clickViews.add(holder.layout_ad);
            // The whole row is passed as the container, and the ad layout as both the click and
            // the creative-click view, with this adapter as the interaction listener.
            ad.registerViewForInteraction((ViewGroup) view, clickViews, clickViews, this);
        }else{
            holder.layout_ad.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdClicked(View view, TTNativeAd ad) {

    }

    @Override
    public void onAdCreativeClick(View view, TTNativeAd ad) {

    }

    @Override
    public void onAdShow(TTNativeAd ad) {

    }

    /**
     * Holds the views of one inflated row so getView can rebind them without looking them up
     * again.
     */
    private class ViewHolder{
        private LinearLayout layout_mian;
        /**
         * 图片。
         */
        private SimpleDraweeView iv_pic;
        /**
         * 标题。
         */
        private TextView tv_title;
        /**
         * 时长和标签。
         */
        private TextView tv_time,tv_tag01,tv_tag02,tv_tag03;
        /**
         * 广告及我的广告
         */
        private SimpleDraweeView iv_loadmyadpic;
        private LinearLayout layout_ad,layout_myad;
        /**
         * 广告的图片和广告的描述。
         */
        private SimpleDraweeView iv_adpic,iv_csjlogo;
        private TextView tv_adtitle;
    }
}
