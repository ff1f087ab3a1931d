/*
 * Shows a month of driving figures and a bar chart of trip mileage for the car in the "System"
 * preferences, with arrows and a month picker. In demo mode ("isUser" false), the figures and the
 * chart come from bundled assets, and the arrows change the title but load nothing. In real mode
 * each shown month sends two requests: queryStatistics with type 2 for the figures, and
 * queryMonthChart for the chart. queryMonthChart also works out beforeDate, beforeMonth, nextDate
 * and nextMonth for the arrows. The title uses "yyyy-MM" while requests use "yyyy-MM-dd". onAttach
 * must run before onCreateView, because it sets the context, the dialogs and sprefs.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.activitys.MoreTuBiaoActivity;
import com.almerex.obd.client.domain.AssetFileReader;
import com.almerex.obd.client.domain.BarChart;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.http.ResultHttpResponseHandler;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.view.ConfirmDialog;
import com.almerex.obd.client.view.DatePickerDialog;
import com.almerex.obd.client.view.LoadingDialog;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MydayMouthFrament extends Fragment implements View.OnClickListener {

    /**
     * Arrows that step the shown month; the right one's drawable marks whether the current month
     * is shown.
     */
    private ImageView lefttime;
    private ImageView righttime;
    /**
     * timeset is the month title and opens the picker; the other views show the figures from
     * queryStatistics or, for the ji* values, from the demo handler.
     */
    TextView timeset, junHaoMouth, jiJianShuText, jiJiaShuText, jiShaCheText, jiZhuanWanText, youHao, youFei, liCheng,
            junShu;
    private TextView junHao;

    /**
     * pickedOffset counts months from the picked date, and day counts months from now. The picker resets
     * both to 0.
     */
    int pickedOffset = 0, len;
    /**
     * Month pattern for the title and currentTime; monthStep also parses with it so that only year
     * and month are read.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * This month as "yyyy-MM"; the right arrow stops when the title equals it.
     */
    private String currentTime;
    private String yesterday;
    String todayText, hao, mouthHaoYou;
    private int day = 0;
    private TextView moreTuBiao;
    Context context;
    LoadingDialog dailog;

    /**
     * Container the bar chart is rebuilt into; each chart load removes its old views first.
     */
    RelativeLayout tuBiao;
    /**
     * Replaced with a new BarChart on every chart load.
     */
    BarChart barchart;

    /**
     * Demo figures read by getJson; the handler shows the four ji* values among them.
     */
    String jHaoMouth, mouthXingShiLiCheng, mouthYouFei, mouthChexu, jiJiaShu, jiJiansu, jiShaChe, jiZhuanWan;

    ConfirmDialog offLineDailog;
    SharedPreferences sprefs;

    //设置该fragment对用户是否可见
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The tip appears only when the page becomes visible to a user with "isUser" true whose
        // "hasOBD" is not 1. It is posted 300 ms later. The pager may call this before onAttach,
        // which then calls it again.
        if (isVisibleToUser && sprefs != null
                && sprefs.getInt("hasOBD", 0) != 1 && sprefs.getBoolean("isUser", false))//显示OBD未登录状态下的提示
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
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mymouthdata, null);
        initView(view);
        if (!sprefs.getBoolean("isUser", false)) {//若是演示模式
            // Demo mode fills the chart from its asset right away; the ji* views are written when
            // the queued message 1 runs, and the loading dialog closes 800 ms later.
            dailog.show();
            getJson();
            getTuBiaoData();
            handler.sendEmptyMessage(1);
            dismiss();
        } else {
            // Real mode sends today's full date in both requests; queryMonthChart derives the
            // arrow dates from it.
            queryStatistics(2, todayText);//若是正常模式
            queryMonthChart(todayText);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // context must be set before buildOffLineDialog builds the confirm dialog. sprefs must be set
        // before onCreateView and setUserVisibleHint read it.
        super.onAttach(context);
        this.context = context;
        dailog = new LoadingDialog(context);
        buildOffLineDialog();
        sprefs = context.getSharedPreferences("System", Context.MODE_PRIVATE);
        if (getUserVisibleHint()) setUserVisibleHint(true);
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

    private void initView(View view) {

        // tubiao is a text view; clicking it opens MoreTuBiaoActivity.
        moreTuBiao = (TextView) view.findViewById(R.id.tubiao);
        tuBiao = (RelativeLayout) view.findViewById(R.id.mouth_tubiao);
        lefttime = (ImageView) view.findViewById(R.id.fragment_mouth_leftjiantou);
        righttime = (ImageView) view.findViewById(R.id.fragment_mouth_regitjiantou);
        timeset = (TextView) view.findViewById(R.id.fragment_mouth_timeset);
        junHaoMouth = (TextView) view.findViewById(R.id.mouth_todaylichengshu);
        //加速、减速......
        jiJianShuText = (TextView) view.findViewById(R.id.mouth_jijiansu);
        jiJiaShuText = (TextView) view.findViewById(R.id.mouth_jijiasu);
        jiShaCheText = (TextView) view.findViewById(R.id.mouth_jishache);
        jiZhuanWanText = (TextView) view.findViewById(R.id.mouth_jizhuanwan);
        youHao = (TextView) view.findViewById(R.id.mouth_youhao);
        youFei = (TextView) view.findViewById(R.id.mouth_youfei);
        liCheng = (TextView) view.findViewById(R.id.mouth_licheng);
        junShu = (TextView) view.findViewById(R.id.mouth_junshu);

        lefttime.setOnClickListener(this);
        righttime.setOnClickListener(this);
        timeset.setOnClickListener(this);
        moreTuBiao.setOnClickListener(this);
        // Taken once, when the view is built; the title starts at it, so the right arrow starts
        // out blocked.
        currentTime = simpleDateFormat.format(new Date());
        // todayText must be set before onCreateView's real-mode requests. hao keeps its day
        // part, so "Y-07-09" gives "09".
        todayText = fullDateFormat.format(new Date());
        hao = todayText.substring(todayText.lastIndexOf("-") + 1);
        timeset.setText(currentTime);
        setResBackground();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fragment_mouth_leftjiantou:
                Calendar calendar = Calendar.getInstance();
                // Demo mode counts months, not days: with a picked date such as "Y-3-5", one press
                // gives offset -1 and the title "Y-02"; without one, day counts months back from
                // now.
                if (!sprefs.getBoolean("isUser", false)) {//若是演示模式
                    if (date != null) {
                        try {
                            // fullDateFormat reads the unpadded picker text; if it fails, the
                            // calendar stays at now and pickedOffset is left unchanged.
                            calendar.setTime(fullDateFormat.parse(date));
                            --pickedOffset;
                            calendar.add(Calendar.MONTH, pickedOffset);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        calendar.add(Calendar.MONTH, --day);// 修改的日期
                    }
                    dailog.show();
                    String yesterday = simpleDateFormat.format(calendar.getTime());
                    timeset.setText(yesterday);
                    dismiss();
                } else {//不是演示模式，才接口获取数据
                    // Strips the day from beforeDate for the title, so "Y-03-05" becomes "Y-03".
                    // beforeDate and beforeMonth name the month before the one last asked.
                    String beforeMonthText = beforeDate.substring(0, beforeDate.lastIndexOf("-"));
                    timeset.setText(beforeMonthText);
                    // Both calls get their arguments before queryMonthChart overwrites beforeDate
                    // and beforeMonth with the month before this one, so repeated presses keep
                    // walking back.
                    queryStatistics(2, beforeDate);
                    queryMonthChart(beforeMonth);
                }
                setResBackground();
                break;
            case R.id.fragment_mouth_timeset:
                getDate(0);
                break;
            case R.id.fragment_mouth_regitjiantou:
                // Compared as "yyyy-MM" text: while the current month is shown nothing moves, day
                // is reset to 0 and a short toast says the time is beyond the current month.
                if (timeset.getText().equals(currentTime)) {
                    day = 0;
                    righttime.setBackgroundResource(R.drawable.youan);
                    Toast.makeText(getActivity(), "您选择的时间超出了当前月的范围", Toast.LENGTH_SHORT).show();

                    return;
                }
                Calendar nextCalendar = Calendar.getInstance();
                if (!sprefs.getBoolean("isUser", false)) {//若是演示模式
                    if (date != null) {
                        try {
                            nextCalendar.setTime(fullDateFormat.parse(date));
                            // Mirrors the left arrow, counting pickedOffset up by whole months
                            // from the picked date.
                            ++pickedOffset;
                            nextCalendar.add(Calendar.MONTH, pickedOffset);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        nextCalendar.add(Calendar.MONTH, ++day);// 修改的日期
                    }
                    dailog.show();

                    String tomorrow = simpleDateFormat.format(nextCalendar.getTime());
                    timeset.setText(tomorrow);
                    dismiss();
                } else {//不是示例模式，正常获取月的数据
                    // nextDate is the first of the month after the one last asked, e.g. "Y-08-01",
                    // so the title becomes "Y-08".
                    String nextMonthText = nextDate.substring(0, nextDate.lastIndexOf("-"));
                    timeset.setText(nextMonthText);
                    queryStatistics(2, nextDate);
                    queryMonthChart(nextMonth);
                }
                setResBackground();
                break;
            case R.id.tubiao:
                // Opens MoreTuBiaoActivity with no extras.
                Intent intent = new Intent(getActivity(), MoreTuBiaoActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    private void setResBackground() {
        // Compares the title text with currentTime as strings; any other month gets the other
        // drawable.
        if (timeset.getText().equals(currentTime)) {
            righttime.setBackgroundResource(R.drawable.youan);
        } else
            righttime.setBackgroundResource(R.drawable.you);
    }

    // 示例——查询月的数据
    private void getJson() {
        // Demo figures come from the first element of the asset's "data" array; a JSON error
        // leaves the fields null.
        String json = AssetFileReader.read(context, "MouthData.txt");
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray data = jsonObject.getJSONArray("data");
            JSONObject object = data.getJSONObject(0);
            jHaoMouth = object.getString("jHaoMouth");
            mouthHaoYou = object.getString("mouthHaoYou");
            mouthXingShiLiCheng = object.getString("mouthXingShiLiCheng");
            mouthYouFei = object.getString("mouthYouFei");
            mouthChexu = object.getString("mouthChexu");
            jiJiaShu = object.getString("jiJiaShu");
            jiJiansu = object.getString("jiJiansu");
            jiShaChe = object.getString("jiShaChe");
            jiZhuanWan = object.getString("jiZhuanWan");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    // 加载查询月的数据
    final void queryStatistics(final int type, String dateValue) {
        sprefs = context.getSharedPreferences("System", Context.MODE_PRIVATE);
        String passport = sprefs.getString("passport", "");
        String carId = sprefs.getString("carid", "");
        RequestParams params = new RequestParams();
        params.put("carId", carId);
        params.put("passport", passport);
        // The day page calls the same path with type 0; day gets the full date text, which is
        // today on the first load and the first of the month after a step.
        params.put("type", "" + type);
        params.put("day", "" + dateValue);
        LogUtil.d("TAG", params.toString());
        // The URL puts the application's getCiphertext() text between the base URL and the path.
        HttpClient2.getInstance().post(ApiConfig.BASE_API_URL + ((ObdApplication) getActivity().getApplication()).getCiphertext() + "/tripStatisticsWith4j", params,
                new ResultHttpResponseHandler<String>(context) {
                    @Override
                    public void onSuccess(int statusCode, String response, Header[] headers) {
                        // The chart request closes the same loading dialog, so whichever request
                        // answers first closes it.
                        dailog.dismiss();
                        try {
                            //data是数组
                            JSONArray data = new JSONObject(response).getJSONArray("data");
                            // Only the last element of "data" is shown; an empty array throws into
                            // the catch below.
                            JSONObject jsonObject = data.getJSONObject(data.length() - 1);
                            // "luChen" is shown twice: as a truncated int in liCheng, and rounded
                            // to two decimals in junHaoMouth. For example, 123.456 gives "123"
                            // and "123.46".
                            liCheng.setText(jsonObject.getInt("luChen")
                                    + "");
                            // junShu shows "time" read as an int.
                            junShu.setText(jsonObject.getInt("time")
                                    + "");
                            youHao.setText(jsonObject.getDouble("youHao") + "");
                            youFei.setText(jsonObject.getInt("youFei") + "");
                            jiJianShuText.setText("" + jsonObject.getInt("jiJiansu"));
                            jiJiaShuText.setText(jsonObject.getInt("jiJiaShu") + "");
                            jiShaCheText.setText(jsonObject.getInt("jiShaChe") + "");
                            jiZhuanWanText.setText(jsonObject.getInt("jiZhuanWan") + "");
                            junHaoMouth.setText(Math.round(jsonObject.getDouble("luChen") * 100) / 100.0 + "");
                        } catch (Exception e) {

                            // A failing key stops the update there; views set before it show the
                            // new values and later ones keep the old.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // On failure the figures keep whatever they showed before.
                        dailog.dismiss();
                    }
                });
    }

    final void noObdTips() {
        if (context != null)
            offLineDailog.show();
    }
    //加载查询月的数据
    private void queryMonthChart(final String dateValue) {
        // mDate is sent as given: todayText on the first load, and a "yyyy-MM" month from the
        // arrows and the picker.
        sprefs = context.getSharedPreferences("System", Context.MODE_PRIVATE);
        String passport = sprefs.getString("passport", "");
        String carId = sprefs.getString("carid", "");
        RequestParams params = new RequestParams();
        params.put("carId", carId);
        params.put("passport", passport);
        params.put("mDate", "" + dateValue);
        // The arrows step one month from the month asked.
        beforeDate = monthStep(dateValue, -1);
        // Both input forms step the same way: "Y-07-09" and "Y-07" both give beforeDate "Y-06-01",
        // beforeMonth "Y-06", nextDate "Y-08-01" and nextMonth "Y-08".
        beforeMonth = beforeDate.substring(0, beforeDate.lastIndexOf("-"));
        nextDate = monthStep(dateValue, 1);
        nextMonth = nextDate.substring(0, nextDate.lastIndexOf("-"));

        HttpClient2.getInstance().post(ApiConfig.BASE_API_URL + ((ObdApplication) getActivity().getApplication()).getCiphertext() + "/tripListForMonthWith4j", params,
                new ResultHttpResponseHandler<String>(context) {
                    @Override
                    public void onSuccess(int statusCode, String response, Header[] headers) {
                        try {
                            // Returns without drawing unless the raw response text contains "200"
                            // anywhere in it.
                            if (!response.contains("200")) {
                                return;
                            }
                            JSONObject data = new JSONObject(response);
                            // getString gives the value as text, so this return catches only an
                            // empty string; a missing "trips" key throws a JSONException, which
                            // the empty catch ignores, leaving the old chart in place.
                            String trips = data.getString("trips");
                            if (trips == null || trips.length() == 0)
                                return;
                            JSONArray dataArray = data.getJSONArray("trips");
                            mouthHaoYou = data.getString("mouthHaoYou");
                            dailog.dismiss();
                            len = Integer.valueOf(dateValue.substring(dateValue.lastIndexOf("-") + 1));
                            if (len == 31) --len;
                            if (len == 30 || len == 29) {
                                len = 28;
                            }
                            // Each trip's "licheng" text is parsed as a double into first at the
                            // trip's index.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject jsonObject = dataArray.getJSONObject(i);
                                Double luchen = Double.parseDouble(jsonObject.getString("licheng"));
                                first[i] = luchen;
                            }
                            // The old chart view and labels are cleared before the new ones are
                            // built.
                            tuBiao.removeAllViews();
                            options.clear();

                            // Takes one more label than there are trips, starting with
                            // LABLE_TEXT1's leading empty entry; e.g. 10 trips take entries 0 to
                            // 10, which show "3", "6" and "9".
                            for (int i = 0; i < dataArray.length() + 1; i++) {
                                options.add(LABLE_TEXT1[i]);
                            }
                            // The new chart is built from first and options and added as the only
                            // child of tuBiao.
                            barchart = new BarChart(getContext(), getActivity());
                            barchart.setData(first, null, null, null, options, "", 1);
                            tuBiao.addView(barchart.buildView("", 50.0, dataArray.length()));
                        } catch (JSONException e) {

                        }
                    }
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // On failure the dialog closes and the previous chart stays.
                        dailog.dismiss();
                    }
                });
    }


    /**
     * Called only from onCreateView in demo mode, after initView has set tuBiao.
     */
    private void getTuBiaoData() {
        // Builds the demo chart from the asset, where "trips" sits inside a "data" object. The
        // same 31-trip limit as in queryMonthChart applies.
        String json = AssetFileReader.read(context, "xingChengTuBiaoData");
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray dataArray = data.getJSONArray("trips");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject tripObj = dataArray.getJSONObject(i);
                Double luchen = Double.parseDouble(tripObj.getString("licheng"));
                first[i] = luchen;
            }
            tuBiao.removeAllViews();

            options.clear();

            for (int i = 0; i < dataArray.length() + 1; i++) {
                options.add(LABLE_TEXT1[i]);
            }
            barchart = new BarChart(getContext(), getActivity());
            barchart.setData(first, null, null, null, options, "", 1);
            tuBiao.addView(barchart.buildView("", 50.0, dataArray.length()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置x轴的label
    public static String[] LABLE_TEXT = {"", // day
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
            "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23",
            "24", "25", "26", "27", "28", "29", "30", "31"};
    /**
     * Every third position from 3 to 30 is labelled and the rest are blank; its 32 entries cover
     * at most 31 trips, matching the 31 slots of first.
     */
    public static String[] LABLE_TEXT1 = {"", // 日期
            "", "", "3", "", "", "6", "", "", "9", "", "", "12", "", "", "15",
            "", "", "18", "", "", "21", "", "", "24", "", "", "27", "", "",
            "30", ""
    };

    /**
     * Labels for the current chart, cleared and refilled on each chart build.
     */
    List<String> options = new ArrayList<>();
    /**
     * Trip mileage by trip index, filled by queryMonthChart and getTuBiaoData; sized for at most
     * 31 trips.
     */
    double[] first = new double[31];

    // 显示
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Demo message 1 writes only the four ji* texts.
            if (msg.what == 1) {
                jiJianShuText.setText(jiJiansu);
                jiJiaShuText.setText(jiJiaShu);
                jiShaCheText.setText(jiShaChe);
                jiZhuanWanText.setText(jiZhuanWan);
            }

        }
    };

    /**
     * beforeDate is "yyyy-MM-dd" and beforeMonth is its "yyyy-MM" prefix, likewise nextDate and
     * nextMonth: the months before and after the one last asked.
     */
    String beforeDate, beforeMonth;
    String nextDate, nextMonth;
    /**
     * Unpadded "Y-M-D" text from the picker; it stays null until a pick, and after that the demo
     * arrows count from it.
     */
    String date;
    /**
     * Full-date pattern for request dates, for picker text and for monthStep's result; like every
     * field initialiser it is set at construction, so initView can use it.
     */
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private void getDate(final int year) {
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), "设置日期",true, true,false,false,false);

        dialog.setDateRangeListener(new DatePickerDialog.OnDateRangeListener()  {
            @Override
            public void selectDateRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
                // A pick restarts both demo counters, so later arrow presses count from this date.
                pickedOffset = 0;
                day = 0;
                startYear = startYear + year;
                date = startYear + "-" + (startMonth + 1) + "-" + startDay;// 点击确认之前时间
                // Normalises e.g. "Y-3-5" to "Y-03-05"; here beforeDate is the picked day itself
                // until queryMonthChart replaces it.
                beforeDate = fullDateFormat.format(fullDateFormat.parse(date, new ParsePosition(0)));
                beforeMonth = beforeDate.substring(0, beforeDate.lastIndexOf("-"));
                timeset.setText(beforeMonth);
                // Real mode loads figures for the picked day and the chart for its month; demo
                // mode just changes the title.
                if (sprefs.getBoolean("isUser", false)) {
                    queryStatistics(2, beforeDate);
                    queryMonthChart(beforeMonth);
                }
                setResBackground();
                dismiss();
            }
        });
        dialog.show();
    }
    private String monthStep(String dateValue, int months) {
        Calendar calendar = Calendar.getInstance();
        // Reads only year and month, so the day is dropped and the result is the first of the
        // month: "Y-07-09" stepped by -1 gives "Y-06-01", and a December month stepped by 1 gives
        // the first of January of the next year.
        calendar.setTime(simpleDateFormat.parse(dateValue, new ParsePosition(0)));
        calendar.add(Calendar.MONTH, months);
        return fullDateFormat.format(calendar.getTime());
    }

    final void dismiss() {
        // The Handler is bound to the calling thread's looper, here the main thread; closing the
        // dialog 800 ms later keeps it visible briefly after demo steps.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dailog.dismiss();
            }
        }, 800);
    }

}
