/*
 * Displays and edits the profile held in AppApplication.userInfo: avatar, user name, age and sex.
 * For name, sex and birthday, the edit dialog calls back into this activity, which posts a setInfo
 * request with a key and a value. fieldKey and fieldValue keep that single pending edit, so
 * onRequestSuccess can apply it to userInfo, save it through UserCache and refresh the label. For
 * the avatar, the user picks the camera or the gallery, onActivityResult hands the image to
 * ImagePicker for cropping, and a successful crop uploads the file at imagePath. The URL the
 * server returns is then stored as the new avatar.
 */
package com.lorrovia.connotationtalk.activity.me;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.lorrovia.connotationtalk.activity.BaseActivity;
import com.lorrovia.connotationtalk.application.AppApplication;
import com.lorrovia.connotationtalk.model.UserInfo;
import com.lorrovia.connotationtalk.cache.UserCache;
import com.lorrovia.connotationtalk.customview.dialog.AgeDialog;
import com.lorrovia.connotationtalk.customview.dialog.AvatarPickDialog;
import com.lorrovia.connotationtalk.customview.dialog.LoadingDialog;
import com.lorrovia.connotationtalk.customview.dialog.NameEditDialog;
import com.lorrovia.connotationtalk.customview.dialog.SexDialog;
import com.lorrovia.connotationtalk.net.ErrorType;
import com.lorrovia.connotationtalk.net.HttpClient;
import com.lorrovia.connotationtalk.net.RequestCallback;
import com.lorrovia.connotationtalk.util.ErrorHandler;
import com.lorrovia.connotationtalk.util.ImagePicker;
import com.lorrovia.connotationtalk.util.ResponseUtils;
import com.lorrovia.connotationtalk.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class PersonalInfoActivity extends BaseActivity implements
		View.OnClickListener, AvatarPickDialog.OnAvatarPickListener,
		AgeDialog.OnBirthdaySetListener, SexDialog.OnSexSelectListener,
		NameEditDialog.OnNameConfirmListener, RequestCallback
{

	private ImagePicker imagePicker;

	/**
	 * These request codes must differ from each other and from 3, the code onActivityResult treats
	 * as the crop result.
	 */
	private final int galleryRequestCode = 10001;
	private final int cameraRequestCode = 10002;
	/**
	 * imagePath is where the cropped image is written and what uploadAvatar sends; a new path is
	 * created each time a source is chosen. tempPhotoPath is the camera's output file.
	 */
	private String imagePath;
	private String tempPhotoPath;

	private NameEditDialog nameDialog;
	
	private LoadingDialog loadingDialog;

	/**
	 * 用户头像
	 */
	private SimpleDraweeView avatarView;

	/** 修改的字段 */
	private String fieldKey;
	private String fieldValue;

	private String uploadUrl = "/Dapi/Uploads/uploadify";
	private String setInfoUrl = "/Dapi/User/setInfo";

	private HttpClient apiClient = new HttpClient(this);

	@Override
	public void initContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_personalinfo);

		// The dialog is created once here, so the three update methods can use it without a null
		// check.
		loadingDialog = new LoadingDialog(this, false);

		initViews();
	}

	private void initViews()
	{
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_topTitle)).setText("个人资料");
		findViewById(R.id.layout_headPic).setOnClickListener(this);
		findViewById(R.id.layout_userName).setOnClickListener(this);
		findViewById(R.id.layout_age).setOnClickListener(this);
		findViewById(R.id.layout_sex).setOnClickListener(this);

		avatarView = (SimpleDraweeView) findViewById(R.id.user_headImg);
		if (!TextUtils.isEmpty(AppApplication.userInfo.getAvatarUrl()))
		{
			avatarView.setImageURI(Uri.parse(AppApplication.userInfo.getAvatarUrl()));
		}

		if (!android.text.TextUtils.isEmpty(AppApplication.userInfo.getUserName()))
		{
			((TextView) findViewById(R.id.tv_userName))
					.setText(AppApplication.userInfo.getUserName());
		}
		// An age of 0 or less leaves the layout's default text.
		if (AppApplication.userInfo.getAge() > 0)
		{
			((TextView) findViewById(R.id.tv_age)).setText(AppApplication.userInfo.getAge() + "岁");
		}
		// Sex 1 and 2 get their own labels and any other positive value gets the third label. A
		// value of 0 or less leaves the default text.
		if (AppApplication.userInfo.getSex() > 0)
		{
			if (AppApplication.userInfo.getSex() == 1)
			{
				((TextView) findViewById(R.id.tv_sex)).setText("男");
			}
			else if (AppApplication.userInfo.getSex() == 2)
			{
				((TextView) findViewById(R.id.tv_sex)).setText("女");
			}
			else
			{
				((TextView) findViewById(R.id.tv_sex)).setText("外星人");
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_topTitleBack:
			{
				finish();
				break;
			}
			case R.id.layout_headPic:
			{
				showAvatarDialog();
				break;
			}
			case R.id.layout_userName:
			{
				nameDialog = new NameEditDialog(this,
						AppApplication.userInfo.getUserName());
				// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's text input bring up the soft
				// keyboard.
				nameDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				nameDialog.setOnNameConfirmListener(this);
				nameDialog.show();
				break;
			}
			case R.id.layout_age:
			{
				AgeDialog ageDialog = new AgeDialog(this, 0, 0, 0);
				ageDialog.setOnBirthdaySetListener(this);
				ageDialog.show();
				break;
			}
			case R.id.layout_sex:
			{
				SexDialog sexDialog = new SexDialog(this,
						AppApplication.userInfo.getSex());
				sexDialog.setOnSexSelectListener(this);
				sexDialog.show();
				break;
			}

			default:
			{
				break;
			}
		}
	}

	private void showAvatarDialog()
	{
		// The picker is created here, before the dialog appears. onAvatarSourceChosen and
		// onActivityResult rely on it already being set.
		if (imagePicker == null)
		{
			imagePicker = new ImagePicker(this);
		}
		AvatarPickDialog avatarPickDialog = new AvatarPickDialog(this);
		avatarPickDialog.setOnAvatarPickListener(this);
		avatarPickDialog.show();
	}
	
	private void updateUsername(String newName)
	{
		loadingDialog.setMessage("请稍等...");
		loadingDialog.show();
		
		fieldKey = "username";
		fieldValue = newName;
		
		ArrayMap<String, Object> params = new ArrayMap<String, Object>(4);
		params.put("token", AppApplication.userInfo.getToken());
		params.put("value", fieldValue);
		params.put("key", fieldKey);
		params.put("device", 2);

		apiClient.post(setInfoUrl, params);
	}

	private void updateSex(String newSex)
	{
		loadingDialog.setMessage("请稍等...");
		loadingDialog.show();

		fieldKey = "sex";
		fieldValue = newSex;

		ArrayMap<String, Object> params = new ArrayMap<String, Object>(4);
		params.put("token", AppApplication.userInfo.getToken());
		// The label is mapped to a numeric code: the first label sends 1, the second sends 2, and
		// anything else sends 0. updateSex and onRequestSuccess must keep the same mapping.
		if (newSex.equals("男")) {
			// 男
			params.put("value", 1);
		} else if (newSex.equals("女")) {
			// 女
			params.put("value", 2);
		} else {
			// 外星人
			params.put("value", 0);
		}
		params.put("key", fieldKey);
		params.put("device", 2);

		apiClient.post(setInfoUrl, params);
	}

	private void updateBirthday(String newBirthday)
	{
		loadingDialog.setMessage("请稍等...");
		loadingDialog.show();
		
		fieldKey = "birthday";
		fieldValue = newBirthday;

		ArrayMap<String, Object> params = new ArrayMap<String, Object>(4);
		params.put("token", AppApplication.userInfo.getToken());
		params.put("value", newBirthday);
		params.put("key", fieldKey);
		params.put("device", 2);

		apiClient.post(setInfoUrl, params);
	}

	@Override
	public void onNameConfirmed(String newName)
	{
		// If the new name equals the current one, no request is sent.
		if (!android.text.TextUtils.equals(AppApplication.userInfo.getUserName(), newName))
		{
			updateUsername(newName);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode is read only for the crop result. For the camera, whether the temp file exists decides if cropping
		// starts.
		super.onActivityResult(requestCode, resultCode, data);

		// 相机返回结果
		if (requestCode == cameraRequestCode)
		{
			File tempFile = new File(tempPhotoPath);
			if (tempFile != null && tempFile.exists())
			{
				// The 3 passed to cropImage matches the requestCode checked below for the crop
				// result.
				imagePicker.cropImage(Uri.fromFile(tempFile), 3, 1.0, 1.0, 180, 180,
						true, imagePath);
			}
		}

		// 相册返回结果
		if (requestCode == galleryRequestCode && data != null)
		{
			Uri uri = data.getData();
			if (uri == null)
			{
				return;
			}

			// 获得路径
			String picturePath = uri.getPath();
			File picFile = new File(picturePath);
			if (picFile != null && picFile.exists())
			{
				imagePicker.cropImage(uri, 3, 1.0, 1.0, 180, 180,
						true, imagePath);
			}
			else
			{
				// 转换URI为地址
				String[] filePathColumn =
				{ MediaStore.Images.Media.DATA };
				Cursor cursor = this.getContentResolver().query(uri,
						filePathColumn, null, null, null);
				if (cursor != null)
				{
					// 移动至第一行
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// If there is no row, the column is missing or its value is null, picturePath
					// keeps the URI path. The existence check below then fails, and no crop
					// starts.
					if (cursor.moveToFirst() && columnIndex >= 0 && !cursor.isNull(columnIndex))
					{
						picturePath = cursor.getString(columnIndex);
					}
					cursor.close();
				}

				picFile = new File(picturePath);
				if (picFile != null && picFile.exists())
				{
					// The crop is still given the original URI; the resolved path is used only to
					// confirm the file exists.
					imagePicker.cropImage(uri, 3, 1.0, 1.0,
							180, 180, true, imagePath);
				}
			}
		}

		// 裁剪返回结果
		if (requestCode == 3 && resultCode == RESULT_OK)
		{
			// A successful crop result triggers the upload of the file at imagePath.
			uploadAvatar();
		}
	}

	/**
	 * 上传头像
	 */
	private void uploadAvatar()
	{
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("device", "2");
		params.put("token", AppApplication.userInfo.getToken());

		// The upload does not show the loading dialog. Its response is still routed through
		// onRequestSuccess by uploadUrl.
		apiClient.upload(uploadUrl, params, imagePath, "file", 120, 800);
	}
	
	@Override
	public void onRequestSuccess(String requestId, String absoluteUrl,
			String response)
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
		
		// A code other than 200 only shows a toast. userInfo, the cache and the labels are left
		// unchanged.
		if (ResponseUtils.getCode(this, response) != 200)
		{
			ToastUtils.show(ResponseUtils.getMessage(response));
		}
		else
		{
			if (absoluteUrl.contains(uploadUrl))
			{
				ToastUtils.show("修改头像成功！");
				
				applyAvatarResponse(response);
			}
			else if (absoluteUrl.contains(setInfoUrl))
			{
				ToastUtils.show("修改成功！");
				
				// fieldKey names whichever update was sent last, and that decides which field of
				// userInfo is changed and which label is refreshed.
				if (fieldKey.equals("username"))
				{
					AppApplication.userInfo
							.setUserName(fieldValue);
					saveUserInfo(AppApplication.userInfo);
					((TextView) findViewById(R.id.tv_userName))
							.setText(AppApplication.userInfo.getUserName());
				}
				else if (fieldKey.equals("sex"))
				{
					((TextView) findViewById(R.id.tv_sex))
							.setText(fieldValue);
					// This uses the same mapping as updateSex, so the stored code matches the code
					// that was sent.
					if (fieldValue.equals("男")) {
						// 男
						AppApplication.userInfo.setSex(1);
					} else if (fieldValue.equals("女")) {
						// 女
						AppApplication.userInfo.setSex(2);
					} else {
						// 外星人
						AppApplication.userInfo.setSex(0);
					}
					saveUserInfo(AppApplication.userInfo);
				}
				else if (fieldKey.equals("birthday"))
				{
					// The age comes from the server's data.age and is not computed from the
					// birthday. If parsing fails, the label shows the old age.
					applyAgeResponse(response);
					((TextView) findViewById(R.id.tv_age))
							.setText(AppApplication.userInfo.getAge() + "岁");
				}
			}
		}
	}

	@Override
	public void onRequestError(String requestId, String absoluteUrl,
			ErrorType errorType)
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
		
		// Only the dialog and ErrorHandler react to an error; the pending fieldKey and fieldValue
		// are left as they are.
		ErrorHandler.handle(errorType);
	}

	@Override
	public void onAvatarSourceChosen(int which)
	{
		// The path is created before either source is used, so the crop output and the later
		// upload share it. A value of 1 opens the camera, and any other value opens the gallery.
		imagePath = imagePicker.createImagePath();
		if (which == 1)
		{
			// 相机
			tempPhotoPath = imagePicker.createTempPhotoPath();
			imagePicker.takePhoto(cameraRequestCode, tempPhotoPath);
		}
		else
		{
			// 相册
			imagePicker.pickFromGallery(galleryRequestCode);
		}
	}

	@Override
	public void onBirthdaySet(int year, int month, int day)
	{
		// The date is joined without zero padding, so 1990, 5 and 3 give "1990-5-3".
		updateBirthday(year + "-" + month + "-" + day);
	}

	@Override
	public void onSexSelected(String sex)
	{
		updateSex(sex);
	}

	private void saveUserInfo(UserInfo userInfo)
	{
		UserCache userCache = new UserCache(this);
		userCache.save(userInfo);
	}

	private void applyAvatarResponse(String response)
	{
		try
		{
			// The returned URL updates the avatar view, the global userInfo and the cache
			// together. If the JSON fails to parse, none of them change, although the success
			// toast has already been shown.
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");
			String filePath = data.getString("url");
			
			avatarView.setImageURI(Uri.parse(filePath));
			AppApplication.userInfo.setAvatarUrl(filePath);
			saveUserInfo(AppApplication.userInfo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	private void applyAgeResponse(String response)
	{
		try
		{
			// The age is saved to userInfo and the cache only when data.age parses.
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");
			int age = data.getInt("age");
			
			AppApplication.userInfo.setAge(age);
			saveUserInfo(AppApplication.userInfo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
