/*
 * Sends a free-text message from the user to the mainterance endpoint with the stored car id and
 * passport, and reports the outcome. commitReback, the click entry point, hands off to submitData.
 * submitData refuses empty input, posts the request and drives a progress dialog through the
 * response handler. A confirmed success closes the screen once the user acknowledges it, while a
 * failure leaves the input in place for another try.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;

import org.json.JSONObject;

public class RebackActivity extends ActivitySupport {

    private EditText rebackView;
    /**
     * True while the current request's progress dialog has not been cancelled; it gates both the
     * reply handling and the result dialogs.
     */
    private boolean progressShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reback);

        rebackView = (EditText) findViewById(R.id.reback_txt);
    }

    /**
     * Takes a View so it can be bound as a click handler; the view argument plays no part.
     */
    public void commitReback(View view) {
        submitData();

    }

    private void submitData() {
        // TextUtils.isEmpty is true only for zero-length text, so input made only of spaces passes
        // and is sent.
        if (TextUtils.isEmpty(rebackView.getText())) {
            new AlertDialog.Builder(RebackActivity.this)
                    .setTitle("提交")
                    .setMessage("请输入")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }

        SharedPreferences sprefs = getSharedPreferences("System", MODE_PRIVATE);
        RequestParams rp = new RequestParams();
        rp.put("carId", sprefs.getString("carid", ""));
        rp.put("passport", sprefs.getString("passport", ""));
        // Concatenating with an empty string turns the editable text into a plain String for the
        // request.
        rp.put("info", "" + rebackView.getText());
        // This request is a POST, while the other requests in these activities use GET.
        client.post("http://app.vehicle-service.example/" + getInterfaceVersion() + "/mainterance", rp, new JsonHttpResponseHandler() {
            private boolean success = false;
            private String msg = "当前服务异常，请稍后再试 ^_^";

            @Override
            public void onStart() {
                super.onStart();
                RebackActivity.this.progressShow = true;
                RebackActivity.this.pd = new ProgressDialog(RebackActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                RebackActivity.this.pd.setCanceledOnTouchOutside(false);
                RebackActivity.this.pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        RebackActivity.this.progressShow = false;
                    }
                });
                RebackActivity.this.pd.setMessage("正在努力加载...");
                RebackActivity.this.pd.show();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A reply that arrives after the progress dialog was cancelled is ignored.
                if (RebackActivity.this.progressShow) {
                    try {
                        int code = response.getInt("code");

                        if (code == 0) {
                            success = true;
                        } else {
                            msg = response.getString("msg");
                        }
                    } catch (Exception ex) {
                    }
                }
            }


            @Override
            public void onFinish() {
                super.onFinish();
                if (!RebackActivity.this.isFinishing()) {
                    RebackActivity.this.pd.dismiss();
                }
                if (RebackActivity.this.progressShow) {
                    // If no usable reply came, or parsing failed silently, success stays false and
                    // the default msg is shown.
                    if (success) {
                        new AlertDialog.Builder(RebackActivity.this)
                                .setTitle("提交成功")
                                .setMessage("我们已经收到您的回馈，感谢您对汽车医生的支持")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // finish runs only after the user taps the button, so the
                                        // thank-you dialog stays up until it is acknowledged.
                                        RebackActivity.this.finish();
                                    }
                                }).show();

                    } else {
                        new AlertDialog.Builder(RebackActivity.this)
                                .setTitle("提示")
                                .setMessage(msg)
                                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                    }
                }
            }

        });
    }
}
