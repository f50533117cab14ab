/*
 * Sends multipart POST requests and plain GET requests to a web server on a thread pool, and
 * reports each outcome through a Handler bound to the thread that built this object. Each public
 * submit method draws a random five-digit request code, queues a worker that calls one of the
 * synchronized send methods, and returns the code at once so the caller can match it to the later
 * callback. The worker fills a RespondResult with either the response text or a RequestFailureCode
 * and posts it to the handler. The handler then calls requestSucceedResult or
 * requestFailureMessage on the supplied interface. Pictures are compressed to temporary copies,
 * sent as file parts with progress percentages posted to an optional second handler, and deleted
 * afterwards. release() drops pending results and can shut the shared client down, after which
 * failure callbacks are suppressed.
 */
package com.alvavia.cointrade.httprequest;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.LogTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/*
 * 服务器连接工具类
 */
public class HttpRequestUtil {

	/**
	 * Byte length of the multipart body being sent, used as the denominator for upload progress;
	 * each POST resets it to 0 and sets it once all parts are added.
	 */
	public long totalSize;

	/**
	 * Marks result messages so the handler ignores any other message posted to it.
	 */
	private final int HTTP_REQUEST_RESULT=222222;
	private final int CONNECTION_TIMEOUT = 8000;
    private final int SERVER_REQUEST_TIMEOUT = 8000;

	/**
	 * Receiver of all callbacks; when null, results are dropped silently in handleMessage.
	 */
	private HttpRequestResultInterface resultImpl;
	private DefaultHttpClient client;
	private String logTag = "jkts";
	// 是否是用户自己关闭协议
	private boolean freedomShutDown;

