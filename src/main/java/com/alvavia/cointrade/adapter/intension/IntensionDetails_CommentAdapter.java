/*
 * Binds a LinkedList of IntensionComment items to list rows showing the commenter's avatar and
 * name, the comment text, a look count and toggle, and up to two inline replies. Rows are inflated
 * once and then reused through a ViewHolder kept in the view's tag. For that reason getView first
 * resets every conditional view and then applies the current comment's data. Taps are not handled
 * here; they go to the AdapterItemOnClickListener as an action code plus the row position.
 */
package com.alvavia.cointrade.adapter.intension;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.bean.IntensionComment;

import java.util.LinkedList;

public class IntensionDetails_CommentAdapter extends BaseAdapter{
	
	private LinkedList<IntensionComment> list;
	private Context context;
	private AdapterItemOnClickListener impl;

	/**
	 * Keeps the caller's list reference rather than a copy, so the caller's later edits appear
	 * after notifyDataSetChanged. impl may be null, in which case taps are ignored.
	 */
	public IntensionDetails_CommentAdapter(final LinkedList<IntensionComment> list, final Context context, AdapterItemOnClickListener impl) {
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
		// The row position doubles as the id, so ids change when comments are inserted or removed
		// ahead of a row.
		return position;
	}

	@Override
	public View getView(final int position, View itemview, final ViewGroup parent) {
		ViewHolder holder;
		if (itemview == null) {
			holder = new ViewHolder();
            // Because the parent passed here is null, the layout parameters declared on the row's
            // root in XML are not applied.
            itemview = LayoutInflater.from(context).inflate(R.layout.itemview_ad_comment, null);
            
            holder.layout_main = (LinearLayout) itemview.findViewById(R.id.layout_main);
            holder.iv_user = (SimpleDraweeView) itemview.findViewById(R.id.iv_user);
            holder.tv_userName = (TextView) itemview.findViewById(R.id.tv_userName);
            holder.tv_content = (TextView) itemview.findViewById(R.id.tv_content);
            holder.layout_look = (LinearLayout) itemview.findViewById(R.id.layout_look);
            holder.tv_lookNum = (TextView) itemview.findViewById(R.id.tv_lookNum);
            holder.iv_look = (ImageView) itemview.findViewById(R.id.iv_look);
            holder.layout_reply = (LinearLayout) itemview.findViewById(R.id.layout_reply);
            holder.replyLayout_01 = (LinearLayout) itemview.findViewById(R.id.replyLayout_01);
            holder.replyLayout_02 = (LinearLayout) itemview.findViewById(R.id.replyLayout_02);
            holder.tv_replyUser01 = (TextView) itemview.findViewById(R.id.tv_replyUser01);
            holder.tv_replyContent01 = (TextView) itemview.findViewById(R.id.tv_replyContent01);
            holder.tv_replyUser02 = (TextView) itemview.findViewById(R.id.tv_replyUser02);
            holder.tv_replyContent02 = (TextView) itemview.findViewById(R.id.tv_replyContent02);
            holder.btn_moreReply = (Button) itemview.findViewById(R.id.btn_moreReply);
            
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups
            // above.
            itemview.setTag(holder);
        } else {
            holder = (ViewHolder) itemview.getTag();
        }
		
		// A recycled row still carries the previous comment's state. The enabled look area, hidden
		// replies, hidden more-replies button and unlooked icon are therefore restored before the
		// current comment is applied.
		holder.layout_look.setEnabled(true);
		holder.layout_reply.setVisibility(View.GONE);
		holder.replyLayout_01.setVisibility(View.GONE);
		holder.replyLayout_02.setVisibility(View.GONE);
		holder.btn_moreReply.setVisibility(View.GONE);
		holder.iv_look.setImageResource(R.drawable.icon_addetails_comment_look_unlook);
		
		// default avatar drawable resource
		holder.iv_user.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.icon_default_userhead));
		// A null or empty avatar URL keeps the default image set just above.
		if (!TextUtils.isEmpty(list.get(position).getAvatar())) {
			holder.iv_user.setImageURI(Uri.parse(list.get(position).getAvatar()));
		}
		holder.tv_userName.setText(list.get(position).getUserName());
		holder.tv_content.setText(list.get(position).getContent());
		// A status of "good" swaps in the looked icon and disables the look area, so its listener
		// no longer fires. The status must be non-null, or equals throws a NullPointerException.
		if (list.get(position).getLike_status().equals("good")) {
			holder.iv_look.setImageResource(R.drawable.icon_addetails_comment_look_looked);
			holder.layout_look.setEnabled(false);
        } 
		holder.tv_lookNum.setText(list.get(position).getGood_num()+"");
		// At most the first two replies are shown inline. The more-replies button depends on
		// reply_num rather than the list size. For example, reply_num 5 with two loaded replies
		// shows both reply rows plus a button quoting 5.
		if (list.get(position).getReplyList() != null && list.get(position).getReplyList().size() > 0) {
			holder.layout_reply.setVisibility(View.VISIBLE);
			
			holder.replyLayout_01.setVisibility(View.VISIBLE);
			holder.tv_replyUser01.setText(list.get(position).getReplyList().get(0).getUsername()+": ");
			holder.tv_replyContent01.setText(list.get(position).getReplyList().get(0).getContent());
			if ((list.get(position).getReplyList().size()) > 1) {
				holder.replyLayout_02.setVisibility(View.VISIBLE);
				holder.tv_replyUser02.setText(list.get(position).getReplyList().get(1).getUsername()+": ");
				holder.tv_replyContent02.setText(list.get(position).getReplyList().get(1).getContent());
			}
			if (list.get(position).getReply_num() > 2) {
				holder.btn_moreReply.setText("共"+list.get(position).getReply_num()+"条回复 > ");
				holder.btn_moreReply.setVisibility(View.VISIBLE);
			}
			
		} 
		
		// Listeners are recreated on each bind so they capture this row's position. The row sends
		// code 0, the look area sends 101, and the more-replies button sends 102.
		holder.layout_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(0, position);
				}
				
			}
		});
		holder.layout_look.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(101, position);
				}
				
			}
		});
		holder.btn_moreReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(102, position);
				}
				
			}
		});
		
		return itemview;
	}

	/**
	 * Child views of one row, looked up once at inflation and reused on every later bind.
	 */
	private class ViewHolder {
		
		private LinearLayout layout_main;
		private SimpleDraweeView iv_user;
		private TextView tv_userName;
		private TextView tv_content;
		private LinearLayout layout_look;
		private TextView tv_lookNum;
		private ImageView iv_look;
		private LinearLayout layout_reply;
		private LinearLayout replyLayout_01;
		private LinearLayout replyLayout_02;
		private TextView tv_replyUser01;
		private TextView tv_replyContent01;
		private TextView tv_replyUser02;
		private TextView tv_replyContent02;
		private Button btn_moreReply;
		
	}
	
}
