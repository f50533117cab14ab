/*
 * Lists the current user's own comments, reusing rows through a ViewHolder. Each bind first resets
 * the like icon and the enabled state of the like area, then sets the avatar and nickname from
 * AppApplication.consumer, which are the same on every row, and the comment text and like count
 * from the item. If the item's like_status is "good", the liked icon is shown and the like area is
 * disabled. The row and the like area get new listeners on every bind, each reporting its own
 * action code and the current position.
 */
package com.alvavia.cointrade.adapter.me;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.MeComment;

import java.util.LinkedList;

/**
 * 我的评论列表适配器。
 * Every comment here is the logged-in user's own, so the avatar and name come from
 * AppApplication.consumer. Taps go to impl with an action code and the row position: 100 for the
 * row (open the commented video), 101 for the like area.
 */
public class MeRecord_MeCommentAdapter extends BaseAdapter {

	private LinkedList<MeComment> list;
	private Context context;
	private AdapterItemOnClickListener impl;

	public MeRecord_MeCommentAdapter(final LinkedList<MeComment> list, final Context context, AdapterItemOnClickListener impl) {
		super();
		this.list = list;
		this.context = context;
		this.impl = impl;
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
		// Inflation and the lookups of the child views happen only for a new row; recycled rows
		// take the holder from the tag.
		if (itemview == null) {
			holder = new ViewHolder();
			itemview = LayoutInflater.from(context).inflate(R.layout.itemview_merecord_mecomment, null);

			holder.layout_main = (LinearLayout) itemview.findViewById(R.id.layout_main);
			holder.iv_user = (SimpleDraweeView) itemview.findViewById(R.id.iv_user);
			holder.tv_userName = (TextView) itemview.findViewById(R.id.tv_userName);
			holder.tv_content = (TextView) itemview.findViewById(R.id.tv_content);
			holder.layout_look = (LinearLayout) itemview.findViewById(R.id.layout_look);
			holder.tv_lookNum = (TextView) itemview.findViewById(R.id.tv_lookNum);
			holder.iv_look = (ImageView) itemview.findViewById(R.id.iv_look);

			itemview.setTag(holder);
		} else {
			holder = (ViewHolder) itemview.getTag();
		}

		// Reset before the per-item branch, which only ever disables the like area.
		holder.layout_look.setEnabled(true);
		// The not-liked icon is the default, so a recycled row never keeps another comment's liked
		// icon.
		holder.iv_look.setImageResource(R.drawable.icon_addetails_comment_look_unlook);

		// The default avatar goes in first, and a null or empty user photo keeps it.
		holder.iv_user.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.icon_default_userhead));
		if (!TextUtils.isEmpty(AppApplication.consumer.getUser_photo())) {
			holder.iv_user.setImageURI(Uri.parse(AppApplication.consumer.getUser_photo()));
		}
		// The name is the logged-in user's nickname, not a field of the comment.
		holder.tv_userName.setText(AppApplication.consumer.getNickName());
		holder.tv_content.setText(list.get(position).getContent());
		// Once liked, the like area is disabled so it cannot be tapped a second time.
		if ("good".equals(list.get(position).getLike_status())) {
			holder.iv_look.setImageResource(R.drawable.icon_addetails_comment_look_looked);
			holder.layout_look.setEnabled(false);
		}
		// Appending "" turns the count into a String before it is passed to setText.
		holder.tv_lookNum.setText(list.get(position).getGood_num() + "");

		// The listener is set again on every bind, so it reports the position this row currently
		// shows.
		holder.layout_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(100, position);
				}
			}
		});
		// While the area is disabled because the comment is already liked, this listener is not
		// called, so action 101 is not reported for a liked comment.
		holder.layout_look.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(101, position);
				}
			}
		});

		return itemview;
	}

	private class ViewHolder {

		private LinearLayout layout_main;
		private SimpleDraweeView iv_user;
		private TextView tv_userName;
		private TextView tv_content;
		private LinearLayout layout_look;
		private TextView tv_lookNum;
		private ImageView iv_look;

	}

}
