/*
 * Lists the user's withdrawal records, which are fetched in a single request for page 1 with a
 * page size of 200. The records list is shared with RecordListAdapter, so a successful parse
 * appends to it and then notifies the adapter to draw the rows. A non-200 code, a failed request
 * or an empty result replaces the list with an error layer or the empty layer. Both error layers
 * retry through the same loading method.
 */
package com.lorrovia.connotationtalk.activity.me;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.lorrovia.connotationtalk.adapter.list.RecordListAdapter;
import com.lorrovia.connotationtalk.activity.BaseActivity;
import com.lorrovia.connotationtalk.application.AppApplication;
import com.lorrovia.connotationtalk.model.WithdrawalRecord;
import com.lorrovia.connotationtalk.customview.EasyLayerFrameLayout;
import com.lorrovia.connotationtalk.net.ErrorType;
import com.lorrovia.connotationtalk.net.HttpClient;
import com.lorrovia.connotationtalk.net.RequestCallback;
import com.lorrovia.connotationtalk.util.ErrorHandler;
import com.lorrovia.connotationtalk.util.ResponseUtils;
import com.lorrovia.connotationtalk.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeWallet_MeGetMoneyRecordActivity extends BaseActivity implements
		View.OnClickListener, RequestCallback
{
	private EasyLayerFrameLayout stateLayout;
	private ListView recordList;
	private RecordListAdapter adapter;

	private final String withdrawalListUrl = "/Dapi/UserWallet/get_withdrawal_list";
	private HttpClient apiClient = new HttpClient(this);

	/**
	 * This list is the one handed to the adapter, so adding to it and then calling
	 * notifyDataSetChanged is how new rows reach the ListView.
	 */
	private ArrayList<WithdrawalRecord> records = new ArrayList<WithdrawalRecord>();

	@Override
	public void initContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_megetmoneyrecord);
		
		initViews();

		// The adapter is set up after initViews because recordList is only assigned there.
		adapter = new RecordListAdapter(records, this);
		recordList.setAdapter(adapter);

		loadWithdrawalRecords();
	}

	private void initViews()
	{
		((TextView) findViewById(R.id.tv_topTitle)).setText("提现记录");
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);

		stateLayout = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
		recordList = (ListView) findViewById(R.id.lv_main);

		stateLayout.setNetWorkErrorView(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadWithdrawalRecords();
			}
		});
		stateLayout.setGetDataErrorView(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadWithdrawalRecords();
			}
		});
	}

	private void loadWithdrawalRecords()
	{
		// The loading layer stays up until one of the callbacks shows content, the empty layer or
		// an error layer.
		stateLayout.showLoading();

		ArrayMap<String, Object> params = new ArrayMap<String, Object>(3);
		params.put("token", AppApplication.userInfo.getToken());
		params.put("device", 2);
		// Only page 1 is requested, with up to 200 records. No later page is ever fetched.
		params.put("page", 1);
		params.put("pagesize", 200);

		apiClient.post(withdrawalListUrl, params);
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

			default:
			{
				break;
			}
		}
	}

	@Override
	public void onRequestSuccess(String requestId, String absoluteUrl,
								 String response)
	{
		// Any code other than 200 shows the server's message and the data-error layer, whichever
		// request produced it.
		if (ResponseUtils.getCode(this, response) != 200)
		{
			ToastUtils.show(ResponseUtils.getMessage(response));
			stateLayout.showDataError();
		}
		else
		{
			if (absoluteUrl.contains(withdrawalListUrl))
			{
				ArrayList<WithdrawalRecord> withdrawalRecords = parseRecords(response);
				// An empty list, whether the server sent no records or parsing failed on the first
				// one, shows the empty layer rather than an error.
				if (withdrawalRecords != null && !withdrawalRecords.isEmpty())
				{
					stateLayout.showContent();
					records.addAll(withdrawalRecords);
					adapter.notifyDataSetChanged();
				}
				else
				{
					stateLayout.showEmpty();
				}
			}
		}
	}

	@Override
	public void onRequestError(String requestId, String absoluteUrl,
							   ErrorType errorType)
	{
		ErrorHandler.handle(errorType);

		switch (errorType)
		{
			case NETWORK_CONNECT_FAILURE:
			{
				stateLayout.showNetworkError();
				break;
			}

			default:
			{
				stateLayout.showDataError();
				break;
			}
		}
	}

	/**
	 * The local records list shadows the field, so parsing never touches the adapter's list
	 * directly.
	 */
	private ArrayList<WithdrawalRecord> parseRecords(String response)
	{
		ArrayList<WithdrawalRecord> records = null;

		try
		{
			records = new ArrayList<WithdrawalRecord>();
			JSONObject json = new JSONObject(response);

			JSONObject object = json.getJSONObject("data");
			JSONArray array = object.getJSONArray("list");
			int size = array.length();
			for (int index = 0; index < size; index++)
			{
				// 获得一条提现记录
				JSONObject recordJson = array.getJSONObject(index);

				WithdrawalRecord record = new WithdrawalRecord();
				// Every key is read with a strict get call, so a missing key throws. The records
				// parsed before that one are still returned; for example, if the third of five
				// entries lacks "amounts", two records come back.
				record.setId(recordJson.getInt("id"));
				record.setExtractType(recordJson.getString("extract_type"));
				record.setAddTime(recordJson.getLong("add_time"));
				record.setUpTime(recordJson.getLong("up_time"));
				record.setStatus(recordJson.getInt("status"));
				record.setAmounts(recordJson.getDouble("amounts"));

				records.add(record);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return records;
	}
}
