package com.alvavia.cointrade.adapter.ad;

import android.content.Context;

import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.adapter.intension.IntensionDetails_CommentAdapter;
import com.alvavia.cointrade.bean.AdComment;

import java.util.LinkedList;

/**
 * ListView adapter for the comments of one video: the same rows as an item's comments. Taps go to impl with an
 * action code and the row position: 0 for the row, 101 for the like area, 102 for the more-replies button.
 */
public class AdDetails_CommentAdapter extends IntensionDetails_CommentAdapter {

	@SuppressWarnings("unchecked")
	public AdDetails_CommentAdapter(final LinkedList<AdComment> list, final Context context, AdapterItemOnClickListener impl) {
		super((LinkedList) list, context, impl);
	}
}
