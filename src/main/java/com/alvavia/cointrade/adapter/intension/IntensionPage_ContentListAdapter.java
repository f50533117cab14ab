/*
 * Feeds a ListView with IntensionContent rows, some of which also show a feed ad from a TTFeedAd
 * list. getView reuses inflated rows through a ViewHolder and resets every conditional view. It
 * then switches on the item's type: 1 shows text, 2 shows up to three images, 3 shows a GIF with a
 * play button, and other types show only the tag, counts and action bar. Images load through
 * Fresco SimpleDraweeViews, with the main Fresco disk cache queried by URL first. Taps go to the
 * AdapterItemOnClickListener as action codes with the row position, and each ad's views are
 * registered with the ad SDK using this adapter as listener.
 */
package com.alvavia.cointrade.adapter.intension;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.IntensionContent;
import com.alvavia.cointrade.util.BasicUtil;

import java.util.ArrayList;
import java.util.List;

public class IntensionPage_ContentListAdapter extends BaseAdapter implements TTNativeAd.AdInteractionListener {
	
	private ArrayList<IntensionContent> list;
	private List<TTFeedAd> adList;
	private Context context;
	private AdapterItemOnClickListener impl;
	private int startPlayIndex = 1000000000;
	/**
	 * Fresco's main disk cache, fetched once in the constructor, so Fresco must be initialized
	 * before this adapter is built.
	 */
	private FileCache fileCache;
	private int showPosition = 0;
	/**
	 * 列表是否正在滑动。
	 */
	private boolean flagBusy = false;
	/**
	 * Ad spacing: rows whose position is a multiple of this value get an ad slot, and the ad index
	 * is the position divided by it. With 2, rows 0, 2 and 4 map to ads 0, 1 and 2.
	 */
	private int showMyAdSpaceIndex = 2;

	/**
	 * Keeps the caller's list references. A null adList turns ads off, and a null impl turns tap
	 * forwarding off.
	 */
	public IntensionPage_ContentListAdapter(final ArrayList<IntensionContent> list, List<TTFeedAd> adList, final Context context, AdapterItemOnClickListener impl) {
		super();
		this.list = list;
		this.context = context;
		this.impl = impl;
		this.adList = adList;
		fileCache = Fresco.getImagePipelineFactory().getMainFileCache();
	}

	@Override
	public int getCount() {
		// The count is the content list size; ads live inside content rows and add no rows of
		// their own.
		return list.size();
	}

	@Override
	public Object getItem(final int index) {
		// Returns the content item, not an ad, even for rows that also show one.
		return list.get(index);
	}

	@Override
	public long getItemId(final int index) {
		// The position serves as the id, so ids shift when rows are inserted or removed ahead of
		// it.
		return index;
	}

