/*
 * Shows one Intension passed in the launching Intent under "intensionContent": its content sits in
 * a list header and its comments fill a paged list below. initView binds the passed object at
 * once, then asks the server for fresh details and for the first comment page. Every request goes
 * through one ApiClient, and onResponse and onError route each reply by matching its url against
 * the path fields. Vote, collect and comment actions first check for a logged-in user and show a
 * shared loading dialog. They store what was requested (deal type, pending text, selected
 * comment), so the reply handler can update counts and icons locally without reloading.
 */
package com.lorrovia.connotationtalk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.lorrovia.connotationtalk.adapter.ItemActionListener;
import com.lorrovia.connotationtalk.adapter.impl.CommentAdapter;
import com.lorrovia.connotationtalk.application.AppApplication;
import com.lorrovia.connotationtalk.bean.Comment;
import com.lorrovia.connotationtalk.bean.Intension;
import com.lorrovia.connotationtalk.customview.EasyLayerFrameLayout;
import com.lorrovia.connotationtalk.customview.dialog.LoadingDialog;
import com.lorrovia.connotationtalk.customview.dialog.ShareDialog;
import com.lorrovia.connotationtalk.customview.pullloadmoredata.LoadMoreListview;
import com.lorrovia.connotationtalk.http.ApiClient;
import com.lorrovia.connotationtalk.http.ErrorType;
import com.lorrovia.connotationtalk.http.RequestCallback;
import com.lorrovia.connotationtalk.util.ErrorHandler;
import com.lorrovia.connotationtalk.util.ResponseUtils;
import com.lorrovia.connotationtalk.util.ShareUtil;
import com.lorrovia.connotationtalk.util.ToastUtils;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内涵详情 Activity
 * 
 * 用户对某条内涵进行点赞和获取评论列表
 * 
 */
public class IntensionDetailsActivity extends BaseActivity implements View.OnClickListener, ItemActionListener, ShareDialog.ShareListener, LoadMoreListview.OnLoadMoreListener, RequestCallback {

	/**
	 * Each path here is both sent through httpHelper and matched with url.contains in onResponse
	 * and onError, so changing one changes the request and the reply routing together.
	 */
	private String urlReviewList = "/Dapi/Index/getReviewList";// 内涵评论列表
	private String urlLikeJoke = "/Dapi/User/dealLikeForJoke";// 对内涵进行喜欢或不喜欢
	private String urlComment = "/Dapi/User/comment";// 发表内涵评论总入口
	private String urlLikeComment = "/Dapi/User/dealLikeForComment";// 对内涵评论进行喜欢或不喜欢
	private String urlCollect = "/Dapi/User/dealCollect";// 收藏内涵
	private String urlCancelCollect = "/Dapi/User/cancelCollect";// 取消收藏内涵
	private String urlDetail = "/Dapi/Index/detail"; // 内涵详情

	/**
	 * One client carries every request of this screen; the replies handled in onResponse and
	 * onError carry the requested url, which is how they are told apart.
	 */
	private ApiClient httpHelper = new ApiClient(this);

	/**
	 * Backs commentAdapter directly; a LinkedList lets a newly posted comment be put at the front
	 * with addFirst.
	 */
	private LinkedList<Comment> comments = new LinkedList<Comment>();// 内涵评论集合
	private CommentAdapter commentAdapter;// 评论Adapter
	/**
	 * Page of the last comment request; onLoadMore raises it before asking, and a failed later
	 * page lowers it again so a retry asks for the same page.
	 */
	private int page = 1;// 评论页数,默认初始页数为1
	/**
	 * Also the last-page threshold: a later page returning fewer than 20 items, or a first page
	 * leaving fewer than 20 comments, turns off pull-to-load.
	 */
	private int pageSize = 20;// 分页个数，每页20条记录
	/**
	 * Set in onLoadMore and cleared by any review-list reply or error, so a second pull while one
	 * is running only shows a wait hint.
	 */
	private boolean loadingMore;// 是否正在加载更多的数据

	// 当前内涵的数据
	private Intension intension;
	/**
	 * Holds the text sent by sendComment until the server returns an id, when it becomes the
	 * content of the locally built Comment.
	 */
	private String pendingComment;// 待发送的评论

	private Intent intent;// 上一页的Intent

	private LoadMoreListview listView;// 内涵评论列表
	private EasyLayerFrameLayout easyLayout; // 设置网络异常和无数据时提示view
	private View headerView;// 内涵详情头部显示
	private View footerView;// 内容评论列表“暂无评论”显示

	private SimpleDraweeView singlePic;
	private SimpleDraweeView multiPic01; // 内涵多图片01
	private SimpleDraweeView multiPic02;// 内涵多图片02
	private SimpleDraweeView multiPic03;// 内涵多图片03
	private Button gifPlayButton;
	private EditText commentEdit;// 评论编辑框

