package com.alvavia.cointrade.adapter.ad;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.bean.CommentRely;

import java.util.LinkedList;

/**
 * 评论的回复列表适配器。
 * Each row shows the replier's avatar, name and reply. It keeps the caller's list by reference;
 * the caller adds new replies at the head and calls notifyDataSetChanged.
 */
public class AdDetails_CommentRelyListAdapter extends BaseAdapter {

	private LinkedList<CommentRely> list;
	private Context context;

	public AdDetails_CommentRelyListAdapter(final LinkedList<CommentRely> list, final Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(final int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View itemview, final ViewGroup parent) {
		ViewHolder holder;
		if (itemview == null) {
			holder = new ViewHolder();
			itemview = LayoutInflater.from(context).inflate(R.layout.itemview_ad_commentrely, null);

			holder.iv_user = (SimpleDraweeView) itemview.findViewById(R.id.iv_user);
			holder.tv_userName = (TextView) itemview.findViewById(R.id.tv_userName);
			holder.tv_content = (TextView) itemview.findViewById(R.id.tv_content);

			itemview.setTag(holder);
		} else {
			holder = (ViewHolder) itemview.getTag();
		}

		// The default avatar is set on every bind, so a recycled row never keeps another
		// replier's picture; a null or empty avatar keeps it.
		holder.iv_user.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.icon_default_userhead));
		if (!TextUtils.isEmpty(list.get(position).getAvatar())) {
			holder.iv_user.setImageURI(Uri.parse(list.get(position).getAvatar()));
		}
		holder.tv_userName.setText(list.get(position).getUsername());
		holder.tv_content.setText(list.get(position).getContent());

		return itemview;
	}

	private class ViewHolder {

		private SimpleDraweeView iv_user;//回复人头像
		private TextView tv_userName;//回复人昵称
		private TextView tv_content;//回复内容

	}

}
