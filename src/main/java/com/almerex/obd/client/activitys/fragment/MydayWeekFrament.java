/*
 * Displays one Monday-to-Sunday block of driving figures and lets the user step a week back or
 * forward, or pick a date. showWeek moves any day to its Monday, refuses a week that starts after
 * now, updates the range label and the right-arrow image, and shows the loading dialog. It then
 * either posts to the server (queryStatistics) or sums local demo figures (demoData). Both paths
 * end in show, which formats the numbers into the text views. The monday field is the shared state
 * the arrows step from. onAttach must have set context, sprefs and dailog, and onCreateView must
 * have bound the views, before showWeek runs.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.domain.AssetFileReader;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.http.ResultHttpResponseHandler;
import com.almerex.obd.client.view.ConfirmDialog;
import com.almerex.obd.client.view.DatePickerDialog;
import com.almerex.obd.client.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one week's (Monday to Sunday) driving statistics, page 1 of "我的行程". Demo mode ("isUser"
 * false) sums the first seven days of the demo month asset; real mode asks tripStatisticsWith4j
 * with type 1 and any day of the week.
 */
public class MydayWeekFrament extends Fragment implements View.OnClickListener {
    /**
     * Shared by the range label and the day parameter sent to the server, so both use the same
     * yyyy-MM-dd text.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ImageView lefttime, righttime;
    private TextView timeset, luChen, youHao, youFei, haoYou, cheShu, time, jiJianShu, jiJiaShu, jiShaChe,
            jiZhuanWan;
    /** Monday of the week shown. */
    private final Calendar monday = Calendar.getInstance();
    /**
     * Set in onAttach; used for dialogs, toasts, the asset read and the HTTP handler.
     */
    private Context context;
    /**
     * The "System" preferences, holding the isUser, hasOBD, carid and passport values read here.
     */
    private SharedPreferences sprefs;
    /**
     * Shown by showWeek and dismissed by the server callbacks or by demoData's delayed task.
     */
    private LoadingDialog dailog;
    private ConfirmDialog offLineDailog;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The prompt appears only when the page becomes visible, prefs are already loaded (sprefs
        // is null before onAttach), isUser is true and hasOBD is not 1. It is posted 300 ms later
        // rather than shown at once.
        if (isVisibleToUser && sprefs != null && sprefs.getInt("hasOBD", 0) != 1 && sprefs.getBoolean("isUser", false))
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    offLineDailog.show();
                }
            }, 300);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        dailog = new LoadingDialog(context);
        offLineDailog = new ConfirmDialog(context, "温馨提示", "老板，这是演示数据，如您想获取真实车辆数据信息，请联系小安客服领取OBD设备吧！");
        offLineDailog.setOnConfirmListener(new ConfirmDialog.OnConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Confirming starts a phone call to the support number and then closes the prompt.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
                offLineDailog.cancel();
            }
        });
        sprefs = context.getSharedPreferences("System", Context.MODE_PRIVATE);
        // A visibility hint that arrives before attach finds sprefs null and does nothing, so the
        // check is replayed here for a page that is already visible.
        if (getUserVisibleHint()) setUserVisibleHint(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myweekdata, container, false);
        lefttime = (ImageView) view.findViewById(R.id.fragment_week_leftjiantou);
        righttime = (ImageView) view.findViewById(R.id.fragment_week_regitjiantou);
        timeset = (TextView) view.findViewById(R.id.fragment_week_timeset);
        luChen = (TextView) view.findViewById(R.id.week_licheng);
        youHao = (TextView) view.findViewById(R.id.week_youhao);
        youFei = (TextView) view.findViewById(R.id.week_youfei);
        haoYou = (TextView) view.findViewById(R.id.week_haoyou);
        cheShu = (TextView) view.findViewById(R.id.week_cheshu);
        time = (TextView) view.findViewById(R.id.week_time);
        jiJianShu = (TextView) view.findViewById(R.id.week_jijiansu);
        jiJiaShu = (TextView) view.findViewById(R.id.week_jijiasu);
        jiShaChe = (TextView) view.findViewById(R.id.week_jishache);
        jiZhuanWan = (TextView) view.findViewById(R.id.week_jizhuanwan);
        lefttime.setOnClickListener(this);
        righttime.setOnClickListener(this);
        timeset.setOnClickListener(this);
        // The first display is the week containing today.
        showWeek(Calendar.getInstance());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_week_leftjiantou:
                // Stepping from the stored Monday keeps the new day a Monday: Monday minus 7 days
                // is the previous Monday.
                Calendar before = (Calendar) monday.clone();
                before.add(Calendar.DATE, -7);
                showWeek(before);
                break;
            case R.id.fragment_week_regitjiantou:
                Calendar next = (Calendar) monday.clone();
                next.add(Calendar.DATE, 7);
                // showWeek refuses this step when the next Monday lies after now.
                showWeek(next);
                break;
            case R.id.fragment_week_timeset:
                DatePickerDialog dialog = new DatePickerDialog(getActivity());
                dialog.setDateRangeListener(new DatePickerDialog.OnDateRangeListener() {
                    @Override
                    public void selectDateRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
                        // Only the start of the picked range is used. Calendar months are 0-based,
                        // so startMonth must already be 0-based, and the time of day stays at now.
                        Calendar picked = Calendar.getInstance();
                        picked.set(startYear, startMonth, startDay);
                        showWeek(picked);
                    }
                });
                dialog.show();
                break;
        }
    }

    /** Shows the week holding day and loads its figures; a week after this one is refused. */
    private void showWeek(Calendar day) {
        // Cloned so the caller's Calendar is left unchanged.
        Calendar start = (Calendar) day.clone();
        start.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as the first day, setting DAY_OF_WEEK to MONDAY moves to the Monday of the
        // same week. A Sunday therefore goes back six days, not forward one.
        start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // start keeps the clock time of day, so the current week's Monday is never after now and
        // only a later week is refused.
        if (start.after(Calendar.getInstance())) {
            Toast.makeText(context, "您选择的时间超出了当前周的范围", Toast.LENGTH_SHORT).show();
            return;
        }
        // monday changes only after the check, so a refused step leaves the arrows working from
        // the week still shown.
        monday.setTime(start.getTime());
        Calendar sunday = (Calendar) start.clone();
        sunday.add(Calendar.DATE, 6);
        timeset.setText(dayFormat.format(start.getTime()) + " ~ " + dayFormat.format(sunday.getTime()));
        // The "you" image is used once the Sunday (at start's clock time) has passed; the current
        // week gets "youan".
        righttime.setBackgroundResource(sunday.before(Calendar.getInstance()) ? R.drawable.you : R.drawable.youan);
        dailog.show();
        if (sprefs.getBoolean("isUser", false)) {
            // The Monday is sent as the day; the server accepts any day of the week.
            queryStatistics(dayFormat.format(start.getTime()));
        } else {
            demoData();
        }
    }

    private void queryStatistics(String day) {
        RequestParams params = new RequestParams();
        // Empty strings are sent when the prefs lack carid or passport.
        params.put("carId", sprefs.getString("carid", ""));
        params.put("passport", sprefs.getString("passport", ""));
        params.put("type", "1");
        params.put("day", day);
        HttpClient2.getInstance().post(ApiConfig.BASE_API_URL + ((ObdApplication) getActivity().getApplication()).getCiphertext() + "/tripStatisticsWith4j", params,
                new ResultHttpResponseHandler<String>(context) {
                    @Override
                    public void onSuccess(int statusCode, String response, Header[] headers) {
                        dailog.dismiss();
                        try {
                            JSONArray data = new JSONObject(response).getJSONArray("data");
                            // The last element of data is taken as the week's totals.
                            JSONObject week = data.getJSONObject(data.length() - 1);
                            // The keys must match the server spelling exactly, including the mixed
                            // case of jiJiansu and jiJiaShu.
                            show(week.getDouble("luChen"), week.getDouble("youHao"), week.getInt("youFei"),
                                    week.getString("time"), week.getInt("cheShu"), week.getInt("jiJiansu"),
                                    week.getInt("jiJiaShu"), week.getInt("jiShaChe"), week.getInt("jiZhuanWan"));
                        } catch (Exception e) {
                            // A parse error is only logged; the dialog is already dismissed and
                            // the views keep the previous figures.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dailog.dismiss();
                        Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** The demo week: the first seven days of the demo month. */
    private void demoData() {
        try {
            // A missing asset makes read return null, and the constructor then throws into the
            // catch below.
            JSONArray trips = new JSONObject(AssetFileReader.read(context, "xingChengTuBiaoData"))
                    .getJSONObject("data").getJSONArray("trips");
            // sum[k] accumulates keys[k]; counts are summed as doubles and cast when shown.
            double[] sum = new double[7];
            String[] keys = {"licheng", "youhao", "youfei", "jijiansu", "jijiasu", "jishache", "jizhuanwan"};
            // Stops after seven days or at the end of a shorter array, so the demo week is the
            // same whichever week is shown.
            for (int i = 0; i < 7 && i < trips.length(); i++) {
                for (int k = 0; k < keys.length; k++) {
                    // Asset values are strings; one non-numeric value aborts the whole display.
                    sum[k] += Double.parseDouble(trips.getJSONObject(i).getString(keys[k]));
                }
            }
            // The demo has no duration or speed, so "-" and 0 are shown. The cost is rounded to
            // the nearest unit, and the event counts are truncated.
            show(sum[0], sum[1], (int) Math.round(sum[2]), "-", 0, (int) sum[3], (int) sum[4], (int) sum[5], (int) sum[6]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dismiss runs 800 ms later even when parsing failed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dailog.dismiss();
            }
        }, 800);
    }

    /** Fuel per 100 km, mileage and fuel rounded to two decimals. */
    private void show(double km, double fuel, int cost, String minutes, int speed, int jianSu, int jiaSu,
                      int shaChe, int zhuanWan) {
        // Rounds to two decimals: 123.456 becomes 12345.6, then 12346, then 123.46. Trailing zeros
        // are dropped, so 12.50 shows as 12.5.
        luChen.setText(Math.round(km * 100) / 100.0 + "");
        youHao.setText(Math.round(fuel * 100) / 100.0 + "");
        youFei.setText(cost + "");
        // Fuel per 100 km is fuel*100/km, rounded to two decimals: 8.6 L over 120 km gives 7.1666,
        // shown as 7.17. Zero km shows "0" instead of dividing by zero.
        haoYou.setText(km > 0 ? Math.round(fuel * 100 / km * 100) / 100.0 + "" : "0");
        time.setText(minutes);
        cheShu.setText(speed + "");
        jiJianShu.setText(jianSu + "");
        jiJiaShu.setText(jiaSu + "");
        jiShaChe.setText(shaChe + "");
        jiZhuanWan.setText(zhuanWan + "");
    }
}