	private InputMethodManager inputMethodManager;
	private LoadingDialog loadingDialog;

	/**
	 * The comment whose like or dislike request is in flight; onResponse reads its deal type to
	 * know which count to raise.
	 */
	private Comment selectedComment;

	/**
	 * Order matters here: bindIntension looks up listView, which bindHeader then uses. The header
	 * must also be attached before setAdapter, so that bindHeader's getAdapter() null check adds
	 * it only on this first pass. The passed object is shown right away, and loadDetail and
	 * loadComments then refresh it from the server.
	 */
	@Override
	public void initView(Bundle bundle) {
		setContentView(R.layout.activity_intensiondetails);

		intent = getIntent();
		// Every later step reads from this object, so the caller must put an Intension under this
		// key.
		intension = (Intension) intent.getSerializableExtra("intensionContent");

		bindIntension(intension);
		bindHeader(intension);

		commentAdapter = new CommentAdapter(comments, this, this);
		listView.setAdapter(commentAdapter);

		loadDetail();
		loadComments();
	}

	/**
	 * 绑定内涵数据到界面
	 * 
	 * @param intension
	 */
	private void bindIntension(final Intension intension) {
		// Runs on the first bind and again after loadDetail succeeds; setting the same listener
		// again only replaces the previous one.
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);// 完成按钮
		findViewById(R.id.layout_look).setOnClickListener(this);// “真相”按钮
		findViewById(R.id.layout_cai).setOnClickListener(this);// “踩”按钮
		findViewById(R.id.layout_comment).setOnClickListener(this);// “评论”按钮
		findViewById(R.id.iv_share).setOnClickListener(this);// 分享输入按钮
		findViewById(R.id.iv_collect).setOnClickListener(this);// 收藏按钮
		findViewById(R.id.layout_addcomment).setOnClickListener(this);//添加评论
		findViewById(R.id.btn_commentCancel).setOnClickListener(this);//取消评论
		findViewById(R.id.btn_sendMsg).setOnClickListener(this);//发送评论
		findViewById(R.id.layout_topMasking).setOnClickListener(this);//遮罩层

		commentEdit = (EditText) findViewById(R.id.et_msg);

		((Button) findViewById(R.id.btn_topTitleBack)).setText(intension.getCategoryName());

		easyLayout = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
		// listView is looked up only once; when this runs again after the detail reply, the
		// existing list keeps its adapter and scroll state.
		if (listView == null) {
			listView = (LoadMoreListview) findViewById(R.id.lv_main);
			listView.setPullLoadEnable(true);
		}
		listView.setListViewLoadMoreListener(this);

