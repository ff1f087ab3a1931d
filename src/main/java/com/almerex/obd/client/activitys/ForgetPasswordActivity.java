/*
 * Resets a password by phone number in two server steps. sendVcodeAction checks the number and
 * asks the server to send an SMS code, which locks the send button into a 60-second countdown on
 * success. Then submit checks that all four fields are filled and that the two new passwords match
 * before it posts the phone number, code and new password. The reset request shows a progress
 * dialog and, when it ends, reports the result in an alert, closing the activity after the user
 * acknowledges a success.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;

import org.json.JSONObject;

// 忘记密码
public class ForgetPasswordActivity extends ActivitySupport {

    private EditText forgetpassword_tel;
    private EditText forgetpassword_vcode;
    private EditText forgetpassword_newpass;
    private EditText forgetpassword_renewpass;
    private TextView forgetpassword_alert;
    private Button forgetpassword_vcode_btn;

    /**
     * Set true when a reset request starts; nothing in this class clears it, so the check in
     * onFinish passes for every reset request.
     */
    private boolean progressShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        forgetpassword_tel = (EditText) findViewById(R.id.forgetpassword_tel);
        forgetpassword_vcode = (EditText) findViewById(R.id.forgetpassword_vcode);
        forgetpassword_newpass = (EditText) findViewById(R.id.forgetpassword_newpass);
        forgetpassword_renewpass = (EditText) findViewById(R.id.forgetpassword_renewpass);
        forgetpassword_alert = (TextView) findViewById(R.id.forgetpassword_alert);
        forgetpassword_vcode_btn = (Button) findViewById(R.id.forgetpassword_vcode_btn);

        // Puts focus on the phone field and forces the soft keyboard open, so the user can type
        // the number as soon as the screen opens.
        forgetpassword_tel.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(forgetpassword_tel, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Runs the checks in order and stops at the first failure with an alert. The phone and code
     * fields are checked only for being empty here; the phone format is checked only in
     * sendVcodeAction.
     */
    public void submit(View view)  {
        //检查数据非空
        if (forgetpassword_tel.getText().toString().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("请输入正确的手机号码")
                    .setPositiveButton("重新输入", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }

        if (forgetpassword_vcode.getText().toString().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("请输入正确的短信验证码")
                    .setPositiveButton("重新输入", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }

        if (forgetpassword_newpass.getText().toString().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("必须填写新密码")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }

        if (forgetpassword_renewpass.getText().toString().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("请再次确认密码")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }

        // The two new passwords must be exactly equal; for example, "abc1" against "abc2" shows
        // the mismatch alert and sends nothing.
        if (!forgetpassword_newpass.getText().toString().equals(forgetpassword_renewpass.getText().toString())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("新密码两次输入密码不一致")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }

        //验证成功提交数据
        submitData(forgetpassword_tel.getText().toString(), forgetpassword_vcode.getText().toString()
        , forgetpassword_newpass.getText().toString());
    }

    public void sendVcodeAction(View view) {

        String tel = forgetpassword_tel.getText().toString();
        // The empty check comes first, so isMobileNumber never receives an empty string.
        if (tel.equals("") || !isMobileNumber(tel)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("请检查手机号码输入是否正确！")
                    .setPositiveButton("重新填写", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }

        queryVCode(tel);
    }

    /**
     * handler runs the countdown ticks on the thread that created the activity; sec holds the
     * seconds left and is shared by every tick.
     */
    Handler handler = new Handler();
    private int sec;

    private void queryVCode(String phoneNum) {

        SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);

        RequestParams arg = new RequestParams();
        arg.put("phoneNum", phoneNum);
        arg.put("passport", sprefs.getString("passport", ""));
        // The button is disabled in onStart so more taps cannot send parallel requests; it is
        // enabled again in onFinish on failure or when the countdown ends.
        client.get("http://app.service.example/" + getInterfaceVersion() + "/verifyCode", arg, new JsonHttpResponseHandler() {
            private String msg = "当前服务异常，请稍后再试 ^_^";
            private boolean success = false;

            @Override
            public void onStart() {
                super.onStart();
                //在这里开始网络的连接
                forgetpassword_vcode_btn.setEnabled(false);
                forgetpassword_vcode_btn.setBackgroundColor(Color.GRAY);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A missing code counts as failure through the -1 default, and msg keeps its
                // default text when the server sends no msg.
                success = response.optInt("code", -1) == 0;
                if (!success) msg = response.optString("msg", msg);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Shows the default msg, since a failed request has no server message; success
                // stays false.
                super.onFailure(error, content);

                runOnUiThread(new Runnable(){
                    public void run() {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFinish() {
                // Example: sec starts at 60, and the first tick one second later shows 60 and
                // drops it to 59. The tick at about 60 seconds shows 1, and the next tick drops
                // sec to -1, so the button is reset in the same tick and "0" is never seen.
                if (success) {
                    sec = 60;
                    Runnable runnable = new Runnable(){
                        @Override
                        public void run() {
                            forgetpassword_vcode_btn.setText("再次获取" + sec + "秒");

                            forgetpassword_alert.setText(R.string.title_activity_forget_hit_alert);
                            sec--;
                            if (sec < 0) {
                                forgetpassword_vcode_btn.setText("发送验证码");
                                forgetpassword_vcode_btn.setEnabled(true);
                                // The same blue is set in the failure branch below, so the enabled
                                // button always looks the same.
                                forgetpassword_vcode_btn.setBackgroundColor(Color.rgb(14,164,236));
                                forgetpassword_alert.setText("");
                            } else {
                                handler.postDelayed(this, 1000);
                            }
                        }

                    };
                    handler.postDelayed(runnable, 1000);
                } else {
                    // On failure the button is enabled at once, with no countdown, so the user can
                    // ask for a code again.
                    forgetpassword_vcode_btn.setEnabled(true);
                    forgetpassword_vcode_btn.setBackgroundColor(Color.rgb(14,164,236));
                    //请求失败的信息
                    AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordActivity.this);
                    builder.setTitle("提示")
                            .setMessage(msg)
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });

    }


    /**
     * The new password is sent twice, as password and as confirmpassword, because submit has
     * already checked that the two entries match.
     */
    private void submitData(String tel, String vcode, String newpass) {

        SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);

        RequestParams arg = new RequestParams();
        arg.put("phoneNum", tel);
        arg.put("vcode", vcode);
        arg.put("password", newpass);
        arg.put("confirmpassword", newpass);
        arg.put("passport", sprefs.getString("passport", ""));

        client.post("https://app.service.example/" + getInterfaceVersion() + "/forgetPwd", arg, new JsonHttpResponseHandler() {

            private boolean success = false;

            private String msg = "当前服务异常，请稍后再试 ^_^";

            @Override
            public void onStart() {
                super.onStart();
                //在这里开始网络的连接
                progressShow = true;
                // pd is kept so onFinish can dismiss this dialog when the request ends.
                pd = new ProgressDialog(ForgetPasswordActivity.this);
                pd.setCanceledOnTouchOutside(false);      // 设置单击空白部分不会关闭对话框
                pd.setMessage("正在努力加载...");
                pd.show();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Code 0 means success; any other code takes the server's msg. A parse error
                    // leaves success false and the default msg, so the failure alert still
                    // appears.
                    if (code == 0) {
                        success = true;
                    } else {
                        msg = response.getString("msg");
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFinish() {
                //无论如何都关掉
                if (!isFinishing()) {
                    pd.dismiss();
                }


                super.onFinish();
                if (progressShow) { //防止过期请求
                    if (success) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordActivity.this);
                        builder.setTitle("找回密码成功")
                                .setMessage("请使用新密码登录")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Closing the activity after the user acknowledges the
                                        // success leaves this screen so the user can log in with
                                        // the new password.
                                        finish();
                                    }
                                })
                                .show();

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordActivity.this);
                        builder.setTitle("找回密码失败")
                                .setMessage(msg)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }

                }
            }
        });

    }


}