	@Override
	public View getView(final int position, View itemview, final ViewGroup arg2) {
		// Records the most recently bound row; the ad code below receives the position through its
		// own parameter.
		showPosition = position;
		ViewHolder holder;
		if (itemview == null) {
			holder = new ViewHolder();
            itemview = LayoutInflater.from(context).inflate(R.layout.itemview_intensionpage_contentlist, null);
            
            holder.layout_main = (LinearLayout) itemview.findViewById(R.id.layout_main);
            holder.tv_tag = (TextView) itemview.findViewById(R.id.tv_tag);
            holder.tv_content = (TextView) itemview.findViewById(R.id.tv_content);
            holder.layout_pic01 = (RelativeLayout) itemview.findViewById(R.id.layout_pic01);
            holder.iv_single = (SimpleDraweeView) itemview.findViewById(R.id.iv_single);
            holder.btn_lookSinglePic = (Button) itemview.findViewById(R.id.btn_lookSinglePic);
            holder.layout_pic02 = (LinearLayout) itemview.findViewById(R.id.layout_pic02);
            holder.btn_gifPlay = (Button) itemview.findViewById(R.id.btn_gifPlay);
            holder.iv_multi_01 = (SimpleDraweeView) itemview.findViewById(R.id.iv_multi_01);
            holder.iv_multi_02 = (SimpleDraweeView) itemview.findViewById(R.id.iv_multi_02);
            holder.iv_multi_03 = (SimpleDraweeView) itemview.findViewById(R.id.iv_multi_03);
            holder.layout_look = (LinearLayout) itemview.findViewById(R.id.layout_look);
            holder.tv_lookNum = (TextView) itemview.findViewById(R.id.tv_lookNum);
            holder.iv_look = (ImageView) itemview.findViewById(R.id.iv_look);
            holder.iv_cai = (ImageView) itemview.findViewById(R.id.iv_cai);
            holder.layout_cai = (LinearLayout) itemview.findViewById(R.id.layout_cai);
            holder.tv_caiNum = (TextView) itemview.findViewById(R.id.tv_caiNum);
            holder.layout_comment = (LinearLayout) itemview.findViewById(R.id.layout_comment);
            holder.tv_commentNum = (TextView) itemview.findViewById(R.id.tv_commentNum);
            holder.layout_share = (LinearLayout) itemview.findViewById(R.id.layout_share);
            holder.layout_ad = (LinearLayout) itemview.findViewById(R.id.layout_ad);
            holder.iv_adpic = (SimpleDraweeView) itemview.findViewById(R.id.iv_adpic);
            holder.tv_adtitle = (TextView) itemview.findViewById(R.id.tv_adtitle);
            holder.iv_csjlogo = (SimpleDraweeView) itemview.findViewById(R.id.iv_csjlogo);
            
            itemview.setTag(holder);
        } else {
            holder = (ViewHolder) itemview.getTag();
        }
		
		// Because rows are recycled, every optional area is reset first: picture areas and text
		// hidden, grid slots invisible, play and view-picture buttons hidden, look and cai areas
		// re-enabled with normal icons, placeholders loaded and the ad slot hidden. Without this,
		// a reused row would show the previous item's pictures, highlights or ad.
		holder.layout_pic01.setVisibility(View.GONE);
		holder.layout_pic02.setVisibility(View.GONE);
		holder.tv_content.setVisibility(View.GONE);
		
		// INVISIBLE rather than GONE keeps each grid slot's space, so with two images the empty
		// third slot still holds its width.
		holder.iv_multi_03.setVisibility(View.INVISIBLE);
		holder.iv_multi_02.setVisibility(View.INVISIBLE);
		holder.iv_multi_01.setVisibility(View.INVISIBLE);
		
		holder.btn_gifPlay.setVisibility(View.GONE);
		holder.btn_lookSinglePic.setVisibility(View.GONE);
		holder.layout_look.setEnabled(true);
		holder.layout_cai.setEnabled(true);
		holder.iv_look.setImageResource(R.drawable.icon_intension_look_normal);
		holder.iv_cai.setImageResource(R.drawable.icon_intension_cai_normal);
		
		// loading placeholder drawable resource
		holder.iv_single.setImageURI(Uri.parse("res://" +context.getPackageName() + "/" + R.drawable.img_default_300_200));
		holder.iv_multi_03.setImageURI(Uri.parse("res://" +context.getPackageName() + "/" + R.drawable.img_default_300_200));
		holder.iv_multi_02.setImageURI(Uri.parse("res://" +context.getPackageName() + "/" + R.drawable.img_default_300_200));
		holder.iv_multi_01.setImageURI(Uri.parse("res://" +context.getPackageName() + "/" + R.drawable.img_default_300_200));
		holder.layout_ad.setVisibility(View.GONE);
		holder.iv_adpic.setImageURI(Uri.parse("res://" +context.getPackageName() + "/" + R.drawable.img_default_300_200));

		// The category name is set on every row, whatever the type.
		holder.tv_tag.setText(list.get(position).getCname());
		
		switch (list.get(position).getType()) {
		case 1://纯文本
			holder.tv_content.setVisibility(View.VISIBLE);
			// The content is rendered as HTML when the server URL prefix contains "test", and
			// otherwise goes through BasicUtil.dealwithContentSymbol. Both paths first drop empty
			// "<p><br></p>" paragraphs.
			if (BasicUtil.WEBSERVER_URL_FRONT.contains("test")) {
				String contentString = list.get(position).getContent().replace("<p><br></p>", "");
				holder.tv_content.setText(Html.fromHtml(contentString));
			} else {
				String contentString = list.get(position).getContent().replace("<p><br></p>", "");
				holder.tv_content.setText(BasicUtil.dealwithContentSymbol(contentString));
			}
			break;
		case 2://图片
			// For image posts the title, not the content, is the caption, and it is shown only
			// when non-empty.
			if (!TextUtils.isEmpty(list.get(position).getTitle())) {
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_content.setText(BasicUtil.dealwithContentSymbol(list.get(position).getTitle()));
			}
			// The image count picks the layout. One image uses the large single view plus the
			// view-picture button. Two or three fill the grid slots in order. Zero shows no
			// picture area. Four or more show the first three in the grid.
			if (list.get(position).getImagesList() != null) {
				// A null image list skips this switch, leaving the picture areas hidden.
				switch (list.get(position).getImagesList().size()) {
				case 0:
					
					break;
				case 1:
					holder.layout_pic01.setVisibility(View.VISIBLE);
					holder.btn_lookSinglePic.setVisibility(View.VISIBLE);
					// When is_cut is 1 and image_simple is non-empty, that URL goes into the
					// single view; otherwise the first entry of the image list is used.
					if (list.get(position).getIs_cut() == 1 && !TextUtils.isEmpty(list.get(position).getImage_simple())) {
						// The disk cache is queried with the image URL itself as the key before
						// the URL is loaded.
						FileBinaryResource fileCacheResource = (FileBinaryResource)fileCache.getResource(new SimpleCacheKey(list.get(position).getImage_simple()));
						if (fileCacheResource != null) {
							holder.iv_single.setImageURI(Uri.parse(list.get(position).getImage_simple()));
						} else {
							holder.iv_single.setImageURI(Uri.parse(list.get(position).getImage_simple()));
						}
					} else {
						String url = list.get(position).getImagesList().get(0);
						FileBinaryResource fileCacheResource = (FileBinaryResource)fileCache.getResource(new SimpleCacheKey(url));
						if (fileCacheResource != null) {
							holder.iv_single.setImageURI(Uri.parse(url));
						} else {
							holder.iv_single.setImageURI(Uri.parse(url));
						}
					}
					break;
				case 2:
					holder.layout_pic02.setVisibility(View.VISIBLE);
					// iv_multi_01 takes image 0 and iv_multi_02 takes image 1, while iv_multi_03
					// stays invisible.
					holder.iv_multi_02.setVisibility(View.VISIBLE);
					holder.iv_multi_01.setVisibility(View.VISIBLE);
					FileBinaryResource fileCacheResource2 = (FileBinaryResource)fileCache.getResource(new SimpleCacheKey(list.get(position).getImagesList().get(1)));
					if (fileCacheResource2 != null) {
						holder.iv_multi_02.setImageURI(Uri.parse(list.get(position).getImagesList().get(1)));
					} else {
						holder.iv_multi_02.setImageURI(Uri.parse(list.get(position).getImagesList().get(1)));
					}
					FileBinaryResource fileCacheResource1 = (FileBinaryResource)fileCache.getResource(new SimpleCacheKey(list.get(position).getImagesList().get(0)));
					if (fileCacheResource1 != null) {
						holder.iv_multi_01.setImageURI(Uri.parse(list.get(position).getImagesList().get(0)));
					} else {
						holder.iv_multi_01.setImageURI(Uri.parse(list.get(position).getImagesList().get(0)));
					}
					break;
				case 3:
					holder.layout_pic02.setVisibility(View.VISIBLE);
					holder.iv_multi_03.setVisibility(View.VISIBLE);
					holder.iv_multi_02.setVisibility(View.VISIBLE);
					holder.iv_multi_01.setVisibility(View.VISIBLE);
					FileBinaryResource fileCacheResource3 = (FileBinaryResource)fileCache.getResource(new SimpleCacheKey(list.get(position).getImagesList().get(2)));
					if (fileCacheResource3 != null) {
						holder.iv_multi_03.setImageURI(Uri.parse(list.get(position).getImagesList().get(2)));
					} else {
						holder.iv_multi_03.setImageURI(Uri.parse(list.get(position).getImagesList().get(2)));
					}
					FileBinaryResource fileCacheResource2_3 = (FileBinaryResource)fileCache.getResource(new SimpleCacheKey(list.get(position).getImagesList().get(1)));
					if (fileCacheResource2_3 != null) {
						holder.iv_multi_02.setImageURI(Uri.parse(list.get(position).getImagesList().get(1)));
					} else {
						holder.iv_multi_02.setImageURI(Uri.parse(list.get(position).getImagesList().get(1)));
					}
					FileBinaryResource fileCacheResource1_3 = (FileBinaryResource)fileCache.getResource(new SimpleCacheKey(list.get(position).getImagesList().get(0)));
					if (fileCacheResource1_3 != null) {
						holder.iv_multi_01.setImageURI(Uri.parse(list.get(position).getImagesList().get(0)));
					} else {
						holder.iv_multi_01.setImageURI(Uri.parse(list.get(position).getImagesList().get(0)));
					}
					break;
				default:
					holder.layout_pic02.setVisibility(View.VISIBLE);
					holder.iv_multi_03.setVisibility(View.VISIBLE);
					holder.iv_multi_02.setVisibility(View.VISIBLE);
					holder.iv_multi_01.setVisibility(View.VISIBLE);
					holder.iv_multi_03.setImageURI(Uri.parse(list.get(position).getImagesList().get(2)));
					holder.iv_multi_02.setImageURI(Uri.parse(list.get(position).getImagesList().get(1)));
					holder.iv_multi_01.setImageURI(Uri.parse(list.get(position).getImagesList().get(0)));
					break;
				}
				
			}
			break;
		case 3://GIF
			if (!TextUtils.isEmpty(list.get(position).getTitle())) {
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_content.setText(BasicUtil.dealwithContentSymbol(list.get(position).getTitle()));
			}
			// GIFs reuse the single-picture area, but the view-picture button stays hidden for
			// them.
			holder.layout_pic01.setVisibility(View.VISIBLE);
			// gif_simple is preferred over gifUrl. When both are empty, the placeholder stays and
			// the play button stays hidden.
			String url = "";
			if (!TextUtils.isEmpty(list.get(position).getGif_simple())) {
				url = list.get(position).getGif_simple();
			} else {
				url = list.get(position).getGifUrl();
			}
			if (!TextUtils.isEmpty(url)) {
				FileBinaryResource fileCacheResource = (FileBinaryResource)fileCache.getResource(new SimpleCacheKey(url));
				if (fileCacheResource != null) {
					holder.btn_gifPlay.setVisibility(View.VISIBLE);
					holder.iv_single.setImageURI(Uri.parse(url));
				} else {
					holder.iv_single.setImageURI(Uri.parse(url));
					holder.btn_gifPlay.setVisibility(View.VISIBLE);
				}
				
			}
			break;
		default:
			break;
		}
		
		// Counts are turned into strings by concatenation, since setText with a bare int would be
		// read as a resource id.
		holder.tv_lookNum.setText(list.get(position).getGood_num()+"");
		holder.tv_caiNum.setText(list.get(position).getBad_num()+"");
		
		// "good" highlights and disables the look area, "bad" highlights and disables the cai
		// area, and any other value leaves both enabled. A disabled area ignores taps, so its code
		// is not sent again for this row. The status must be non-null.
		if (list.get(position).getLike_status().equals("good")) {
			holder.iv_look.setImageResource(R.drawable.icon_intension_look_highlight);
			holder.layout_look.setEnabled(false);
        } else if (list.get(position).getLike_status().equals("bad")) {
        	holder.iv_cai.setImageResource(R.drawable.icon_intension_cai_highlight);
        	holder.layout_cai.setEnabled(false);
        }
		
		holder.tv_commentNum.setText(list.get(position).getComment_num()+"");
		
		// Taps report an action code with the row position: 0 the row and the GIF play button,
		// 101 like, 102 dislike, 104 share, 100000 the single picture, 100001-100003 grid pictures.
		holder.btn_gifPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(0, position);
				}
			}
		});
		// Like the play-button listener above, each listener is rebuilt on every bind. That way it
		// captures this row's position rather than the one the recycled view last showed.
		holder.layout_look.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(101, position);
				}
			}
		});
		
		holder.layout_cai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(102, position);
				}
			}
		});
		
		holder.layout_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the row tap, not the GIF play button, also calls
				// AppApplication.actionToAddUserLookTime before forwarding code 0.
				AppApplication.actionToAddUserLookTime();
				if (impl != null) {
					impl.onAdapterItemOnClick(0, position);
				}
			}
		});
		holder.btn_lookSinglePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(100000, position);
				}
			}
		});
		// Grid taps report which slot was tapped. With the binding above, 100001 is image index 0,
		// 100002 is index 1 and 100003 is index 2.
		holder.iv_multi_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(100001, position);
				}
			}
		});
		holder.iv_multi_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(100002, position);
				}
			}
		});
		holder.iv_multi_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(100003, position);
				}
			}
		});
		holder.layout_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (impl != null) {
					impl.onAdapterItemOnClick(104, position);
				}
			}
		});
		
		// A null adList disables ads. Even positions try to show an ad, while odd rows keep the
		// slot hidden from the reset above, so a recycled row does not keep an earlier ad. For
		// example, row 4 calls showMissageAd and row 5 does not.
		if (adList != null && position % showMyAdSpaceIndex == 0) {
			showMissageAd(position, holder, itemview);
		}
		return itemview;
	}
	
	
	/**
	 * The three AdInteractionListener callbacks are empty; the adapter is passed as the listener
	 * when an ad's views are registered.
	 */
	@Override
    public void onAdShow(TTNativeAd ad) {

    }

    @Override
    public void onAdClicked(View view, TTNativeAd ad) {

    }

    @Override
    public void onAdCreativeClick(View view, TTNativeAd ad) {

    }

	/**
	 * Fills a row's ad slot from adList. The ad index is showPosition / showMyAdSpaceIndex; for
	 * example, row 6 uses ad 3. The slot is hidden again when that index is at or beyond
	 * adList.size() or the entry is null.
	 */
	private void showMissageAd(final int showPosition, ViewHolder holder, View itemview) {
		// The slot is shown before the index check and hidden again if no ad is available for this
		// row.
		holder.layout_ad.setVisibility(View.VISIBLE);
		int adPosition;
		if (showPosition == 0) {
			adPosition = 0;
		} else {
			adPosition = showPosition / showMyAdSpaceIndex;
		}
		if (adPosition >= adList.size() || adList.get(adPosition) == null) {
			holder.layout_ad.setVisibility(View.GONE);
			return;
		}
		holder.layout_ad.setVisibility(View.VISIBLE);
		TTFeedAd ad = adList.get(adPosition);
		// The title reads "source--description" when the ad has a source, and otherwise just the
		// description. A source "A" with description "B" gives "A--B".
		if (!TextUtils.isEmpty(ad.getSource())) {
			holder.tv_adtitle.setText(ad.getSource() + "--" + ad.getDescription());
		} else {
			holder.tv_adtitle.setText(ad.getDescription());
		}
		// An ad with no images keeps the placeholder loaded during the reset; only the first image
		// is ever used.
		if (!ad.getImageList().isEmpty()) {
			holder.iv_adpic.setImageURI(Uri.parse(ad.getImageList().get(0).getImageUrl()));
		}
		holder.iv_csjlogo.setImageBitmap(ad.getAdLogo());
		
		List<View> clickViews = new ArrayList<>();
        clickViews.add(holder.layout_ad);
        // The ad slot is passed as both the click list and the creative-click list. The row root
        // is cast to ViewGroup, which requires the inflated row root to be one. Registration
        // repeats on every bind of an ad row, so a recycled view is re-registered for its new ad.
        ad.registerViewForInteraction((ViewGroup) itemview, clickViews, clickViews, this);
	}
	
	
	private void updataView() {
		notifyDataSetChanged();
	}
	
	/**
	 * 设置列表是否正在滑动。The list fragment sets it while the list is touched or flung and clears
	 * it, then redraws, when scrolling stops.
	 */
	public void setFlagBusy(boolean busy) {
		this.flagBusy = busy;
	}
	
	
	/**
	 * Child views of one row, looked up once at inflation and kept in the row's tag.
	 */
	private class ViewHolder {
		
		private LinearLayout layout_main;
		private TextView tv_tag;
		private TextView tv_content;
		private RelativeLayout layout_pic01;
		private SimpleDraweeView iv_single;
		private Button btn_lookSinglePic;
		private LinearLayout layout_pic02;
		private Button btn_gifPlay;
		private SimpleDraweeView iv_multi_01;
		private SimpleDraweeView iv_multi_02;
		private SimpleDraweeView iv_multi_03;
		private LinearLayout layout_look;
		private TextView tv_lookNum;
		private ImageView iv_look;
		private ImageView iv_cai;
		private LinearLayout layout_cai;
		private TextView tv_caiNum;
		private LinearLayout layout_comment;
		private TextView tv_commentNum;
		private LinearLayout layout_share;
		private LinearLayout layout_ad;
		private SimpleDraweeView iv_adpic;
		private TextView tv_adtitle;
		private SimpleDraweeView iv_csjlogo;
		
	}
	
}
