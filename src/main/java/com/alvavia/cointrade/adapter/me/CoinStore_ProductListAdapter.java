/*
 * Binds store products to grid cells, reusing cells through a ViewHolder kept in each view's tag.
 * Each bind resets the picture to a bundled placeholder, loads the product image over it when
 * there is one, and fills in the title and the price followed by "金币". The tap listener is bound
 * again on every call, so it reports the position the cell currently shows.
 */
package com.alvavia.cointrade.adapter.me;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.bean.StoreProduct;

import java.util.ArrayList;

/**
 * 金币商城的商品列表适配器（GridView）。
 * A tap on a product reports action 0 with its position. It keeps the caller's list by reference.
 */
public class CoinStore_ProductListAdapter extends BaseAdapter {
    private ArrayList<StoreProduct> list;
    private Context context;
    private AdapterItemOnClickListener impl;

    public CoinStore_ProductListAdapter(ArrayList<StoreProduct> list, Context context, AdapterItemOnClickListener impl) {
        this.list = list;
        this.context = context;
        this.impl = impl;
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
        ViewHolder holder = null;

        // A new cell is inflated and its child views are looked up once; a recycled cell reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_coinstore_product, null);

            holder.layout_main = (LinearLayout) convertView.findViewById(R.id.layout_main);
            holder.iv_pic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The placeholder is set first, so a recycled cell never keeps another product's picture.
        holder.iv_pic.setImageURI(Uri.parse("res://"+context.getPackageName()+"/"+ R.drawable.img_default_300_200));
        // A null or empty image link leaves the placeholder showing.
        if(!TextUtils.isEmpty(list.get(position).getImage())){
            holder.iv_pic.setImageURI(Uri.parse(list.get(position).getImage()));
        }
        holder.tv_title.setText(list.get(position).getTitle());
        // The unit is appended to the raw price, so a price of 500 shows as "500金币".
        holder.tv_price.setText(list.get(position).getPrice()+"金币");

        // The listener is replaced on every bind, so a recycled cell never reports the position it
        // showed before.
        holder.layout_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if(impl!=null){
                    impl.onAdapterItemOnClick(0,position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout layout_main;
        private SimpleDraweeView iv_pic;//商品图片
        private TextView tv_title;//商品名称
        private TextView tv_price;//商品价格（金币）
    }
}
