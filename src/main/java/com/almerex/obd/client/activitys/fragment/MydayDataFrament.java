/*
 * Shows one day of driving figures for the car saved in the "System" preferences, with arrows and
 * a date picker that move the shown day. When "isUser" is false it runs in demo mode. In that mode
 * the figures come once from a bundled asset and a fixed set written by the message handler, and
 * the arrows change the title but load nothing. Otherwise each shown day is loaded with
 * queryStatistics, which fills the text views on success and also works out beforeDate and
 * nextDate for the arrows. onAttach must run before onCreateView, because it sets the context, the
 * dialogs and sprefs that the view code reads. The right arrow stops at today, found by comparing
 * the title text with currentTime.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.domain.AssetFileReader;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.http.ResultHttpResponseHandler;
import com.almerex.obd.client.view.ConfirmDialog;
import com.almerex.obd.client.view.DatePickerDialog;
import com.almerex.obd.client.view.LoadingDialog;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MydayDataFrament extends Fragment implements View.OnClickListener {
    /**
     * The arrows that step the shown day back and forward; the right one's drawable marks whether
     * today is shown (see setResBackground).
     */
    private ImageView lefttime, righttime;
    private String yesterday;
    /**
     * Today as "yyyy-MM-dd", set once in initView; the right arrow and setResBackground compare
     * the title text against it, so both must come from simpleDateFormat.
     */
    String currentTime;

    /**
     * pickedOffset counts days from the date chosen in the picker. day counts days from today and is used
     * only while no date has been chosen. The picker resets both to 0.
     */
    int pickedOffset = 0;

    /**
     * timeset is the date title and also opens the picker; the other views show the figures filled
     * by queryStatistics or, in demo mode, by the handler.
     */
    TextView timeset, luChen, youHao, youFei, haoYou, cheShu, time, jiJianShu,
            jiJiaShuText, jiShaCheText, jiZhuanWanText;

    /**
     * One pattern serves currentTime, the title, the request day and dayStep, so the text
     * comparisons and the date arithmetic agree; unpadded picker text is run through it before
     * use.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private int day = 0;
    Context context;
    /**
     * Loading dialog created in onAttach; it is closed when a request answers, or 800 ms later
     * through dismiss().
     */
    LoadingDialog dailog;
    ConfirmDialog offLineDailog;
    /**
     * Text fields filled from the demo asset by getJson; the handler shows the four ji* values
     * among them.
     */
    String dangReLiCheng, youHaoLiang, benRCanKaoYouHui, pJYouHao, pjChexu, xingShiTime, date, nextDate,
            beforeDate, jiJiansu, jiJiaShu, jiShaChe, jiZhuanWan;

    private SharedPreferences sprefs;

    //设置该fragment对用户是否可见
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The tip appears only when the page becomes visible to a user with "isUser" true whose
        // "hasOBD" is not 1. It is posted 300 ms later. The pager may call this before onAttach,
        // which then calls it again.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && sprefs != null && sprefs.getInt("hasOBD", 0) != 1 && sprefs.getBoolean("isUser", false))//显示OBD未登录状态下的提示
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    noObdTips();
                }
            }, 300);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mydatedata, null);
        // initView must run first: it sets currentTime, which the real-mode query below uses as
        // today.
        initView(view);
        //若是示例模式.
        if (!sprefs.getBoolean("isUser", false)) {
            // Demo mode reads the asset fields before message 1 is sent; the queued message fills
            // the views after onCreateView returns, and the loading dialog closes 800 ms later.
            dailog.show();
            getJson();
            handler.sendEmptyMessage(1);
            dismiss();
            //不是示例模式，必定有车辆数据
        } else
            queryStatistics(0, currentTime);
        return view;
    }

    final void noObdTips() {
        // context is set in onAttach together with offLineDailog, so a non-null context means the
        // dialog exists.
        if (context != null)
            offLineDailog.show();
    }

    private void buildOffLineDialog() {
        // The confirm dialog tells the user the figures are demo data and offers to contact
        // customer service for an OBD device.
        offLineDailog = new ConfirmDialog(context, "温馨提示", "老板，这是演示数据，如您想获取真实车辆数据信息，请联系小安客服领取OBD设备吧！");
        offLineDailog.setOnConfirmListener(new ConfirmDialog.OnConfirmDialogListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent();
                // ACTION_CALL places the call directly instead of opening the dialer; Android
                // allows this only for apps holding the CALL_PHONE permission.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:4000000000"));
                startActivity(intent);
                offLineDailog.cancel();

            }
        });
    }

    //获取本日车辆行驶的相关数据
    final void queryStatistics(final int type, String dateValue) {
        // Re-reads the "System" preferences; passport and carid default to an empty string when
        // missing and are sent as they are.
        sprefs = context.getSharedPreferences("System", Context.MODE_PRIVATE);
        String passport = sprefs.getString("passport", "");
        String carId = sprefs.getString("carid", "");
        RequestParams params = new RequestParams();
        params.put("carId", carId);
        params.put("passport", passport);
        // type is 0 from this page, while the month page sends 2 to the same path; day carries the
        // date text unchanged.
        params.put("type", "" + type);
        params.put("day", "" + dateValue);
        // The arrows step one day from the day asked.
        beforeDate = dayStep(dateValue, -1);
        // Both neighbours are worked out before the response arrives, so the arrows move from the
        // asked day even when the request fails.
        nextDate = dayStep(dateValue, 1);
        // The URL puts the application's getCiphertext() text between the base URL and the path.
        HttpClient2.getInstance().post(ApiConfig.BASE_API_URL + ((ObdApplication) getActivity().getApplication()).getCiphertext() + "/tripStatisticsWith4j", params,
                new ResultHttpResponseHandler<String>(context) {
                    @Override
                    public void onSuccess(int statusCode, String response, Header[] headers) {
                        // The loading dialog is closed before parsing, on success and on failure
                        // alike.
                        dailog.dismiss();
                        try {
                            JSONArray data = new JSONObject(response).getJSONArray("data");
                            // Only the last element of "data" is shown. An empty array throws
                            // here. A failure in this block is printed; the demo figures of
                            // message 1 are never shown as the user's data.
                            JSONObject jsonObject = data.getJSONObject(data.length() - 1);
                            // kilometer is read as an int and only guards the per-100-km division
                            // below; with youHao 1.85 and luChen 36.85 that gives 185 / 36.85 =
                            // 5.0203…, times 100 rounded to 502, shown as "5.02".
                            int kilometer = jsonObject.getInt("kilometer");
                            youHao.setText(jsonObject.getDouble("youHao") + "");
                            youFei.setText(jsonObject.getInt("youFei") + "");
                            jiJianShu.setText("" + jsonObject.getInt("jiJiansu"));
                            jiJiaShuText.setText(jsonObject.getInt("jiJiaShu") + "");
                            jiShaCheText.setText(jsonObject.getInt("jiShaChe") + "");
                            jiZhuanWanText.setText(jsonObject.getInt("jiZhuanWan") + "");
                            // Rounds to two decimals: 36.849 becomes 3684.9, rounds to 3685 and
                            // shows "36.85".
                            luChen.setText((Math.round(jsonObject.getDouble("luChen") * 100) / 100.0) + "");
                            // Shows fuel per 100 km (as the charts do), rounded to two decimals.
                            // A kilometer of zero or less shows "0" instead of dividing.
                            haoYou.setText(kilometer > 0 ? (Math.round(jsonObject.getDouble("youHao") * 100 / jsonObject.getDouble("luChen") * 100) / 100.0) + "" : "0");
                            time.setText(jsonObject.getString("time") + "");
                            cheShu.setText(jsonObject.getInt("cheShu") + "");

                        } catch (Exception e) {
                            // A missing key or wrong type stops the update at that point, so views
                            // set before it show the new values and later ones keep the old.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // On failure the views keep whatever they showed before.
                        dailog.dismiss();
                    }
                });
    }

    //示例查询日数据
    private void getJson() {
        // Demo day figures come from the first element of the asset's "data" array; a JSON error
        // leaves the fields null.
        String json = AssetFileReader.read(context, "CarRealTimeStatus.txt");
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data = jsonObject.getJSONArray("data");
            JSONObject object = data.getJSONObject(0);
            dangReLiCheng = object.getString("dangReLiCheng");
            youHaoLiang = object.getString("youHaoLiang");
            benRCanKaoYouHui = object.getString("benRCanKaoYouHui");
            pJYouHao = object.getString("pJYouHao");
            pjChexu = object.getString("pjChexu");
            xingShiTime = object.getString("xingShiTime");
            jiJiansu = object.getString("jiJiansu");
            jiJiaShu = object.getString("jiJiaShu");
            jiShaChe = object.getString("jiShaChe");
            jiZhuanWan = object.getString("jiZhuanWan");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * context must be set before buildOffLineDialog builds the confirm dialog. sprefs must be set before
     * onCreateView and setUserVisibleHint read it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        dailog = new LoadingDialog(context);
        buildOffLineDialog();
        sprefs = context.getSharedPreferences("System", Context.MODE_PRIVATE);
        if (getUserVisibleHint()) setUserVisibleHint(true);
    }

    private void initView(View view) {
        lefttime = (ImageView) view.findViewById(R.id.fragment_date_leftjiantou);
        righttime = (ImageView) view.findViewById(R.id.fragment_date_regitjiantou);
        timeset = (TextView) view.findViewById(R.id.fragment_timeset);
        luChen = (TextView) view.findViewById(R.id.date_todaylichengshu);
        youHao = (TextView) view.findViewById(R.id.data_youhao);
        youFei = (TextView) view.findViewById(R.id.data_youfei);
        haoYou = (TextView) view.findViewById(R.id.data_haoyou);
        cheShu = (TextView) view.findViewById(R.id.data_cheshu);
        time = (TextView) view.findViewById(R.id.data_time);
        jiJianShu = (TextView) view.findViewById(R.id.data_jijiansu);
        jiJiaShuText = (TextView) view.findViewById(R.id.data_jijiasu);
        jiShaCheText = (TextView) view.findViewById(R.id.data_jishache);
        jiZhuanWanText = (TextView) view.findViewById(R.id.data_jizhuanwan);
        lefttime.setOnClickListener(this);
        righttime.setOnClickListener(this);
        timeset.setOnClickListener(this);
        // currentTime is taken once, when the view is built; the title starts at it, so the right
        // arrow starts out blocked.
        currentTime = simpleDateFormat.format(new Date());
        timeset.setText(currentTime);
        setResBackground();
    }

    private void setResBackground() {
        // Compares the title text with currentTime as strings; any other day gets the other
        // drawable.
        if (timeset.getText().equals(currentTime))
            righttime.setBackgroundResource(R.drawable.youan);
        else
            righttime.setBackgroundResource(R.drawable.you);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //时间减1天
            case R.id.fragment_date_leftjiantou:
                Calendar calendar = Calendar.getInstance();
                // Demo mode: with a picked date, pickedOffset counts back from it, e.g. picking
                // "Y-03-05" and pressing left twice gives offset -2 and "Y-03-03"; without one,
                // day counts back from today.
                if (!sprefs.getBoolean("isUser", false)) {//若是演示模式
                    if (date != null) {
                        try {
                            // The parse accepts unpadded picker text such as "Y-3-5"; if it fails,
                            // the calendar stays at now and pickedOffset is left unchanged.
                            calendar.setTime(simpleDateFormat.parse(date));
                            --pickedOffset;
                            calendar.add(Calendar.DATE, pickedOffset);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        calendar.add(Calendar.DATE, --day);// 修改的日期
                    }
                    dailog.show();
                    String yesterday = simpleDateFormat.format(calendar.getTime());
                    timeset.setText(yesterday);
                    dismiss();
                } else {
                    // Real mode reloads beforeDate, the day before the one last asked.
                    timeset.setText(beforeDate);
                    // queryStatistics works out beforeDate and nextDate again from this day, so
                    // repeated presses keep walking back one day at a time.
                    queryStatistics(0, beforeDate);
                }
                setResBackground();
                break;
            //时间设置
            case R.id.fragment_timeset:
                // The 0 passed here leaves the picked year as it is.
                getDate(0);
                break;

            //时间加1天
            case R.id.fragment_date_regitjiantou:
                // Checked before either mode steps: while today is shown nothing moves, day is
                // reset to 0 and a toast says the chosen time is beyond the current day.
                if (timeset.getText().equals(currentTime)) {
                    day = 0;
                    righttime.setBackgroundResource(R.drawable.youan);
                    Toast.makeText(context, "您选择的时间超出了当前日的范围", Toast.LENGTH_LONG).show();

                    return;
                }
                Calendar nextCalendar = Calendar.getInstance();
                if (!sprefs.getBoolean("isUser", false)) {//若是演示模式
                    if (date != null) {
                        try {
                            nextCalendar.setTime(simpleDateFormat.parse(date));
                            // Mirrors the left arrow, counting pickedOffset up from the picked
                            // date.
                            ++pickedOffset;
                            nextCalendar.add(Calendar.DATE, pickedOffset);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without a picked date, day counts forward from today instead.
                        nextCalendar.add(Calendar.DATE, ++day);// 修改的日期
                    }
                    dailog.show();
                    String tomorrow = simpleDateFormat.format(nextCalendar.getTime());
                    timeset.setText(tomorrow);
                    dismiss();
                } else {
                    // nextDate came from the last dayStep, one day after the last day asked.
                    timeset.setText(nextDate);
                    queryStatistics(0, nextDate);
                }

                // Runs after the title changes, so the right arrow's drawable follows the new
                // title.
                setResBackground();
                break;
        }
    }
    /**
     * 时间选择
     *
     * @param year 加到所选年份上的偏移
     */
    private void getDate(final int year) {
        final DatePickerDialog dialog = new DatePickerDialog(getActivity());

        dialog.setDateRangeListener(new DatePickerDialog.OnDateRangeListener() {
            @Override
            public void selectDateRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
                // A new pick restarts both demo counters, so later arrow presses count from this
                // date.
                pickedOffset = 0;
                day = 0;
                startYear = startYear + year;
                // Builds "Y-M-D" without padding, adding 1 to startMonth; e.g. startMonth 2 and
                // startDay 5 give "Y-3-5", which the parse and format below turn into "Y-03-05" to
                // match currentTime.
                date = startYear + "-" + (startMonth + 1) + "-" + startDay;                                                 //点击确认之前时间
                // beforeDate holds the picked day itself here; in real mode queryStatistics then
                // replaces it with the day before.
                beforeDate = simpleDateFormat.format(simpleDateFormat.parse(date, new ParsePosition(0)));
                dailog.show();
                timeset.setText(beforeDate);
                if (context == null) return;
                dailog.dismiss();
                // Only real mode loads the picked day; demo mode just changes the title.
                if (sprefs.getBoolean("isUser", false)) {
                    queryStatistics(0, beforeDate);
                }
                setResBackground();
            }
        });
        dialog.show();
    }

    private String dayStep(String dateValue, int days) {
        Calendar calendar = Calendar.getInstance();
        // Parses from position 0 and adds whole days, so month and year ends roll over: "Y-03-01"
        // stepped by -1 gives the last day of February.
        calendar.setTime(simpleDateFormat.parse(dateValue, new ParsePosition(0)));
        calendar.add(Calendar.DATE, days);
        return simpleDateFormat.format(calendar.getTime());
    }

    private void dismiss() {
        // The Handler is bound to the calling thread's looper, here the main thread; closing the
        // dialog 800 ms later keeps it visible briefly after demo steps.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dailog.dismiss();
            }
        }, 800);
    }

    //加载FragmentData的数据
    private Handler handler = new Handler() {
        // Message 1 writes the demo ji* strings and three fixed sample values.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                jiJianShu.setText(jiJiansu);
                jiJiaShuText.setText(jiJiaShu);
                jiShaCheText.setText(jiShaChe);
                jiZhuanWanText.setText(jiZhuanWan);
                luChen.setText("36.85");
                youHao.setText("1.85");
                haoYou.setText("5.7");
            }
        }
    };

}
