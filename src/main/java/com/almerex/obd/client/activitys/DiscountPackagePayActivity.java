/*
 * Lets the user pay for an order. onCreate reads the order number and price from the intent
 * extras, shows them, and creates and registers the WeChat API handle. chosePayType keeps one of
 * the two payment methods marked by swapping which selected and unselected icons are visible, and
 * records it in payType. submitPayment posts the order number, passport and payType to
 * goods/prepay, and PrepayCallback handles the reply. payWithWeixin builds a PayReq from the
 * reply's nested "payInfo" object and sends it through wxApi. startPayThread hands such a reply to
 * a new WeixinPayThread.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.PriceFormat;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountPackagePayActivity extends ActivitySupport {

    /**
     * PAY_TYPE_NONE makes submitPayment refuse to send. The other two values are sent unchanged as
     * the payMethod parameter.
     */
    private static final int PAY_TYPE_NONE = 0;
    private static final int PAY_TYPE_ALIPAY = 1;
    private static final int PAY_TYPE_WECHAT = 2;
    final String logTag = DiscountPackagePayActivity.class.getSimpleName();
    private TextView titleRightButton;
    private TextView titleLeftButton;
    private TextView titleView;
    private Button payButton;
    private ImageView alipayUnselected;
    private ImageView alipaySelected;
    private ImageView wechatUnselected;
    private ImageView wechatSelected;
    private IWXAPI wxApi;
    private boolean payInProgress;
    private TextView orderNoView;
    /**
     * This is replaced by the intent extra in onCreate, then shown on screen and sent as orderNo
     * in the prepay request.
     */
    private String orderNo = "0";
    private TextView priceView;
    private TextView realPriceView;
    /**
     * The amount as an int from the intent, passed through PriceFormat.format for display.
     */
    private int price = 0;
    int payType = PAY_TYPE_NONE;
    /**
     * Set to true in onBackPressed before the activity handles Back.
     */
    boolean backPressed = false;
    long pollIntervalMs = 2 * 1000;
    Handler handler = new PayResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_pay);

        Bundle extras = getIntent().getExtras();
        // getExtras() must be non-null. A missing "orderNo" gives null, and a missing "price"
        // gives 0.
        orderNo = extras.getString("orderNo");
        price = extras.getInt("price");

        payButton = (Button) findViewById(R.id.promise_pay_btn);

        alipayUnselected = (ImageView) findViewById(R.id.promise_pay_zfb_no);
        alipaySelected = (ImageView) findViewById(R.id.promise_pay_zfb_yes);
        wechatUnselected = (ImageView) findViewById(R.id.promise_pay_wx_no);
        wechatSelected = (ImageView) findViewById(R.id.promise_pay_wx_yes);

        // payWithWeixin sends its request through this same wxApi, so the handle must be created
        // and registered here before any payment.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        titleRightButton = (TextView) this.findViewById(R.id.titleRightbtn);
        titleRightButton.setBackgroundDrawable(null);
        titleLeftButton = (TextView) this.findViewById(R.id.titleftbtn);
        titleLeftButton.setBackgroundResource(R.drawable.returnlast);
        titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText("支付");

        titleLeftButton.setOnClickListener(new PayBackListener(this));
        payButton.setOnClickListener(new PayButtonListener(this));

        orderNoView = (TextView) findViewById(R.id.promise_pay_no);
        priceView = (TextView) findViewById(R.id.promise_pay_price);
        realPriceView = (TextView) findViewById(R.id.promise_pay_realprice);
        orderNoView.setText(orderNo);
        // Both price views show the same formatted value; nothing is deducted here.
        priceView.setText(PriceFormat.format(price));
        realPriceView.setText(PriceFormat.format(price));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Tapping a switch whose unselected icon is showing selects that method. Tapping it while that
     * method is already selected switches to the other one: for example, tapping the Alipay switch
     * while Alipay is chosen sets PAY_TYPE_WECHAT. Any other view id leaves payType unchanged. The
     * block below then redraws the icons, and changes nothing while payType is still
     * PAY_TYPE_NONE.
     */
    public void chosePayType(View view) {
        if (view.getId() == R.id.paytype_switch_zfb) {
            if (alipayUnselected.getVisibility() == View.VISIBLE) {
                payType = PAY_TYPE_ALIPAY;
            } else {
                payType = PAY_TYPE_WECHAT;
            }
        } else if (view.getId() == R.id.paytype_switch_wx) {
            if (wechatUnselected.getVisibility() == View.VISIBLE) {
                payType = PAY_TYPE_WECHAT;
            } else {
                payType = PAY_TYPE_ALIPAY;
            }
        }
        if (payType == PAY_TYPE_ALIPAY) {
            alipayUnselected.setVisibility(View.INVISIBLE);
            alipaySelected.setVisibility(View.VISIBLE);
            wechatUnselected.setVisibility(View.VISIBLE);
            wechatSelected.setVisibility(View.INVISIBLE);
        } else if (payType == PAY_TYPE_WECHAT) {
            alipayUnselected.setVisibility(View.VISIBLE);
            alipaySelected.setVisibility(View.INVISIBLE);
            wechatUnselected.setVisibility(View.INVISIBLE);
            wechatSelected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no method chosen, this only posts PayTypeRequiredTask to the UI thread and sends no
     * request.
     */
    public void submitPayment(View view) {
        LogUtil.d(logTag, "orderNo=" + orderNo);
        if (payType == PAY_TYPE_NONE) {
            runOnUiThread(new PayTypeRequiredTask(DiscountPackagePayActivity.this));
        } else {
            SharedPreferences settings = getSharedPreferences("System",
                    Context.MODE_PRIVATE);
            RequestParams params = new RequestParams();
            params.put("orderNo", orderNo);
            params.put("passport",
                    settings.getString("passport", ""));
            // The method is sent as its number, "1" or "2".
            params.put("payMethod", "" + payType);
            params.put("passport",
                    settings.getString("passport", ""));
            client.post(
                    ApiConfig.BASE_URL
                            + ((ObdApplication) this.getApplication())
                            .getShortVersion() +  "/goods/prepay",
                    params, new PrepayCallback(DiscountPackagePayActivity.this, this));
        }
    }

    public void returnLast(View view) {
        this.finish();
    }

    /**
     * Each call starts a separate WeixinPayThread, given this activity and the payment data.
     */
    private void startPayThread(JSONObject payInfo) {
        WeixinPayThread weixinPayThread = new WeixinPayThread(this, payInfo);
        weixinPayThread.start();
    }

    /**
     * Expects payInfo to wrap a "payInfo" object with the appid, partnerid, prepayid, package,
     * noncestr, timestamp and sign strings. If any key is missing, JSONException is thrown and
     * only logged, so no request reaches wxApi and the caller gets no error.
     */
    final void payWithWeixin(JSONObject payInfo) {
        try {
            JSONObject payInfoInner = payInfo.getJSONObject("payInfo");
            PayReq req = new PayReq();
            req.appId = payInfoInner.getString("appid");
            req.partnerId = payInfoInner.getString("partnerid");
            req.prepayId = payInfoInner.getString("prepayid");
            req.packageValue = payInfoInner.getString("package");
            req.nonceStr = payInfoInner.getString("noncestr");
            req.timeStamp = payInfoInner.getString("timestamp");
            req.sign = payInfoInner.getString("sign");
            wxApi.sendReq(req);
        } catch (JSONException e) {
            LogUtil.error(logTag, "pay weixin error", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super, because super may finish the activity.
        backPressed = true;
        super.onBackPressed();
    }

}
