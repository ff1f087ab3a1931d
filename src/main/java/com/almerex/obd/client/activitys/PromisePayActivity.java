/*
 * Runs the payment step for one maintenance order. onCreate reads the order number, coupon, fee
 * and card-pay flag from the intent extras, and loadOrder replaces the fee with the server's
 * value. The user picks a pay method, and onPayClick asks /maintain/prepay for a pay flow. For the
 * wx method, the answer is also turned into a PayReq sent on a worker thread. startPayPolling then
 * queries /maintain/operation every 500 ms until payStatus is 1, 40 rounds pass, or PayTimeoutTask
 * fires. The expired flag is the state shared by the polling thread, the timer thread, the
 * response callback and onDestroy.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;
import com.almerex.obd.client.view.PosDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PromisePayActivity extends ActivitySupport {

	final String tag = PromisePayActivity.class.getSimpleName();

	private Button payButton;
	private ImageView zfbNoIcon, zfbYesIcon, wxNoIcon, wxYesIcon, posNoIcon,
			posYesIcon;

	private TextView titleRightBtn, titleLeftBtn, titleText;
	private TextView orderNoText;

	TextView priceText;
	TextView realPriceText;
	/**
	 * These codes are sent as the payMethod string in requestPrepay, so PAY_METHOD_WX goes to the
	 * server as "2".
	 */
	private static final int PAY_METHOD_NONE = 0;
	private static final int PAY_METHOD_ZFB = 1;
	private static final int PAY_METHOD_WX = 2;
	private static final int PAY_METHOD_POS = 3;

	private IWXAPI wxApi;
	/**
	 * onCreate overwrites this default with the "mid" extra before any request is built.
	 */
	private String maintainNo = "0";
	String price = "";
	/**
	 * While this stays PAY_METHOD_NONE, onPayClick shows the POS dialog and sends no request, so
	 * chosePayType must run first.
	 */
	int payType = PAY_METHOD_NONE;
	private SharedPreferences prefs;
	/**
	 * Filled from the prepay answer with the server's pay order number and flow number.
	 */
	private JSONObject payParams;
	private long couponId = 0l;
	/**
	 * Starts as the caller's extra and is replaced by data.maintainFeeAmount once loadOrder's
	 * response arrives.
	 */
	int maintainFeeAmount = 0;
	private boolean loading;
	private int supportCardPay = 0;

	RelativeLayout posSwitchLayout;
	/**
	 * The polling loop keeps going only while this stays true. PayTimeoutTask, a paid answer and
	 * onDestroy set it to false.
	 */
	boolean expired = true;
	Timer pollTimer;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promise_pay);

		// The timer must exist before startPayPolling schedules its timeout on it.
		pollTimer = new Timer();

		// getExtras returns null when the intent carries no extras, so callers must always pass
		// them. A missing couponId or int extra reads as 0.
		Bundle bundle = getIntent().getExtras();
		maintainNo = bundle.getString("mid");
		couponId = bundle.getLong("couponId");
		maintainFeeAmount = bundle.getInt("maintainFeeAmount");
		supportCardPay = bundle.getInt("supportCardPay");
		payParams = new JSONObject();

		payButton = (Button) findViewById(R.id.promise_pay_btn);
		zfbNoIcon = (ImageView) findViewById(R.id.promise_pay_zfb_no);
		zfbYesIcon = (ImageView) findViewById(R.id.promise_pay_zfb_yes);
		wxNoIcon = (ImageView) findViewById(R.id.promise_pay_wx_no);
		wxYesIcon = (ImageView) findViewById(R.id.promise_pay_wx_yes);
		posNoIcon = (ImageView) findViewById(R.id.promise_pay_pos_no);
		posYesIcon = (ImageView) findViewById(R.id.promise_pay_pos_yes);
		posSwitchLayout = (RelativeLayout) findViewById(R.id.paytype_switch_pos);

		// Only the exact value 1 shows the POS row; 0 or any other value hides it.
		if (1 == supportCardPay) {
			posSwitchLayout.setVisibility(View.VISIBLE);
		} else {
			posSwitchLayout.setVisibility(View.GONE);
		}
		wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);

		titleRightBtn = (TextView) findViewById(R.id.titleRightbtn);
		titleRightBtn.setBackgroundDrawable(null);
		titleLeftBtn = (TextView) findViewById(R.id.titleftbtn);
		titleLeftBtn.setBackgroundResource(R.drawable.returnlast);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("订单详情");
		titleLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		prefs = getSharedPreferences("System", MODE_PRIVATE);

		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onPayClick(payButton);
			}
		});

		orderNoText = (TextView) findViewById(R.id.promise_pay_no);
		priceText = (TextView) findViewById(R.id.promise_pay_price);
		realPriceText = (TextView) findViewById(R.id.promise_pay_realprice);
		// price is still "", so both price fields show nothing until loadOrder's answer fills
		// them.
		orderNoText.setText(maintainNo);
		priceText.setText(price);
		realPriceText.setText(price);
		loadOrder();
	}

	/**
	 * Fetches the order with number, passport and coupon; couponId 0 is sent as "0". On success
	 * both price fields show data.maintainFeeAmount.
	 */
	private void loadOrder() {
		RequestParams params = new RequestParams();
		params.put("maintainNo", "" + maintainNo);
		params.put("passport", prefs.getString("passport", ""));
		params.put("couponId", couponId + "");
		LogUtil.debug(tag, "couponId=" + couponId);
		client.get(ApiConfig.BASE_URL
				+ ((ObdApplication) getApplication()).getApiPath()
				+ "/maintain/operation", params,
				new AsyncHttpResponseHandler(this) {
					@Override
					public boolean isProcessJson() {
						return true;
					}

					@Override
					public void onSuccess(String response) {
						try {
							LogUtil.debug(tag, "response=" + response);
							JSONObject jsonObject = new JSONObject(response);
							JSONObject data = jsonObject.getJSONObject("data");
							// getInt throws when the key is absent or not a number. The catch
							// below then only logs, and the price fields keep their old text.
							maintainFeeAmount = data
									.getInt("maintainFeeAmount");

							priceText.setText(String.valueOf(maintainFeeAmount));
							realPriceText.setText(String.valueOf(maintainFeeAmount));

						} catch (Exception e) {
							LogUtil.error(tag, "Failed parse", e.getMessage());
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Maps the clicked view's id to payType, then shows exactly one "yes" icon for that method. An
	 * unknown id keeps the earlier choice, and while payType is NONE no icon changes.
	 */
	public void chosePayType(View view) {
		if (view.getId() == R.id.paytype_switch_zfb) {
			payType = PAY_METHOD_ZFB;
		} else if (view.getId() == R.id.paytype_switch_wx) {
			payType = PAY_METHOD_WX;
		} else if (view.getId() == R.id.paytype_switch_pos) {
			payType = PAY_METHOD_POS;
		}

		if (payType == PAY_METHOD_ZFB) {
			zfbNoIcon.setVisibility(View.INVISIBLE);
			zfbYesIcon.setVisibility(View.VISIBLE);
			wxNoIcon.setVisibility(View.VISIBLE);
			wxYesIcon.setVisibility(View.INVISIBLE);
			posNoIcon.setVisibility(View.VISIBLE);
			posYesIcon.setVisibility(View.INVISIBLE);
		} else if (payType == PAY_METHOD_WX) {
			zfbNoIcon.setVisibility(View.VISIBLE);
			zfbYesIcon.setVisibility(View.INVISIBLE);
			wxNoIcon.setVisibility(View.INVISIBLE);
			wxYesIcon.setVisibility(View.VISIBLE);
			posNoIcon.setVisibility(View.VISIBLE);
			posYesIcon.setVisibility(View.INVISIBLE);
		} else if (payType == PAY_METHOD_POS) {
			posYesIcon.setVisibility(View.VISIBLE);
			posNoIcon.setVisibility(View.INVISIBLE);
			zfbNoIcon.setVisibility(View.VISIBLE);
			zfbYesIcon.setVisibility(View.INVISIBLE);
			wxNoIcon.setVisibility(View.VISIBLE);
			wxYesIcon.setVisibility(View.INVISIBLE);
		}
	}

	public void onPayClick(View view) {
		LogUtil.info(tag, "maintainNo=" + maintainNo);
		if (payType == PAY_METHOD_NONE) {
			// The dialog is posted through runOnUiThread so it is always shown on the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showPosDialog();
				}
			});

		} else if (PAY_METHOD_WX == payType) {
			// Checking first means no prepay order is created when the wx app cannot take the
			// request.
			if (isWxAvailable(wxApi)) {
				requestPrepay();
			} else {
				ToastUtil.show(PromisePayActivity.this, "无法打开微信支付，确认是否安装微信", Toast.LENGTH_LONG);
			}
		} else {
			// The zfb and POS choices go straight to prepay with no client-side step, so their
			// result is known only through polling.
			requestPrepay();
		}

	}

	/**
	 * Asks the server to open a payment with payMethod set to the payType digit.
	 */
	private void requestPrepay() {

		RequestParams params = new RequestParams();
		params.put("maintainNo", maintainNo);
		params.put("passport", prefs.getString("passport", ""));
		params.put("payMethod", "" + payType);
		params.put("couponId", "" + couponId);
		params.put("passport", prefs.getString("passport", ""));
		LogUtil.debug(
				tag,
				"payPromiseUrl======"
						+ ApiConfig.BASE_URL
						+ ((ObdApplication) getApplication()).getApiPath()
						+ "/maintain/prepay");
		client.get(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getApiPath()
				+ "/maintain/prepay", params, new AsyncHttpResponseHandler(
				this) {
			@Override
			public boolean isProcessJson() {
				return true;
			}

			@Override
			public void onSuccess(String response) {

				if (loading) {
					loading = false;
				}
				LogUtil.debug(tag, "response=" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// If data, payMaintainNo or payFlowNo is missing, a JSONException skips both
					// the wx request and the polling.
					JSONObject data = jsonObject.getJSONObject("data");
					payParams.put("maintainNo",
							data.getString("payMaintainNo"));
					payParams.put("payFlowNo", data.getString("payFlowNo"));

					// Only the wx method starts a client request here. Every method then polls for
					// the result.
					if (PAY_METHOD_WX == payType) {
						startWxPay(data);
					}
					// poll the server for the pay result
					startPayPolling();
				} catch (JSONException e) {
					if (loading) {
						loading = false;
					}
					LogUtil.error(tag, "", e.getMessage());
				}
			}
		});

	}

	/**
	 * Builds and sends the PayReq on a new thread, off the main thread.
	 */
	private void startWxPay(final JSONObject params) {
		new Thread() {
			@Override
			public void run() {
				sendWxPayRequest(params);
			}
		}.start();
	}

	/**
	 * Registers the app id with the SDK, then copies the seven fields of data.payInfo into a
	 * PayReq. Any missing key throws before sendReq, so nothing is sent and the failure is only
	 * logged.
	 */
	final void sendWxPayRequest(JSONObject jsonObject) {
		wxApi.registerApp("WX_APP_ID_PLACEHOLDER");

		try {
			JSONObject data = jsonObject.getJSONObject("payInfo");
			PayReq request = new PayReq();
			request.appId = data.getString("appid");
			request.partnerId = data.getString("partnerid");
			request.prepayId = data.getString("prepayid");
			request.packageValue = data
					.getString("package");
			request.nonceStr = data
					.getString("noncestr");
			request.timeStamp = data
					.getString("timestamp");
			request.sign = data
					.getString("sign");
			LogUtil.debug(tag, "payWx====appId=" + request.appId + ",partnerId="
					+ request.partnerId + ",prepayId=" + request.prepayId
					+ ",request.packageValue=" + request.packageValue
					+ ",request.nonceStr=" + request.nonceStr
					+ "request.timeStamp=" + request.timeStamp
					+ "request.sign=" + request.sign);
			wxApi.sendReq(request);
		} catch (JSONException e) {
			LogUtil.error(tag, "pay weixin error", e.getMessage());
		}
	}

	/**
	 * Closes with RESULT_CANCELED and a maintainStatus extra of 4 for the caller.
	 */
	public void returnLast(View view) {
		Intent intent = new Intent();
		intent.putExtra("maintainStatus", 4);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Asks the order endpoint for the current state. A paid order ends the polling and the screen.
	 */
	final void queryPayStatus() {
		// Runs once per polling round and only starts an async request, so answers may arrive
		// after polling has ended.
		RequestParams params = new RequestParams();
		params.put("maintainNo", maintainNo);
		params.put("passport", prefs.getString("passport", ""));
		params.put("couponId", couponId + "");
		LogUtil.debug(
				tag,
				"payPromiseUrl======"
						+ ApiConfig.BASE_URL
						+ ((ObdApplication) getApplication()).getApiPath()
						+ "/maintain/operation");
		client.get(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getApiPath()
				+ "/maintain/operation", params, new AsyncHttpResponseHandler(
				this, false) {
			@Override
			public boolean isProcessJson() {
				return true;
			}

			@Override
			public void onSuccess(String response) {

				if (loading) {
					loading = false;
				}
				LogUtil.debug(tag, "response=" + response);
				try {
					// payStatus 1: the order is paid, so polling stops and the screen closes.
					if (new JSONObject(response).getJSONObject("data").getInt("payStatus") == 1 && !isFinishing()) {
						expired = false;
						ToastUtil.show(PromisePayActivity.this, "支付成功", 0);
						finish();
					}
				} catch (JSONException e) {
					LogUtil.error(tag, "pay status", e.getMessage());
				}
			}

		});

	}

	/**
	 * Sets expired back to true so a new round of polling can run. Each call schedules a new
	 * timeout and starts a new thread, so two calls give two loops sharing one flag.
	 */
	final void startPayPolling() {
		expired = true;
		payThread = new Thread() {
			@Override
			public void run() 
			{
				int count = 0;
				// The loop checks the flag before sleeping. A flag cleared during the sleep still
				// lets one more query go out.
				while (expired && count < 40) 
				{
					count++;
					try{
						Thread.sleep(500);
					}catch(Exception e){
						// interrupted sleep only shortens the wait
					}
					queryPayStatus();
				}
			}
		};
		// 40 × 500 = 20000 ms, the same span as 40 sleeps. Whichever limit comes first ends the
		// polling.
		pollTimer.schedule(new PayTimeoutTask(), 40 * 500);
		payThread.start();
	}

	Thread payThread;

	/**
	 * Runs on the Timer's thread. It ends polling only through the flag and does not interrupt the
	 * sleeping thread.
	 */
	public class PayTimeoutTask extends TimerTask {

		@Override
		public void run() {
			expired = false;
		}

	}

	/**
	 * Builds a new dialog on each call and stores it in posDialog. It cannot be cancelled with
	 * back, so tapping the image is the way to close it.
	 */
	final void showPosDialog() {
		posDialog = new PosDialog(this, R.style.add_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.pos_item, null);
		ImageView posImage = (ImageView) view.findViewById(R.id.pos_image);
		posDialog.getWindow().setContentView(view);
		posDialog.setCancelable(false);

		posDialog.show();

		posImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				posDialog.dismiss();
			}
		});
	}

	PosDialog posDialog;

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the foreground finishes the screen, so onDestroy follows and clears expired,
		// which ends any polling.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A finished screen polls no more.
		expired = false;
	}

	private boolean isWxAvailable(IWXAPI api) {
		// Both checks must pass: the app must be installed and its API supported.
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			return true;
		}
		return false;
	}
}