		// Both retry views reload comments with the current page, which is still 1 here because
		// the error layer is shown only for a failed first page.
		easyLayout.setNetWorkErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadComments();
			}
		});

		easyLayout.setGetDataErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadComments();
			}
		});

		// 统计数据
		((TextView) findViewById(R.id.tv_lookNum)).setText(intension.getGoodNum() + "");
		((TextView) findViewById(R.id.tv_caiNum)).setText(intension.getBadNum() + "");
		((TextView) findViewById(R.id.tv_commentNum)).setText(intension.getCommentNum() + "");
		
		// A post already liked or disliked disables the matching button so the same vote is not
		// sent again; status strings other than "good" and "bad" leave both buttons as they are.
		if (intension.getLikeStatus().equals("good")) {//如果点赞了
			((ImageView) findViewById(R.id.iv_look)).setImageResource(R.drawable.icon_intension_look_highlight);
			findViewById(R.id.layout_look).setEnabled(false);
		} else if (intension.getLikeStatus().equals("bad")) {//如果踩了
			((ImageView) findViewById(R.id.iv_cai)).setImageResource(R.drawable.icon_intension_cai_highlight);
			findViewById(R.id.layout_cai).setEnabled(false);
		}

		// Collect status 1 means collected; any other value shows the normal icon, and onClick
		// uses the same test to choose between collect and cancel.
		if (intension.getCollectStatus() == 1) {
			((ImageView) findViewById(R.id.iv_collect)).setImageResource(R.drawable.icon_intension_collect_highlight);
		} else {
			((ImageView) findViewById(R.id.iv_collect)).setImageResource(R.drawable.icon_intension_collect_normal);
		}

	}

	/**
	 * 绑定头部内容
	 * 
	 * @param intension
	 */
	private void bindHeader(final Intension intension) {
		// The header is inflated once and reused, so a second bind after loadDetail rewrites the
		// same views instead of building a new header.
		if (headerView == null) {
			headerView = LayoutInflater.from(this).inflate(R.layout.header_intensiondetails_content, null);
		}
		// 绑定用户数据
		if (intension.getUser() != null) {
			if (!TextUtils.isEmpty(intension.getUser().getAvatar())) {// 设置用户头像
				((SimpleDraweeView) headerView.findViewById(R.id.iv_userPic)).setImageURI(Uri.parse(intension.getUser().getAvatar()));
			}

			((TextView) headerView.findViewById(R.id.tv_userName)).setText(intension.getUser().getUsername());// 设置用户昵称
		}

		singlePic = (SimpleDraweeView) headerView.findViewById(R.id.iv_single);
		multiPic01 = (SimpleDraweeView) headerView.findViewById(R.id.iv_multi_01);
		multiPic02 = (SimpleDraweeView) headerView.findViewById(R.id.iv_multi_02);
		multiPic03 = (SimpleDraweeView) headerView.findViewById(R.id.iv_multi_03);
		gifPlayButton = (Button) headerView.findViewById(R.id.btn_gifPlay);

		// Type 1 shows the full content text and hides both picture areas; types 2 and 3 show the
		// title instead and hide the text view when the title is empty. Other types change only
		// the user fields.
		switch (intension.getType()) {
		case 1:// 纯文本

			headerView.findViewById(R.id.layout_pic01).setVisibility(View.GONE);
			headerView.findViewById(R.id.layout_pic02).setVisibility(View.GONE);
			((TextView) headerView.findViewById(R.id.tv_content)).setText(ErrorHandler.formatContent(intension.getContent()));

			break;
		case 2:// 多图
			headerView.findViewById(R.id.layout_pic01).setVisibility(View.GONE);
			headerView.findViewById(R.id.layout_pic02).setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(intension.getTitle())) {
				((TextView) headerView.findViewById(R.id.tv_content)).setText(ErrorHandler.formatContent(intension.getTitle()));
			} else {
				headerView.findViewById(R.id.tv_content).setVisibility(View.GONE);
			}
			// The cases fall through: with three URLs case 3 loads index 2, then index 1, then
			// index 0, while two URLs start at case 2. A list of more than three, or an empty one,
			// loads nothing.
			if (intension.getImageList() != null) {
				switch (intension.getImageList().size()) {
				case 3:
					multiPic03.setVisibility(View.VISIBLE);
					loadImage(intension.getImageList().get(2), multiPic03);
				case 2:
					multiPic02.setVisibility(View.VISIBLE);
					loadImage(intension.getImageList().get(1), multiPic02);
				case 1:
					multiPic01.setVisibility(View.VISIBLE);
					loadImage(intension.getImageList().get(0), multiPic01);
					break;

				default:
					break;
				}
			}

			break;
		case 3:// GIF
			headerView.findViewById(R.id.layout_pic01).setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.layout_pic02).setVisibility(View.GONE);

			if (!TextUtils.isEmpty(intension.getTitle())) {
				((TextView) headerView.findViewById(R.id.tv_content)).setText(ErrorHandler.formatContent(intension.getTitle()));
			} else {
				headerView.findViewById(R.id.tv_content).setVisibility(View.GONE);
			}
			loadIntensionImage(intension, singlePic);

			// The still image is shown first without animation; tapping play swaps in a controller
			// for the gif URL with autoplay on and hides the button.
			gifPlayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(intension.getGifUrl())).setAutoPlayAnimations(true).build();
					singlePic.setController(controller);
					gifPlayButton.setVisibility(View.GONE);
				}
			});

			break;
		default:
			break;
		}

		// getAdapter() is still null only during the call from initView, so the header is added
		// once and before the adapter is set.
		if (listView.getAdapter() == null) {
			listView.addHeaderView(headerView);
		}
	}

	/**
	 * Lazily inflated and cached, so addFooterView and removeFooterView get the same instance of
	 * the "no comments" row.
	 */
	private View getFooterView() {
		if (footerView == null) {
			footerView = LayoutInflater.from(this).inflate(R.layout.foot_intensiondetails_content, null);
		}
		return footerView;
	}

	/**
	 * 加载多图内涵图片
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadImage(final String url, final SimpleDraweeView imageView) {
		// After the image is displayed, the file Fresco cached for the same URL is read for its
		// size only, and the view is scaled to screen width with the same aspect ratio. Example:
		// screen 1080 and an image of 600x400 give a height of 1080*400/600 = 720; multiplying
		// before dividing keeps integer rounding small.
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url)).setControllerListener(new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
				if (imageInfo != null) {

					SimpleCacheKey cacheKey = new SimpleCacheKey(url);
					FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainDiskStorageCache().getResource(cacheKey);

					if (resource != null) {
						String path = resource.getFile().getPath();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// With inJustDecodeBounds set no bitmap is allocated; decodeFile only
						// fills outWidth and outHeight.
						options.inJustDecodeBounds = true;

						BitmapFactory.decodeFile(path, options);

						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
						params.width = AppApplication.screenWidth;
						params.height = params.width * options.outHeight / options.outWidth;
						imageView.setLayoutParams(params);
					}
				}
			}
		}).build();
		imageView.setController(controller);
	}

	/**
	 * 加载gif图片
	 * 
	 * @param intension
	 * @param imageView
	 */
	private void loadIntensionImage(final Intension intension, final SimpleDraweeView imageView) {

		// The still image URL is preferred and the gif URL is used only when it is empty, so size
		// and preview come from the still image whenever one exists.
		final String url;

		if (!TextUtils.isEmpty(intension.getImageUrl())) {
			url = intension.getImageUrl();
		} else {
			url = intension.getGifUrl();
		}

		SimpleCacheKey cacheKey = new SimpleCacheKey(url);

		// On a disk cache hit the view is sized at once; on a miss Fresco fetches the image and
		// this method is called again from the listener below.
		FileBinaryResource cacheFileResource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainDiskStorageCache().getResource(cacheKey);

		if (cacheFileResource != null) {

			// A width of 0 means the size is not yet known, so it is decoded from the cached file
			// and stored on the Intension; onResponse copies width and height into the refreshed
			// object so this decode is not repeated.
			if (intension.getWidth() == 0) {
				File fileResource = cacheFileResource.getFile();
				String path = fileResource.getPath();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 要求解码器只返回图片的大小。
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				intension.setHeight(options.outHeight);
				intension.setWidth(options.outWidth);

			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.width = AppApplication.screenWidth;
			// Example: screen width 720 and a stored size of 480x640 give a height of 720*640/480
			// = 960.
			params.height = (params.width * intension.getHeight()) / intension.getWidth();
			imageView.setLayoutParams(params);

			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url)).setAutoPlayAnimations(false).build();
			imageView.setController(controller);

			// The play button is made visible only here, after the preview has its size.
			gifPlayButton.setVisibility(View.VISIBLE);

		} else {
			// On a cache miss the image loads without resizing; once Fresco reports the final
			// image, the cache lookup is retried, and if the file is now on disk this method runs
			// again and takes the sized branch above.
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url)).setAutoPlayAnimations(false).setControllerListener(new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {

					SimpleCacheKey cacheKey = new SimpleCacheKey(url);
					FileBinaryResource cacheBinaryResource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainDiskStorageCache().getResource(cacheKey);

					if (cacheBinaryResource != null) {

						loadIntensionImage(intension, imageView);
					}

				}
			}).build();

			imageView.setController(controller);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_topTitleBack:// “完成”按钮
			finish();
			break;
		case R.id.iv_share:// 分享输入按钮
			// A user id of 0 counts as not logged in; share, comment entry, vote and collect all
			// check it first and show the login dialog with request code 100 instead.
			if (AppApplication.userInfo.getUserId() == 0) {
				ErrorHandler.showLoginDialog(IntensionDetailsActivity.this, "该操作需要登录,是否前往登录?", 100);
			} else {
				ShareDialog shareDialog = new ShareDialog(IntensionDetailsActivity.this, intension);
				shareDialog.setListener(this);
				shareDialog.show();
			}

			break;
		// Tapping the mask behind the input does the same as cancel: it hides the keyboard and
		// swaps the input bar (layout_action02) back to the action bar (layout_action01), but only
		// while the input bar is open.
		case R.id.layout_topMasking:
		case R.id.btn_commentCancel:// 取消评论按钮
			if (findViewById(R.id.layout_action02).getVisibility() == View.VISIBLE) {
				toggleCommentInput(false);
				findViewById(R.id.layout_action01).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_action02).setVisibility(View.GONE);
			}

			break;
		case R.id.layout_addcomment:// 输入评论入口按钮
			if (AppApplication.userInfo.getUserId() == 0) {
				ErrorHandler.showLoginDialog(IntensionDetailsActivity.this, "该操作需要登录,是否前往登录?", 100);
			} else {
				findViewById(R.id.layout_action01).setVisibility(View.GONE);
				findViewById(R.id.layout_action02).setVisibility(View.VISIBLE);
				toggleCommentInput(true);
			}
			
			
			break;
		case R.id.layout_comment:// 评论按钮
			// Position 0 is the header view, so position 1 jumps to the first comment row.
			listView.setSelection(1);
			break;
		case R.id.layout_look:// 真相按钮
			if (AppApplication.userInfo.getUserId() == 0) {
				ErrorHandler.showLoginDialog(IntensionDetailsActivity.this, "该操作需要登录,是否前往登录?", 100);
			} else {
				dealLikeForJoke(1);
			}
			
			break;
		case R.id.layout_cai:// 踩按钮
			if (AppApplication.userInfo.getUserId() == 0) {
				ErrorHandler.showLoginDialog(IntensionDetailsActivity.this, "该操作需要登录,是否前往登录?", 100);
			} else {
				dealLikeForJoke(2);
			}
			
			break;
		case R.id.iv_collect:// 收藏、取消收藏内涵
			if (AppApplication.userInfo.getUserId() == 0) {
				ErrorHandler.showLoginDialog(IntensionDetailsActivity.this, "该操作需要登录,是否前往登录?", 100);
			} else {
				// A collected post (status 1) sends the cancel request; any other status sends
				// collect.
				if (intension.getCollectStatus() == 1) {
					dealCollect(2);
				} else {
					dealCollect(1);
				}
			}
			
			break;
		case R.id.btn_sendMsg:// 发送评论
			sendComment();
			break;

		default:
			break;
		}
	}

	/**
	 * 加载评论
	 */
	private void loadComments() {
		// Requests whatever page is stored in page, so callers set it first; the reply is handled
		// in the review-list branch of onResponse.
		ArrayMap<String, Object> reqParams = new ArrayMap<String, Object>();
		reqParams.put("token", AppApplication.userInfo.getToken());
		reqParams.put("joke_id", intension.getId());
		// device is sent as 2 in every request of this screen.
		reqParams.put("device", 2);
		reqParams.put("page", page);
		reqParams.put("pagesize", pageSize);

		httpHelper.request(urlReviewList, reqParams);
	}

	/**
	 * 加载内涵详情数据
	 */
	private void loadDetail() {
		ArrayMap<String, Object> reqParams2 = new ArrayMap<String, Object>();
		reqParams2.put("token", AppApplication.userInfo.getToken());
		reqParams2.put("id", intension.getId());
		reqParams2.put("device", 2);

		httpHelper.request(urlDetail, reqParams2);
	}

	/**
	 * 对内涵进行进行喜欢或不喜欢
	 * 
	 * @param status
	 *            喜欢或不喜欢，1喜欢，2不喜欢
	 */
	private void dealLikeForJoke(int status) {
		// The loading dialog is created once and shared by every action; onResponse and onError
		// dismiss it for any reply, including detail and comment-list loads.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(IntensionDetailsActivity.this, false);
			loadingDialog.setHintText("请稍后...");
		}
		loadingDialog.show();

		// Stored on the object before sending, because the reply handler gets only the url and
		// body and must know whether a like (1) or a dislike (2) succeeded.
		intension.setDealType(status);

		ArrayMap<String, Object> reqParams = new ArrayMap<String, Object>();
		reqParams.put("token", AppApplication.userInfo.getToken());
		reqParams.put("device", 2);
		reqParams.put("joke_id", intension.getId());
		reqParams.put("deal_type", status);

		httpHelper.request(urlLikeJoke, reqParams);
	}

	/**
	 * 对内涵评论进行进行喜欢或不喜欢
	 * 
	 * @param status
	 *            喜欢或不喜欢 1喜欢，2不喜欢
	 * @param comment
	 *            评论内涵实体
	 */
	private void dealLikeForComment(Comment comment, int status) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(IntensionDetailsActivity.this, false);
			loadingDialog.setHintText("请稍后...");
		}
		loadingDialog.show();
		// The comment and its deal type are kept so the reply branch can update this same object,
		// which the adapter draws.
		selectedComment = comment;
		comment.setDealType(status);

		ArrayMap<String, Object> reqParams = new ArrayMap<String, Object>();
		reqParams.put("token", AppApplication.userInfo.getToken());
		reqParams.put("device", 2);
		reqParams.put("comment_id", comment.getId());
		reqParams.put("deal_type", status);

		httpHelper.request(urlLikeComment, reqParams);
	}

	/**
	 * 发表评论
	 */
	private void sendComment() {
		// Empty text is rejected first, then anything shorter than 5 chars: "good" (4) is refused
		// and "great" (5) is sent; length counts UTF-16 chars.
		if (android.text.TextUtils.isEmpty(commentEdit.getText())) {
			ToastUtils.show("评论内容不能为空");
		} else {
			String content = commentEdit.getText().toString();
			if (content.length() < 5) {// 小于五个字
				ToastUtils.show("评论内容不能少于5字");
			} else {
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(IntensionDetailsActivity.this, false);
					loadingDialog.setHintText("请稍后...");
				}
				loadingDialog.show();
				// Kept for onResponse, which builds the new list entry from it once the server
				// returns an id.
				pendingComment = content;

				ArrayMap<String, Object> reqParams = new ArrayMap<String, Object>();
				reqParams.put("token", AppApplication.userInfo.getToken());
				reqParams.put("device", 2);
				reqParams.put("joke_id", intension.getId());
				// at_user_id is the post author's id, taken from the user info held in intension.
				reqParams.put("at_user_id", intension.getUser().getId());
				reqParams.put("content", content);

				httpHelper.request(urlComment, reqParams);
			}
		}
	}

	/**
	 * 收藏和取消收藏
	 * 
	 * @param status
	 *            收藏状态，1收藏，2取消收藏
	 */
	private void dealCollect(int status) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(IntensionDetailsActivity.this, false);
			loadingDialog.setHintText("请稍后...");
		}
		loadingDialog.show();

		ArrayMap<String, Object> reqParams = new ArrayMap<String, Object>();
		reqParams.put("token", AppApplication.userInfo.getToken());
		reqParams.put("device", 2);
		reqParams.put("joke_id", intension.getId());

		// Only 1 and 2 send a request.
		if (status == 1) {// 收藏
			httpHelper.request(urlCollect, reqParams);
		} else if (status == 2) {// 取消收藏
			httpHelper.request(urlCancelCollect, reqParams);
		}
	}

	@Override
	public void onCommentMenuSelected(int flag, int position) {
		// Flag 101 maps to like (1) and 102 to dislike (2); position is used directly as an index
		// into comments.
		switch (flag) {
		case 101:// 点击点赞
			dealLikeForComment(comments.get(position), 1);
			break;
		case 102:// 点击点踩
			dealLikeForComment(comments.get(position), 2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResponse(String requestId, String url, String response) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		ArrayList<Comment> parseComments = null;

		if (ResponseUtils.getCode(this, response) != 200) {
			ToastUtils.show(ResponseUtils.getMessage(response));
			
			// A failed first page shows the error layer only when nothing is listed yet. A failed
			// later page rolls page back: a failed page 3 returns it to 2, so the next pull asks
			// for 3 again.
			if(url.contains(urlReviewList)) {// 如果是加载评论出错
				loadingMore = false;
				if (page == 1) {// 如果是第一页的数据，显示加载不了数据
					if (comments.isEmpty()) {
						easyLayout.showDataErrorLayer();
					}
				} else {// 否则显示上拉加载更多失败
					page--;
					listView.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试");
				}
			}
		} else if (url.contains(urlDetail)) {// 如果是加载内涵详情成功
			Intension parseIntension = parseIntension(response);
			if (parseIntension != null) {
				// The freshly parsed object has no measured size, so the one found in
				// loadIntensionImage is carried over before both binds rerun.
				parseIntension.setHeight(intension.getHeight());
				parseIntension.setWidth(intension.getWidth());
				intension = parseIntension;
				bindIntension(intension);
				bindHeader(intension);
			}
		} else if (url.contains(urlReviewList)) {// 如果是加载评论列表成功
			loadingMore = false;

			parseComments = parseComments(response);

			// New comments are appended, so pages accumulate in order.
			if (!parseComments.isEmpty()) {
				comments.addAll(parseComments);
				commentAdapter.notifyDataSetChanged();
			}

			// An empty list after page 1 disables pulling and adds the "no comments" footer, which
			// the posting branch removes when the first comment arrives.
			if (comments.isEmpty()) {// 当前没有评论，加载“暂无评论”view
				if (page == 1) {
					listView.setPullLoadEnable(false);
					listView.addFooterView(getFooterView());
				}

			} else {
				easyLayout.showContentLayer();// 显示listview
				// Example with pageSize 20: page 2 returning 7 items shows the no-more text, while
				// page 2 returning 20 ends the spinner and keeps pulling on. On page 1, fewer than
				// 20 comments turns pulling off.
				if (page != 1) {// 不是第一页数据
					if (parseComments.size() < pageSize) {// 当获取不到更多数据
						listView.setNoMoreDateNeedLoad("---没有更多的数据---");
					} else {// 否则结束加载
						listView.stopLoadMore();
						listView.setPullLoadEnable(true);
					}
				} else {// 第一页数据
					if (comments.size() < pageSize) {
						listView.setPullLoadEnable(false);
					}
				}
			}

		} else if (url.contains(urlLikeJoke)) {// 如果是对内涵进行进行喜欢或不喜欢成功
			
			// Uses the deal type stored by dealLikeForJoke; the count rises by one locally and the
			// pressed button is disabled, matching what bindIntension shows for an existing vote.
			if (intension.getDealType() == 1) {
				ToastUtils.show("点赞成功");
				intension.setGoodNum(intension.getGoodNum() + 1);
				intension.setLikeStatus("good");
				((ImageView) findViewById(R.id.iv_look)).setImageResource(R.drawable.icon_intension_look_highlight);
				findViewById(R.id.layout_look).setEnabled(false);
				((TextView) findViewById(R.id.tv_lookNum)).setText(intension.getGoodNum() + "");

			} else if (intension.getDealType() == 2) {
				ToastUtils.show("点踩成功");
				intension.setBadNum(intension.getBadNum() + 1);
				intension.setLikeStatus("bad");
				((ImageView) findViewById(R.id.iv_cai)).setImageResource(R.drawable.icon_intension_cai_highlight);
				findViewById(R.id.layout_cai).setEnabled(false);
				((TextView) findViewById(R.id.tv_caiNum)).setText(intension.getBadNum() + "");

			}
			
		} else if (url.contains(urlComment)) {// 如果发表评论总入口
			// 0 means no comment was created (parse failure, or comment_check not 0); the input is
			// still closed and the server message shown, but nothing is added.
			int commentId = parseCommentId(response);
			ToastUtils.show(ResponseUtils.getMessage(response));

			commentEdit.setText("");
			toggleCommentInput(false);
			findViewById(R.id.layout_action01).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_action02).setVisibility(View.GONE);

			if (commentId > 0) {// 评论成功
				// The footer exists only while the list is empty, so it is removed before the
				// first entry is added.
				if (comments.isEmpty()) {// 之前无任何评论
					listView.removeFooterView(getFooterView());
				}

				Comment comment = new Comment();
				comment.setId(commentId);
				comment.setContent(pendingComment);
				comment.setUsername(AppApplication.userInfo.getUsername());
				comment.setJokeId(intension.getId());
				comment.setLevel(AppApplication.userInfo.getLevel());
				comment.setAvatar(AppApplication.userInfo.getAvatar());
				// The new comment is built from the sent text and the logged-in user's data and
				// put first; the header count is then raised and the list scrolled to it at
				// position 1.
				comments.addFirst(comment);

				intension.setCommentNum(intension.getCommentNum() + 1);
				((TextView) findViewById(R.id.tv_commentNum)).setText(intension.getCommentNum() + "");

				commentAdapter.notifyDataSetChanged();
				listView.setSelection(1);
			}

		} else if (url.contains(urlLikeComment)) {// 如果是对内涵评论进行进行喜欢或不喜欢成功
			
			// The deal type set in dealLikeForComment picks which count goes up;
			// notifyDataSetChanged redraws the row from the changed object.
			if (selectedComment.getDealType() == 1) {
				ToastUtils.show("点赞成功");
				selectedComment.setGoodNum(selectedComment.getGoodNum() + 1);
				selectedComment.setLikeStatus("good");
			} else if (selectedComment.getDealType() == 2) {
				ToastUtils.show("点踩成功");
				selectedComment.setBadNum(selectedComment.getBadNum() + 1);
				selectedComment.setLikeStatus("bad");
			}

			commentAdapter.notifyDataSetChanged();

		} else if (url.contains(urlCollect)) {// 如果收藏内涵成功
			ToastUtils.show("收藏成功");
			// Collect status is set locally so the next tap on the icon sends the opposite
			// request.
			intension.setCollectStatus(1);
			((ImageView) findViewById(R.id.iv_collect)).setImageResource(R.drawable.icon_intension_collect_highlight);
		} else if (url.contains(urlCancelCollect)) {// 如果取消收藏内涵成功
			ToastUtils.show("取消成功");
			intension.setCollectStatus(0);
			((ImageView) findViewById(R.id.iv_collect)).setImageResource(R.drawable.icon_intension_collect_normal);
		}
	}

	@Override
	public void onError(String requestId, String url, ErrorType errorType) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		ErrorHandler.handleError(errorType);
		
		if (url.contains(urlReviewList)) {// 如果是加载评论列表失败
			loadingMore = false;
			if (page == 1) {// 如果是第一页的数据，显示加载不了数据
				if (comments.isEmpty()) {
					easyLayout.showDataErrorLayer();
				}
			} else {// 否则显示上拉加载更多失败
				page--;
				listView.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试！");
			}
		}
	}

	@Override
	public void onLoadMore() {
		// While a page is loading, another pull only shows a wait hint; otherwise page is raised
		// first, and onResponse or onError rolls it back if the request fails.
		if (loadingMore) {
			listView.setShowLoadMoreFailHintAndTryAgainView("--请稍后--");
		} else {
			loadingMore = true;
			page++;
			loadComments();
		}

	}

	/**
	 * 解析内涵数据
	 * 
	 * @param Response
	 * @return
	 */
	private Intension parseIntension(String Response) {
		// The result is null when "data" or any field outside the image list is missing or cannot
		// be parsed. Only an image list failure returns the object without images.
		Intension intension = null;
		try {
			JSONObject data = new JSONObject(Response).getJSONObject("data");
			intension = new Intension();
			intension.setId(data.getInt("id"));
			intension.setCategoryId(data.getInt("cid"));
			intension.setType(data.getInt("type"));
			intension.setTitle(data.getString("title"));
			intension.setContent(data.getString("content"));
			intension.setGoodNum(data.getInt("good_num"));
			intension.setBadNum(data.getInt("bad_num"));
			intension.setCategoryName(data.getString("cname"));
			intension.setCollectStatus(data.getInt("collect_status"));
			intension.setLikeStatus(data.getString("like_status"));
			intension.setCommentNum(data.getInt("comment_num"));

			/* 解析多图url集合 */
			try {
				// Image parsing has its own try, so a bad img_content leaves the rest of the
				// object intact. Type 2 keeps every entry; type 3 uses the first entry as the gif
				// URL and the image field as the still preview.
				if (intension.getType() != 1) {
					JSONArray imgContent = data.getJSONArray("img_content");
					if (intension.getType() == 2) {// 解析多图
						ArrayList<String> urlList = new ArrayList<String>();
						for (int i = 0; i < imgContent.length(); i++) {
							urlList.add(imgContent.getString(i));
						}
						intension.setImageList(urlList);
					} else if (intension.getType() == 3) {// GIF
						intension.setGifUrl(imgContent.getString(0));
						intension.setImageUrl(data.getString("image"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			intension.setShareUrl(data.getString("share_url"));
			intension.setCreateTime(data.getLong("create_time"));

			// 解析用户信息
			JSONObject userInfoJson = data.getJSONObject("user_info");
			// UserInfo is an inner class, so it is created through the Intension instance.
			Intension.UserInfo userInfo = intension.new UserInfo();
			userInfo.setId(userInfoJson.getInt("id"));
			userInfo.setLevel(userInfoJson.getInt("level"));
			userInfo.setAvatar(userInfoJson.getString("avatar"));
			userInfo.setUsername(userInfoJson.getString("username"));

			intension.setUser(userInfo);

		} catch (Exception e) {

			e.printStackTrace();
			intension = null;
		}
		return intension;
	}

	/**
	 * 显示或隐藏评论输入框和软键盘
	 */
	public void toggleCommentInput(boolean show) {
		View view = findViewById(R.id.layout_action02);
		// The input method manager is fetched on first use and cached.
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Showing focuses the edit box before asking for the keyboard and reveals the mask, whose
		// click closes the input again through onClick.
		if (show) {
			commentEdit.requestFocus();
			inputMethodManager.showSoftInput(commentEdit, 0);
			
			findViewById(R.id.layout_topMasking).setVisibility(View.VISIBLE);
		} else {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			
			findViewById(R.id.layout_topMasking).setVisibility(View.GONE);
		}
	}

	/**
	 * 解析评论列表
	 * 
	 * @param Response
	 * @return
	 */
	private ArrayList<Comment> parseComments(String Response) {
		// Returns whatever was parsed before a failure: if item 3 lacks a field, items 0 to 2 come
		// back, and a missing data array gives an empty list.
		ArrayList<Comment> comments = new ArrayList<Comment>();
		try {
			JSONArray data = new JSONObject(Response).getJSONArray("data");

			int length = data.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = data.getJSONObject(i);
				Comment comment = new Comment();
				comment.setId(jsonObject.getInt("id"));
				comment.setJokeId(jsonObject.getInt("joke_id"));
				comment.setContent(jsonObject.getString("content"));
				comment.setGoodNum(jsonObject.getInt("good_num"));
				comment.setBadNum(jsonObject.getInt("bad_num"));
				comment.setLikeStatus(jsonObject.getString("like_status"));

				JSONObject userInfoJson = jsonObject.getJSONObject("user_info");
				comment.setLevel(userInfoJson.getInt("level"));
				comment.setAvatar(userInfoJson.getString("avatar"));
				comment.setUsername(userInfoJson.getString("username"));

				comments.add(comment);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}

	/**
	 * 解析评论id
	 * 
	 * @param Response
	 * @return
	 */
	private int parseCommentId(String Response) {
		int commentId = 0;
		try {
			JSONObject data = new JSONObject(Response).getJSONObject("data");
			// The id is taken only when comment_check is 0; any other value or a parse error
			// returns 0, which onResponse treats as not added.
			if (data.getInt("comment_check") == 0) {
				commentId = data.getInt("comment_id");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentId;
	}

	@Override
	public void onShare(Intension intension, int shareDate, int shareType) {
		// Only share type 1 is passed on to ShareUtil, together with the shareDate value; other
		// types do nothing here.
		if (shareType == 1) {

			new ShareUtil().share(intension, shareDate);
			
		}
	}
}
