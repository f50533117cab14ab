/*
 * Shows the user's wallet and lets them convert coins into money. The wallet request loads total
 * income, balance, coin count and exchange rate. The exchange request converts the coins and
 * returns the new totals. Both requests go through one ApiClient, and its callbacks tell them
 * apart by checking whether the returned URL contains walletUrl or exchangeUrl. The parse methods
 * write into shared fields that the click handler and the amount labels read later. Two record
 * fragments sit under a pair of tab buttons; each fragment is added the first time its tab is
 * picked and is then only hidden and shown.
 */
package com.lorrovia.connotationtalk.activity.me;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.lorrovia.connotationtalk.activity.BaseActivity2;
import com.lorrovia.connotationtalk.activity.me.fragment.CoinRecordFragment;
import com.lorrovia.connotationtalk.activity.me.fragment.MoneyRecordFragment;
import com.lorrovia.connotationtalk.application.AppApplication;
import com.lorrovia.connotationtalk.customview.EasyLayerFrameLayout;
import com.lorrovia.connotationtalk.customview.dialog.ConfirmDialog;
import com.lorrovia.connotationtalk.customview.dialog.ExchangeSuccessDialog;
import com.lorrovia.connotationtalk.customview.dialog.LoadingDialog;
import com.lorrovia.connotationtalk.customview.dialog.RuleDialog;
import com.lorrovia.connotationtalk.net.ApiClient;
import com.lorrovia.connotationtalk.net.ErrorType;
import com.lorrovia.connotationtalk.net.RequestCallback;
import com.lorrovia.connotationtalk.util.ErrorHandler;
import com.lorrovia.connotationtalk.util.MoneyFormatUtil;
import com.lorrovia.connotationtalk.util.ResponseUtils;
import com.lorrovia.connotationtalk.util.ToastUtils;

import org.json.JSONObject;

/**
 * 个人钱包
 */
