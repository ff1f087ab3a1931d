/*
 * Collects a rating and a free-text comment for one record, whose id arrives as the "mid" intent
 * extra, and submits them to the mainteranceEvaluate endpoint. The radio group listener keeps the
 * rating string in step with the checked button. commitPingjia checks the rating and sends the
 * request, and the response handler drives a progress dialog and then a result dialog. After the
 * user acknowledges a success, PromiseHistoryActivity is brought back with the activities above it
 * cleared, and this screen finishes.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class PromisePingjiaActivity extends ActivitySupport {

    private EditText jianyi;
    /**
     * Rating code sent as "evaluation": "1" to "5" for the five buttons from vgood to vbad, or
     * empty when no known button is checked.
     */
    private String rating = "";
    private RadioButton vgood;
    private RadioButton good;
    private RadioButton normal;
    private RadioButton bad;
    private RadioButton vbad;
    private RadioGroup pingjiaRd;
    /**
     * Record id from the "mid" extra, null if the starting intent carried none; it is sent as
     * mainteranceRecordId.
     */
    private String mid;
    /**
     * True while the current request's progress dialog has not been cancelled; it gates both the
     * reply handling and the result dialogs.
     */
    private boolean progressShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pan mode shifts the window instead of resizing it when the keyboard opens over the
        // comment field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_promise_pingjia);
        mid = getIntent().getStringExtra("mid");

        jianyi = (EditText) findViewById(R.id.promise_jianyi_text);
        vgood = (RadioButton)findViewById(R.id.radio_pingjia_vgood);
        good = (RadioButton)findViewById(R.id.radio_pingjia_good);
        // good is checked and rating set to "2" before the listener is attached, so the default
        // does not depend on a listener call. A user who submits without touching the group sends
        // "2".
        good.setChecked(true);
        rating = "2";
        normal = (RadioButton)findViewById(R.id.radio_pingjia_normal);
        bad = (RadioButton)findViewById(R.id.radio_pingjia_bad);
        vbad = (RadioButton)findViewById(R.id.radio_pingjia_vbad);

        pingjiaRd= (RadioGroup) findViewById(R.id.promise_pingjia_radio);

        pingjiaRd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The checked id is compared with each button's own id; checking bad, for example,
                // sets "4". Any other id, such as -1 when the group is cleared, empties the
                // rating, which commitPingjia then rejects.
                if(id == vgood.getId()){
                    PromisePingjiaActivity.this.rating = "1";
                }else if(id == good.getId()){
                    PromisePingjiaActivity.this.rating = "2";
                }else if(id == normal.getId()){
                    PromisePingjiaActivity.this.rating = "3";
                }else if(id == bad.getId()){
                    PromisePingjiaActivity.this.rating = "4";
                }else if(id == vbad.getId()){
                    PromisePingjiaActivity.this.rating = "5";
                }else{
                    PromisePingjiaActivity.this.rating = "";
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Public and taking a View, so it can serve as a click handler. Nothing is sent until a rating
     * is chosen.
     */
    public void commitPingjia(View view){
        String txt = jianyi.getText().toString();

        // An empty rating stops here with a prompt dialog, while an empty comment is still
        // accepted and sent.
        if(PromisePingjiaActivity.this.rating.equals("")){
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("请选择评价类型")
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;

        }else{

            SharedPreferences sprefs = getSharedPreferences("System", MODE_PRIVATE);
            new ArrayList<>();

            RequestParams rp = new RequestParams();
            rp.put("info", txt);
            rp.put("evaluation", PromisePingjiaActivity.this.rating);
            rp.put("mainteranceRecordId",mid);
            // passport comes from the "System" preferences, or an empty string when none is
            // stored.
            rp.put("passport",sprefs.getString("passport", ""));

            // Sent as a GET, so the comment, rating, record id and passport travel as request
            // parameters.
            client.get("http://app.vehicle-service.example/" + getInterfaceVersion() + "/mainteranceEvaluate",rp, new JsonHttpResponseHandler(){
                private boolean success = false;
                private String msg="当前服务异常，请稍后再试 ^_^";

                @Override
                public void onStart() {
                    super.onStart();
                    PromisePingjiaActivity.this.progressShow = true;
                    PromisePingjiaActivity.this.pd = new ProgressDialog(PromisePingjiaActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                    PromisePingjiaActivity.this.pd.setCanceledOnTouchOutside(false);
                    PromisePingjiaActivity.this.pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            PromisePingjiaActivity.this.progressShow = false;
                        }
                    });
                    PromisePingjiaActivity.this.pd.setMessage("正在努力加载...");
                    PromisePingjiaActivity.this.pd.show();
                }

                @Override
                public void onSuccess(JSONObject response){
                    // Replies that arrive after the progress dialog was cancelled are ignored, and
                    // onFinish then shows no result dialog either.
                    if(PromisePingjiaActivity.this.progressShow){
                        try{
                            int code = response.getInt("code");

                            if(code == 0){
                                success = true;

                            }else{
                                // A non-zero code takes the server's msg. If "code" or "msg" is
                                // missing, the exception is swallowed and msg keeps its default.
                                msg = response.getString("msg");
                            }
                        }catch(Exception ex){}
                    }

                }
                @Override
                public void onFailure(Throwable e, String errorResponse) {
                    super.onFailure(e, errorResponse);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFinish(){
                    super.onFinish();

                    if(!PromisePingjiaActivity.this.isFinishing()){
                        PromisePingjiaActivity.this.pd.dismiss();
                    }
                    // Result dialogs appear only when the request was not cancelled. The failure
                    // dialog puts a fixed label in front of msg.
                    if(PromisePingjiaActivity.this.progressShow){
                        if(success){
                            new AlertDialog.Builder(PromisePingjiaActivity.this)
                                    .setTitle("提示")
                                    .setMessage("谢谢您的评价")
                                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            Intent intent = new Intent();
                                            intent.setClass(PromisePingjiaActivity.this, PromiseHistoryActivity.class);
                                            // CLEAR_TOP closes the activities above an existing
                                            // PromiseHistoryActivity in the task instead of
                                            // stacking another one. Without a single-top flag that
                                            // instance is itself re-created, which runs its
                                            // onCreate query again. finish then removes this
                                            // screen.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            PromisePingjiaActivity.this.startActivity(intent);
                                            PromisePingjiaActivity.this.finish();
                                        }
                                    }).show();

                        }else{
                            new AlertDialog.Builder(PromisePingjiaActivity.this)
                                    .setTitle("提示")
                                    .setMessage("评价失败："+msg)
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
}