	/**
	 * Optional progress receiver; it gets messages with what 44 and an Integer percentage as obj.
	 */
	private Handler mHanlder = null;
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the constructing
	 * thread; callbacks therefore run there, and this object must be built on a thread that has a
	 * Looper.
	 */
	private Handler handler = new Handler() {// 处理返回信息的handler
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (resultImpl == null) {
				return;
			}
			if (msg.what == HTTP_REQUEST_RESULT) {
				final RespondResult obj=(RespondResult) msg.obj;
				if (obj.requestSucceed) {
					LogTools.println(logTag, obj.requestUrl + "服务器返回="
							+ obj.respondStr);
					// The body is trimmed again here, which also covers GET responses, since those
					// are not trimmed by the worker.
					resultImpl.requestSucceedResult(obj.requestCode, obj.requestUrl, obj.respondStr.trim());
				} else {
					// After shutdownHttpClient has run, failures are likely caused by the shutdown
					// itself, so they are not reported.
					if (!freedomShutDown) {
						LogTools.println(logTag, obj.requestUrl + "请求失败="
								+ obj.respondStr);
						resultImpl.requestFailureMessage(obj.requestCode, obj.requestUrl,
								obj.failureCode);
					}
				}
			}
		}

	};

	/**
	 * Carries one request's outcome from the worker thread to the handler; respondStr is set only
	 * on success and failureCode only on failure.
	 */
	class RespondResult{
		String requestCode;
		String requestUrl;
		boolean requestSucceed;
		String respondStr;
		RequestFailureCode failureCode;
	}

	/*
	 * 请求结果接口
	 */
	public interface HttpRequestResultInterface {

		/*
		 * 返回请求成功的数据
		 */
		void requestSucceedResult(String requestCode,String requestUrl, String json_data);

		/*
		 * 请求错误信息
		 */
		void requestFailureMessage(String requestCode,String requestUrl, RequestFailureCode failureCode);
	}

	/**
	 * 构造方法
	 *
	 */
	public HttpRequestUtil(HttpRequestResultInterface impl) {
		// impl may be null; requests still run but nothing is delivered.
		this.resultImpl = impl;
		// 注册https协议
		SSLSocketFactory.getSocketFactory().
				setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		// With expect-continue on, the client sends an Expect: 100-continue header and waits for
		// the server before writing the body.
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpConnectionParams.setTcpNoDelay(params, true);
		// Both the connect timeout and the socket read timeout are 8000 ms; exceeding them yields
		// ConnectTimeoutException or SocketTimeoutException in the send methods.
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SERVER_REQUEST_TIMEOUT);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		client = new DefaultHttpClient(params);
		// Zero retries, and no retry of requests already sent, so each failure is reported once
		// rather than repeated.
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
				0, false));
	}
	
	/**
	 * Returns the shared client, which is null after release(true).
	 */
	public DefaultHttpClient getClient() {
		return client;
	}

	/**
	 * 使用PHP提交数据，注意php的地址为用户自定义
	 *
	 * @param urlSuffix
	 * @param params
	 */
	public String submitHttpRequest_PostRequest(String urlSuffix,
			final ArrayMap<String, Object> params) {
		// The code is returned before the request runs; it is the only link between this call and
		// its later callback.
		final String code = getRandomCode();
		// The request URL is the fixed server prefix followed by urlSuffix, with no separator
		// added between them.
		final String url=BasicUtil.WEBSERVER_URL_FRONT +urlSuffix;
		// The worker runs on the shared pool; because the send methods are synchronized on this
		// instance, requests made through one instance are carried out one after another.
		AppApplication.actionThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				sendHttpPost_PHP(code, url, params, null, null,
						0, 0,null);
			}
		});
		return code;
	}

	/**
	 * 使用PHP提交数据，注意php的地址为用户自定义,带有请求头
	 *
	 * @param urlSuffix
	 * @param params
	 */
	public String submitHttpRequest_PostRequest(String urlSuffix,
			                    final ArrayMap<String, Object> params,
								final ArrayMap<String, Object> headParams) {
		final String code = getRandomCode();
		final String url=BasicUtil.WEBSERVER_URL_FRONT +urlSuffix;
		AppApplication.actionThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				sendHttpPost_PHP(code, url, params, null, null,
						0, 0,headParams);
			}
		});
		return code;
	}
	
	/**
	 * 直接使用Url进行提交
	 * @param webUrl
	 * @param params
	 * @return
	 */
	public String submitHttpRequest_PostRequestByUrl(final String webUrl,
			final ArrayMap<String, Object> params) {
		// Unlike the suffix variants, webUrl is used as a complete URL without the server prefix.
		final String code = getRandomCode();
		AppApplication.actionThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				sendHttpPost_PHP(code, webUrl, params, null, null,
						0, 0,null);
			}
		});
		return code;
	}
	
	/**
	 * 用Get方式请求
	 * @param webUrl
	 * @return
	 */
	public String submitHttpRequest_GetRequest(final String webUrl){
		// webUrl is requested as given; any query parameters must already be encoded into it.
		final String code = getRandomCode();
		AppApplication.actionThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				sendHttpGet_PHP(code, webUrl);
			}
		});
		return code;
	}

	/**
	 * 有图片的提交，使用PHP方式提交
	 *
	 * @param urlSuffix
	 * @param params
	 * @param filePath
	 * @param uploadKeyName
	 * @param quality     图片的质量
	 * @param pixelMax    图片的像素max
	 */
	public String submitHttpRequest_uploadPicture(String urlSuffix,
			final ArrayMap<String, Object> params, final String filePath,
			final String uploadKeyName, final int quality, final int pixelMax) {
		// A single picture is compressed with the caller's quality and pixelMax before upload.
		final String code = getRandomCode();
		final String url=BasicUtil.WEBSERVER_URL_FRONT +urlSuffix;
		AppApplication.actionThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				sendHttpPost_PHP(code, url, params, filePath, uploadKeyName,
						quality, pixelMax,null);
			}
		});
		return code;
	}

	/**
	 * 有图片的提交，使用PHP方式提交,上传多个图片
	 *
	 * @param urlSuffix
	 * @param params
	 * @param picList
	 * @param uploadKeyName
	 * @param quality
	 * @param pixelMax
	 */
	public String submitHttpRequest_uploadPicture(String urlSuffix,
			final ArrayMap<String, Object> params, final ArrayList<String> picList,
			final String uploadKeyName, final int quality, final int pixelMax) {
		final String code = getRandomCode();
		final String url=BasicUtil.WEBSERVER_URL_FRONT +urlSuffix;
		AppApplication.actionThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				sendHttpPost_uploadMorePicPHP(code, url, params, picList, uploadKeyName,
						quality, pixelMax);
			}
		});
		return code;
	}
	

	/**
	 * 设置handler，主要用于显示上传的的进度，可不设置，显示进度的代码自行添加
	 *
	 * @param mHanlder
	 */
	public void setHandler(Handler mHanlder) {
		// May be called at any time; the progress listener reads the field on each transfer, so a
		// later set takes effect mid-upload.
		this.mHanlder = mHanlder;
	}

	/**
	 * 使用PHP方式提交数据，措施：异步提交
	 *
	 * @param params
	 * @param filePath
	 * @param uploadKeyName 上传文件的key，比如头像是image
	 * @param quality  图片的质量
	 * @param pixelMax 图片的像素max
	 */
	private synchronized void sendHttpPost_PHP(String requestCode,String requestUrl,
			ArrayMap<String, Object> params, String filePath, String uploadKeyName, int quality, int pixelMax,ArrayMap<String, Object> headParams) {
		// Path of the temporary compressed picture; it is deleted at the end whatever the outcome.
		String compress_imgPath = null;
		// 检查网络是否可用
		boolean isNetValidate = BasicUtil.getNetworkState();
		RespondResult respondResult=new RespondResult();
		respondResult.requestCode=requestCode;
		respondResult.requestUrl=requestUrl;
		
		// Reset before building the body, so a progress event for this request never divides by
		// the previous request's size.
		totalSize = 0;
		if (isNetValidate) { // 网络可用
			// 添加我们程序的包名，以便统计调试的用途
			if (params != null && params.size() > 0) {
				// These two fields are put into the caller's own map, so the caller sees them
				// afterwards; they are added only when the map is non-null and non-empty.
				params.put("package_name", AppApplication.context.getPackageName());
				params.put("channelName", BasicUtil.getChannelNameFromXML());
				if (params != null) {
					for (String key : params.keySet()) {
						LogTools.println(logTag, "请求的参数----------" + key + "="
								+ params.get(key));
					}
				}
			}

			// 创建http POST请求
			HttpContext httpContext = new BasicHttpContext();
			// 写好php地址，要使用https请将其改为https://
			HttpPost httpPost = new HttpPost(requestUrl);
			LogTools.println(logTag, "接口请求地址sssss="+requestUrl);
			if(headParams!=null){
				for (String key : headParams.keySet()) {
					LogTools.println(logTag, "添加头信息="+key + "="
							+ headParams.get(key));
					// Header values are sent as their toString() text.
					httpPost.addHeader(key,headParams.get(key).toString());
				}
			}
			// Adds a header literally named "charset"; the parts' own encoding comes from the
			// UTF-8 StringBody instances.
			httpPost.addHeader("charset", HTTP.UTF_8);
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							// 已上传的math的进度计算
							int per = (int) (((float) num / (float) totalSize) * 100);
							if (mHanlder!=null){
								Message m=mHanlder.obtainMessage();
								m.what=44;
								m.obj=per;
								mHanlder.sendMessage(m);
							}
						}
					});

			try {
				if (params != null && !params.isEmpty()) {
					// HTTP Post Request的Content
					for (String key : params.keySet()) {
						// A null value is still sent, as an empty-string part, so the server sees
						// the key.
						if (params.get(key) == null)
							multipartContent.addPart(key, new StringBody( "",
									Charset.forName(HTTP.UTF_8)));
						else {
							multipartContent.addPart(key, new StringBody(params
									.get(key).toString(), Charset.forName(HTTP.UTF_8)));
						}
					}
				}
				// 如果有图片，上传
				if (filePath != null && filePath.length() > 0) {
					File f = new File(filePath);
					// A missing file is only logged; the request still goes out without the file
					// part.
					if (!f.exists()) {
						LogTools.println(logTag, "上传文件不存在");
					} else {
						LogTools.println(logTag, "上传图片存在地址----------"
								+ filePath);
						// The compressed copy, not the original, is streamed, under uploadKeyName
						// with a fixed file name and the image/pjpeg type.
						compress_imgPath = new CompressPictureUtil()
								.compressImage(filePath,quality, pixelMax);
						InputStream isAll = null;
						// InputStreamKnownSizeBody reports a length, so the entity's total length,
						// and thus progress, can be computed.
						isAll = new FileInputStream(compress_imgPath);
						multipartContent.addPart(uploadKeyName,
								new InputStreamKnownSizeBody(isAll,
										"image/pjpeg", "fengjie.jpg"));
					}
				}

				// Set after every part is added and before execute, because the listener fires
				// while the body is written and needs the full size.
				totalSize = multipartContent.getContentLength();
				// 添加到请求
				httpPost.setEntity(multipartContent);

				// 开始请求并收到回应
				HttpResponse response = client.execute(httpPost, httpContext);
				/********************** φhttp请求成功φ ********************/
				// 操作类型，服务器返回的是json格式text
				respondResult.requestSucceed=true;
				// Any HTTP response, whatever its status code, is marked as succeeded; only
				// exceptions produce a failure code.
				respondResult.respondStr=EntityUtils.toString(response.getEntity()).trim();
			} catch (ConnectTimeoutException e) {
				// 断开连接，说明远程服务器没有连接成功，失败原因为：服务器拒绝连接
				respondResult.requestSucceed=false;
				// A timeout while connecting is reported as a server connection failure.
				respondResult.failureCode=RequestFailureCode.SERVICE_CONNECT_FAILURE;
			} catch (SocketTimeoutException e) {
				respondResult.requestSucceed=false;
				// A timeout while waiting for data after connecting is reported as a response
				// timeout.
				respondResult.failureCode=RequestFailureCode.RESPONSE_TIMEOUT;
				// 连接超时
			} catch (SocketException e) {
				respondResult.requestSucceed=false;
				// Other socket errors are treated as having no network.
				respondResult.failureCode=RequestFailureCode.NETWORK_CONNECT_FAILURE;
				// 网络连接失败，没有连接网络
			} catch (Exception e) {
				e.printStackTrace();
				respondResult.requestSucceed=false;
				// Any other exception, for example an unreadable picture file, becomes
				// OTHER_ERROR.
				respondResult.failureCode=RequestFailureCode.OTHER_ERROR;
			}
		} else {// 网络没有连接
			respondResult.requestSucceed=false;
			// No request is attempted when BasicUtil reports no network.
			respondResult.failureCode=RequestFailureCode.NETWORK_CONNECT_FAILURE;
		}

		// The field is copied to a local first because release() on another thread may set it to
		// null between the check and the use.
		Handler resultHandler = handler;
		if (resultHandler!=null){
			Message m=resultHandler.obtainMessage();
			m.what=HTTP_REQUEST_RESULT;
			m.obj=respondResult;
			resultHandler.sendMessage(m);
		}
		// The file is deleted after the result is posted; a null path is a no-op.
		deletePicFile(compress_imgPath);
	}

	/**
	 * 使用PHP方式提交数据，且上传多个图片
	 *
	 * @param params
	 * @param picList
	 * @param uploadKeyName
	 * @param quality
	 * @param pixelMax
	 */
	private synchronized void sendHttpPost_uploadMorePicPHP(String requestCode,String requestUrl,
			ArrayMap<String, Object> params,final ArrayList<String> picList, String uploadKeyName, int quality, int pixelMax) {
		// Collects every compressed copy so all of them can be deleted at the end.
		ArrayList<String> compress_imgPathList = null;
		// 检查网络是否可用
		boolean isNetValidate = BasicUtil.getNetworkState();
		RespondResult respondResult=new RespondResult();
		respondResult.requestCode=requestCode;
		respondResult.requestUrl=requestUrl;
		
		totalSize = 0;
		if (isNetValidate) { // 网络可用
			if (params != null && params.size() > 0) {
				if (params != null) {
					for (String key : params.keySet()) {
						LogTools.println(logTag, "请求的参数----------" + key + "="
								+ params.get(key));
					}
				}
			}

			// 创建http POST请求
			HttpContext httpContext = new BasicHttpContext();
			// 写好php地址，要使用https请将其改为https://
			DefaultHttpClient retryClient = client;
			// Reinstalls the same zero-retry policy set in the constructor before each request.
			if (retryClient != null) retryClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpPost httpPost = new HttpPost(requestUrl);
			LogTools.println(logTag, "接口请求地址sssss="+requestUrl);
			httpPost.addHeader("charset", HTTP.UTF_8);
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							// 已上传的math的进度计算
							int per = (int) (((float) num / (float) totalSize) * 100);
							if (mHanlder!=null){
								Message m=mHanlder.obtainMessage();
								m.what=44;
								m.obj=per;
								mHanlder.sendMessage(m);
							}
						}
					});

			try {
				if (params != null && !params.isEmpty()) {
					// HTTP Post Request的Content
					for (String key : params.keySet()) {
						if (params.get(key) == null)
							multipartContent.addPart(key, new StringBody( "",Charset.forName(HTTP.UTF_8)));
						else {
							multipartContent.addPart(key, new StringBody(params.get(key).toString(), Charset.forName(HTTP.UTF_8)));
						}
					}
				}
				// 如果有图片，上传
				if (picList != null && picList.size() > 0) {
					// Parts are named by index, so three pictures go out as voice_pic0, voice_pic1
					// and voice_pic2.
					compress_imgPathList=new ArrayList<String>();
					for (int i=0;i<picList.size();i++) {
						String filePath=picList.get(i);
						LogTools.println(logTag, "上传图片存在地址----------"
								+ filePath);
						// 多图上传固定使用质量100、像素max 800压缩
						String compress_imgPath = new CompressPictureUtil()
								.compressImage(filePath,100, 800);
						compress_imgPathList.add(compress_imgPath);
						// There is no existence check here; a picture that cannot be opened throws
						// and fails the whole request through the generic catch with OTHER_ERROR.
						multipartContent.addPart(
								"voice_pic"+i,
								new InputStreamKnownSizeBody(new FileInputStream(compress_imgPath),
										"image/pjpeg", "sss.jpg"));
					}
				}

				// Covers all pictures and fields, so progress runs over the whole body rather than
				// per picture.
				totalSize = multipartContent.getContentLength();
				// 添加到请求
				httpPost.setEntity(multipartContent);

				// 开始请求并收到回应
				HttpResponse response = client.execute(httpPost, httpContext);
				// 操作类型，服务器返回的是json格式text
				respondResult.requestSucceed=true;
				respondResult.respondStr=EntityUtils.toString(response.getEntity()).trim();
			} catch (ConnectTimeoutException e) {
				// 断开连接，说明远程服务器没有连接成功，失败原因为：服务器拒绝连接
				respondResult.requestSucceed=false;
				respondResult.failureCode=RequestFailureCode.SERVICE_CONNECT_FAILURE;
			} catch (SocketTimeoutException e) {
				respondResult.requestSucceed=false;
				respondResult.failureCode=RequestFailureCode.RESPONSE_TIMEOUT;
				// 连接超时
			} catch (SocketException e) {
				respondResult.requestSucceed=false;
				respondResult.failureCode=RequestFailureCode.NETWORK_CONNECT_FAILURE;
				// 网络连接失败，没有连接网络
			} catch (Exception e) {
				respondResult.requestSucceed=false;
				respondResult.failureCode=RequestFailureCode.OTHER_ERROR;
			}
		} else {// 网络没有连接
			respondResult.requestSucceed=false;
			respondResult.failureCode=RequestFailureCode.NETWORK_CONNECT_FAILURE;
		}

		if (handler!=null){
			Message m=handler.obtainMessage();
			m.what=HTTP_REQUEST_RESULT;
			m.obj=respondResult;
			handler.sendMessage(m);
		}
		// Deletes each compressed copy made before any failure; copies not yet made are simply
		// absent.
		if(compress_imgPathList!=null){
			for(String compress_imgPath:compress_imgPathList){
				deletePicFile(compress_imgPath);
			}
		}
	}
	
	/**
	 * 获取短信验证码-----------------可以删掉
	 *
	 * @param params
	 */
	private synchronized void sendHttpPost_PHP_GetSMSMessage(String requestCode,String requestUrl,
			ArrayMap<String, Object> params) {
		// 检查网络是否可用
		boolean isNetValidate = BasicUtil.getNetworkState();
		// Same result flow as the other POSTs, but with a plain MultipartEntity, so no progress is
		// posted and no package or channel fields are added.
		RespondResult respondResult=new RespondResult();
		respondResult.requestCode=requestCode;
		respondResult.requestUrl=requestUrl;
		totalSize = 0;
		if (isNetValidate) { // 网络可用
			if (params != null && params.size() > 0) {
				if (params != null) {
					for (String key : params.keySet()) {
						LogTools.println(logTag, "请求的参数----------" + key + "="
								+ params.get(key));
					}
				}
			}

			// 创建http POST请求
			HttpContext httpContext = new BasicHttpContext();
			// 写好php地址
			HttpPost httpPost = new HttpPost(requestUrl);
			LogTools.println(logTag, "接口请求地址sssss="+requestUrl);
			httpPost.addHeader("charset", HTTP.UTF_8);
			MultipartEntity multipartContent = new MultipartEntity();
			try {
				if (params != null && !params.isEmpty()) {
					// HTTP Post Request的Content
					for (String key : params.keySet()) {
						if (params.get(key) == null) {
							multipartContent.addPart(key, new StringBody("",
									Charset.forName(HTTP.UTF_8)));
						} else {
							multipartContent
									.addPart(
											key,
											new StringBody(params.get(key)
													.toString(), Charset
													.forName(HTTP.UTF_8)));
						}
					}
				}

				// Stored only for consistency with the other POSTs; nothing reads it for this
				// request.
				totalSize = multipartContent.getContentLength();
				// 添加到请求
				httpPost.setEntity(multipartContent);

				// 开始请求并收到回应
				HttpResponse response = client.execute(httpPost, httpContext);
				
				respondResult.requestSucceed=true;
				respondResult.respondStr=EntityUtils.toString(response.getEntity()).trim();

			} catch (ConnectTimeoutException e) {
				// 断开连接，说明远程服务器没有连接成功，失败原因为：服务器拒绝连接
				respondResult.requestSucceed=false;
				respondResult.failureCode=RequestFailureCode.SERVICE_CONNECT_FAILURE;
			} catch (SocketTimeoutException e) {
				respondResult.requestSucceed=false;
				respondResult.failureCode=RequestFailureCode.RESPONSE_TIMEOUT;
				// 连接超时
			} catch (SocketException e) {
				respondResult.requestSucceed=false;
				respondResult.failureCode=RequestFailureCode.NETWORK_CONNECT_FAILURE;
				// 网络连接失败，没有连接网络
			} catch (Exception e) {
				e.printStackTrace();
				respondResult.requestSucceed=false;
				respondResult.failureCode=RequestFailureCode.OTHER_ERROR;
				// 其它错误
			}
		} else {// 网络没有连接
			respondResult.requestSucceed=false;
			respondResult.failureCode=RequestFailureCode.NETWORK_CONNECT_FAILURE;
		}

		if (handler!=null){
			Message m=handler.obtainMessage();
			m.what=HTTP_REQUEST_RESULT;
			m.obj=respondResult;
			handler.sendMessage(m);
		}
	}

	/**
	 * 执行一个http get请求
	 *
	 * @param requestCode
	 * @param requestUrl
	 */
	private synchronized void sendHttpGet_PHP(String requestCode,String requestUrl) {
		// 检查网络是否可用
		boolean isNetValidate = BasicUtil.getNetworkState();
		
		RespondResult respondResult=new RespondResult();
		respondResult.requestCode=requestCode;
		respondResult.requestUrl=requestUrl;
		if (isNetValidate) { // 网络可用
			// 创建http GET请求
			HttpContext httpContext = new BasicHttpContext();
			DefaultHttpClient retryClient = client;
			// Reinstalls the zero-retry policy; GET shares the same client as the POSTs.
			if (retryClient != null) retryClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpGet httpGet = new HttpGet(requestUrl);
			try {
				// 开始请求并收到回应
				HttpResponse response = client.execute(httpGet, httpContext);
				/********************** φhttp请求成功φ ********************/
				respondResult.requestSucceed=true;
				// Not trimmed here; the handler trims before the callback.
				respondResult.respondStr=EntityUtils.toString(response.getEntity());

			} catch (ConnectTimeoutException e) {
				// 断开连接，说明远程服务器没有连接成功，失败原因为：服务器拒绝连接
				respondResult.requestSucceed=false;
				respondResult.failureCode=RequestFailureCode.SERVICE_CONNECT_FAILURE;
			} catch (SocketTimeoutException e) {
				respondResult.requestSucceed=false;
				respondResult.failureCode=RequestFailureCode.RESPONSE_TIMEOUT;// 连接超时
			} catch (SocketException e) {
				respondResult.requestSucceed=false;
				respondResult.failureCode=RequestFailureCode.NETWORK_CONNECT_FAILURE;
			} catch (Exception e) {
				e.printStackTrace();
				respondResult.requestSucceed=false;
				respondResult.failureCode=RequestFailureCode.OTHER_ERROR;
			}
		} else {// 网络没有连接
			respondResult.requestSucceed=false;
			respondResult.failureCode=RequestFailureCode.NETWORK_CONNECT_FAILURE;
		}
		
		if (handler!=null){
			Message m=handler.obtainMessage();
			m.what=HTTP_REQUEST_RESULT;
			m.obj=respondResult;
			handler.sendMessage(m);
		}
	}
	
	/**
	 * 删除图片文件
	 */
	private void deletePicFile(String compress_imgPath) {
		// Null means no compressed copy was made, for example when there was no picture.
		if (compress_imgPath == null) {
			return;
		}
		// 删除压缩后的图片文件
		File compress_f = new File(compress_imgPath);
		if (compress_f.exists()) {
			compress_f.delete();
		}
	}

	/**
	 * 停止连接http请求
	 */
	private void shutdownHttpClient() {
		// Shuts down all connections of the shared client; the flag suppresses the failure
		// callbacks this causes, and clearing the field means later requests cannot reach the
		// network.
		if (client != null && client.getConnectionManager() != null) {
			client.getConnectionManager().shutdown();
			freedomShutDown = true;
			client = null;
		}
	}

	/**
	 * 释放资源
	 */
	public void release(boolean needShutDownPat) {
		// 删除handler
		if (handler!=null){
			// Passing null removes every pending result message, so no callback runs after
			// release; clearing the field stops workers from posting new ones.
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		// With false, the client remains usable by other holders of getClient().
		if (needShutDownPat) {
			shutdownHttpClient();
		}
	}
	/**
	 * 随机产生一个request code
	 * @return
	 */
	public String getRandomCode() {
		// Builds five digits, each 0 to 9, for example "04719"; there are only 100000 values, so
		// two requests can share a code.
		String code="";
		Random mRandom = new Random();
		for (int i = 0; i < 5; i++) {
			int get = mRandom.nextInt(10);
			code = code + get;
		}
		return code.trim();
	}
}