public class MeWalletActivity extends BaseActivity2 implements
		View.OnClickListener,
		RequestCallback
{
	/**
	 * Because both tab ids are final ints with constant initializers, they are constant
	 * expressions, which lets switchTab and updateTabStyle use them as case labels. Removing final
	 * would stop those switches from compiling.
	 */
	private final int coinTabId = 10001;
	private final int moneyTabId = 10002;

	/**
	 * The value -100 matches neither tab. The first switchTab(coinTabId) call therefore does not
	 * return early, and deselecting the previous tab falls into the default branch and does
	 * nothing.
	 */
	private int currentTabId = -100;
	private Button coinButton;
	private Button moneyButton;

	private CoinRecordFragment coinRecordFragment;
	private MoneyRecordFragment moneyRecordFragment;
	private FragmentManager fragmentManager;

	/**
	 * This starts as the launching intent and is later overwritten by the navigation intents built
	 * in onClick.
	 */
	private Intent intent;
	/**
	 * These four fields are filled by parseWalletInfo, and parseChangeValue refreshes all of them
	 * except exchangeRate. Until a wallet response parses, they keep their default value of 0.
	 */
	private int coinCount;
	private double exchangeRate;
	private double totalIncome;
	private double balance;

	private EasyLayerFrameLayout stateLayout;

    /**
     * These are relative paths. Responses are routed by checking absoluteUrl.contains(...) against
     * them, so the two paths must not contain each other.
     */
    private String walletUrl = "/Dapi/UserWallet/my_wallet";
    private String exchangeUrl = "/Dapi/UserWallet/exchange";

    private ApiClient apiClient = new ApiClient(this);

	@Override
	public void initContent(Bundle savedInstanceState)
	{
		// Order matters here. initViews must run before switchTab, because updateTabStyle uses the
		// buttons it assigns. fragmentManager must be assigned before the first switchTab begins a
		// transaction.
		setContentView(R.layout.activity_mewallet);

		intent = getIntent();
		initViews();

		fragmentManager = obtainFragmentManager();
		switchTab(coinTabId);

		loadWallet();
	}

	private void initViews()
	{
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		moneyButton = (Button) findViewById(R.id.btn_money);
		moneyButton.setOnClickListener(this);
		coinButton = (Button) findViewById(R.id.btn_coin);
		coinButton.setOnClickListener(this);

		findViewById(R.id.btn_rule).setOnClickListener(this);
		findViewById(R.id.layout_changeCoin).setOnClickListener(this);
		findViewById(R.id.btn_topTitleRightAction).setOnClickListener(this);
		findViewById(R.id.btn_tixian).setOnClickListener(this);

		stateLayout = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
		// Both error layers retry by calling loadWallet again, and loadWallet puts the loading
		// layer back up.
		stateLayout.setNetWorkErrorView(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadWallet();
			}
		});
		stateLayout.setGetDataErrorView(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadWallet();
			}
		});
	}

	private void loadWallet()
	{
		// The loading layer stays up until onRequestSuccess or onRequestError replaces it with
		// content or an error layer.
		stateLayout.showLoading();

		ArrayMap<String, Object> params = new ArrayMap<String, Object>(5);
		// AppApplication.userInfo is dereferenced here, so it has to be set before this screen
		// loads.
		params.put("token", AppApplication.userInfo.getToken());
		params.put("device", 2);

		apiClient.post(walletUrl, params);
	}

	private LoadingDialog loadingDialog;
	private void exchangeCoins()
	{
		// The dialog is created on the first exchange and reused after that. Both callbacks
		// dismiss it only when it has been created.
		if (loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(this, false);
		}
		loadingDialog.setMessage("请稍后...");
		loadingDialog.show();

		ArrayMap<String, Object> params = new ArrayMap<String, Object>(2);
		params.put("token", AppApplication.userInfo.getToken());
		params.put("device", 2);

		apiClient.post(exchangeUrl, params);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_topTitleBack:
			{
				finish();
				break;
			}
			case R.id.btn_topTitleRightAction:
			{
				// 跳转到提现记录
				intent = new Intent();
				intent.setClass(this, MeWallet_MeGetMoneyRecordActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.btn_rule:
			{
				RuleDialog ruleDialog = new RuleDialog(this);
				ruleDialog.show();
				break;
			}
			case R.id.layout_changeCoin:
			{
				// 兑换金币

				if ((this.coinCount * exchangeRate) < 0.01)
				{
					showNotEnoughCoinsDialog();
				}
				else
				{
					exchangeCoins();
				}

				break;
			}
			case R.id.btn_coin:
			{
				switchTab(coinTabId);
				break;
			}
			case R.id.btn_money:
			{

				switchTab(moneyTabId);
				break;
			}
			case R.id.btn_tixian:
			{
				intent = new Intent();
				intent.setClass(this, MeGetMoneyActivity.class);
				startActivity(intent);
				break;
			}

			default:
			{
				break;
			}
		}
	}

	/**
	 * Confirming closes the dialog and opens MePage_RequestFriendActivity. No other button
	 * listener is set here.
	 */
	private void showNotEnoughCoinsDialog()
	{
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitleText("温馨提示");
		dialog.setContentText("你的金币太少啦,快去做任务赚更多的金币吧!");
		dialog.setContentTextColor(R.color.black_9c4f17);
		dialog.setConfirmText("去赚金币");
		dialog.setOnConfirmClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();

				Intent intent = new Intent();
				intent.setClass(MeWalletActivity.this,
						MePage_RequestFriendActivity.class);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	private void switchTab(int tabId)
	{
		// Picking the tab that is already selected does nothing at all, so the existing fragment
		// is never added a second time.
		if (tabId == currentTabId)
		{
			return;
		}

		// The old tab is restyled as unselected before the new one is styled as selected, and only
		// then does currentTabId move to the new tab.
		updateTabStyle(currentTabId, false);
		updateTabStyle(tabId, true);

		currentTabId = tabId;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Every fragment that exists is hidden first, and then the target is added or shown, so
		// only one record list is visible. Each call commits exactly one transaction.
		hideFragments(transaction);
		switch (currentTabId)
		{
			case coinTabId:
			{
				// The first time a tab is picked, its fragment is created and added to
				// R.id.recordContent. Later picks reuse the instance kept in the field and just
				// show it.
				if (coinRecordFragment == null)
				{
					coinRecordFragment = new CoinRecordFragment();
					transaction.add(R.id.recordContent, coinRecordFragment);
				}
				else
				{
					transaction.show(coinRecordFragment);
				}
				transaction.commit();
				break;
			}
			case moneyTabId:
			{
				if (moneyRecordFragment == null)
				{
					moneyRecordFragment = new MoneyRecordFragment();
					transaction.add(R.id.recordContent, moneyRecordFragment);
				}
				else
				{
					transaction.show(moneyRecordFragment);
				}
				transaction.commit();
				break;
			}

			default:
			{
				break;
			}
		}
	}

	/**
	 * The selected style is white text on a "select" background and the unselected style is orange
	 * text on a "noselect" background. The coin tab uses the left-hand drawables and the money tab
	 * the right-hand ones. Any other id is ignored.
	 */
	private void updateTabStyle(int tabId, boolean select)
	{
		Resources resources = this.getResources();
		switch (tabId)
		{
			case coinTabId:
			{
				if (select)
				{
					coinButton.setTextColor(resources
							.getColor(R.color.white_ffffff));
					coinButton
							.setBackgroundResource(R.drawable.bg_mewallet_option_left_select);
				}
				else
				{
					coinButton.setTextColor(resources
							.getColor(R.color.yellow_ff6c00));
					coinButton
							.setBackgroundResource(R.drawable.bg_mewallet_option_left_noselect);
				}
				break;
			}
			case moneyTabId:
			{
				if (select)
				{
					moneyButton.setTextColor(resources
							.getColor(R.color.white_ffffff));
					moneyButton
							.setBackgroundResource(R.drawable.bg_mewallet_option_right_select);
				}
				else
				{
					moneyButton.setTextColor(resources
							.getColor(R.color.yellow_ff6c00));
					moneyButton
							.setBackgroundResource(R.drawable.bg_mewallet_option_right_noselect);
				}
				break;
			}

			default:
			{
				break;
			}
		}
	}

	private void hideFragments(FragmentTransaction transaction)
	{
		// Both null checks are needed because each fragment exists only after its tab has been
		// picked once.
		if (moneyRecordFragment != null)
		{
			transaction.hide(moneyRecordFragment);
		}
		if (coinRecordFragment != null)
		{
			transaction.hide(coinRecordFragment);
		}
	}

	@Override
	public void onRequestSuccess(String requestId, String absoluteUrl,
								 String response)
	{
		// The dialog is dismissed for either request. For a wallet load it may never have been
		// created or shown.
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}

		// A code other than 200 shows the server's message. Only a failed wallet load switches to
		// the error layer; a failed exchange leaves the current content on screen.
		if (ResponseUtils.getCode(this, response) != 200)
		{
			ToastUtils.show(ResponseUtils.getMessage(response));

			if (absoluteUrl.contains(walletUrl))
			{
				stateLayout.showDataError();
			}
		}
		else
		{
			if (absoluteUrl.contains(walletUrl))
			{
				parseWalletInfo(response);
				// A positive rate is what counts as a usable wallet response. parseWalletInfo
				// reads exchange_rate last, so on the first load a response that fails partway
				// leaves the rate at 0 and the error layer is shown.
				if (exchangeRate > 0)
				{
					// For example, 1234 coins at a rate of 0.001 make the last label show
					// MoneyFormatUtil.format("1.234") followed by 元.
					stateLayout.showContent();
					((TextView) findViewById(R.id.tv_money))
							.setText(MoneyFormatUtil.format("" + totalIncome));
					((TextView) findViewById(R.id.tv_nowMoney))
							.setText(MoneyFormatUtil.format("" + balance));
					((TextView) findViewById(R.id.tv_nowCoinNum))
							.setText("" + coinCount);
					((TextView) findViewById(R.id.tv_changeMoneyNum))
							.setText(MoneyFormatUtil.format(""
									+ (coinCount * exchangeRate)) + "元");
				}
				else
				{
					stateLayout.showDataError();
				}
			}
			else if (absoluteUrl.contains(exchangeUrl))
			{
				// parseChangeValue refreshes the totals, balance and coin count but not the rate.
				// The convertible amount below is therefore recomputed with the rate from the last
				// wallet load.
				double changeValue = parseChangeValue(response);

				// If change_value is 0 or less, or the response could not be parsed, no success
				// dialog appears, but the labels are still refreshed from whatever the parse
				// managed to set.
				if (changeValue > 0) {
					// 金币兑换成功
					ExchangeSuccessDialog successDialog = new ExchangeSuccessDialog(this, MoneyFormatUtil.format("" + changeValue));
					successDialog.show();
				}

				((TextView) findViewById(R.id.tv_money))
						.setText(MoneyFormatUtil.format("" + totalIncome));
				((TextView) findViewById(R.id.tv_nowMoney))
						.setText(MoneyFormatUtil.format("" + balance));
				((TextView) findViewById(R.id.tv_nowCoinNum))
						.setText("" + coinCount);
				((TextView) findViewById(R.id.tv_changeMoneyNum))
						.setText(MoneyFormatUtil.format("" + (coinCount * exchangeRate)) + "元");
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

		// ErrorHandler.handle runs first. After that, for either request, a connection failure
		// shows the network-error layer and any other error type shows the data-error layer.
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
	 * This returns 0 when any key is missing or the JSON fails to parse. Fields assigned before
	 * the failing key keep their new values.
	 */
	private double parseChangeValue(String response)
	{
		double changeValue = 0;

		try
		{
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");
			totalIncome = data.getDouble("tota_lincome_amount");
			balance = data.getDouble("balance_capital");
			coinCount = data.getInt("money");
			changeValue = data.getDouble("change_value");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return changeValue;
	}

	/**
	 * The keys are read in a fixed order. An exception leaves the earlier fields updated and the
	 * later ones, exchangeRate last, unchanged.
	 */
	private void parseWalletInfo(String response)
	{
		try
		{
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");
			totalIncome = data.getDouble("tota_lincome_amount");
			balance = data.getDouble("balance_capital");
			coinCount = data.getInt("money");
			exchangeRate = data.getDouble("exchange_rate");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
