/*
 * Shows one month of per-day trip values as a bar chart, with a total in a text view. The "isUser"
 * flag in the "System" preferences picks the data source. When it is false, getTuBiaoData parses a
 * bundled asset at once; when it is true, queryMonth sends a month request and hands the reply to
 * HaoYouFeiQueryCallback. After regist registers the fragment with EventBus, date picks arrive as
 * DateChangeEvents on the main thread, and onDestroy unregisters it. The fields time, flag,
 * chosenMonth and isCurrent carry the last pick into onCreateView and into the chart title.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.domain.AssetFileReader;
import com.almerex.obd.client.domain.BarChart;
import com.almerex.obd.client.domain.DateChangeEvent;
import com.almerex.obd.client.domain.DateRangeListener;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalHaoYouFeiFragment extends Fragment {

    RelativeLayout relativeLayout;
    TextView mouthHaoFei;
    BarChart barchart;
    private SharedPreferences sprefs;
    private int flag;
    DateRangeListener dateRangeListener;
    /**
     * Starts true, so titles use today's month ss; only the event handler changes it, and it sets
     * it to false for good.
     */
    boolean isCurrent = true;
    private String time;
    public static String[] LABLE_TEXT = {"", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
            "17", "18", "19", "20", "21", "22", "23", "24", "25", "26",
            "27", "28", "29", "30", ""};
    /**
     * For i from 1 to 30 the entry is the day number i when i is a multiple of 3 and empty
     * otherwise; indices 0 and 31 are empty.
     */
    public static String[] LABLE_TEXT1 = {"", "", "", "3", "", "", "6", "", "", "9", "", "",
            "12", "", "", "15", "", "", "18", "", "", "21", "", "", "24", "", "", "27", "", "", "30",
            ""};
    private SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM");
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String todayText;
    LoadingDialog dailog;
    String beforeMonth;
    String nextMonth;
    String ss;
    String chosenMonth;
    String hao;
    int len;
    private Context context;
    /**
     * Holds one bar value per trip index; slots past the current trip count keep earlier values,
     * which are zero at first.
     */
    double[] first = new double[31];
    List<String> options = new ArrayList<String>();

    /**
     * Only a registered fragment receives onEventMainThread, so this must run before dates are
     * posted; the listener is only stored.
     */
    public void regist(DateRangeListener dateRangeListener) {

        this.dateRangeListener = dateRangeListener;

        EventBus.getDefault().register(this);
    }


    /**
     * Runs before onCreateView, which needs the dialog and sprefs made here. From today's
     * "yyyy-MM-dd" text, ss takes the part between the first and last dash (the month) and hao
     * takes the part after the last dash (the day).
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        dailog = new LoadingDialog(context);
        todayText = fullDateFormat.format(new Date());
        ss =  todayText.substring(todayText.indexOf("-")+1,todayText.lastIndexOf("-"));
        hao = todayText.substring(todayText.lastIndexOf("-")+1);
        sprefs = context.getSharedPreferences("System",
                Context.MODE_PRIVATE);
        super.onAttach(context);
    }

    /**
     * Without the user flag, the asset chart is drawn synchronously between showing the dialog and
     * scheduling dismiss. With the flag, the request uses the last picked date when flag is 1,
     * which only a DateChangeEvent sets, and today's date otherwise; drawing is then left to the
     * callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View viewT = inflater.inflate(R.layout.fragment_total_hao_you_fei, container, false);
        initView(viewT);
        boolean isUser = sprefs.getBoolean("isUser",false);
        if (!isUser){
            dailog.show();
            getTuBiaoData();
            dismiss();
        }else {
            if (flag == 1) {
                queryMonth(time);
            } else {
                queryMonth(todayText);
            }
        }

        return viewT;
    }

    private void initView(View view) {
        relativeLayout = (RelativeLayout) view.findViewById(R.id.total_haoyoufei);
        mouthHaoFei = (TextView) view.findViewById(R.id.totaL_haoyoufei_yue);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    public void onEventMainThread(DateChangeEvent event) {

        todayText = fullDateFormat.format(new Date());
        time = event.getTime();
        flag = event.getFlag();
        // Expects the event time to contain two dashes, like yyyy-MM-dd. chosenMonth takes the month
        // between them.
        chosenMonth = time.substring(time.indexOf("-") + 1, time.lastIndexOf("-"));
        // From now on the chart title uses the selected month chosenMonth instead of today's month ss.
        isCurrent = false;
        // Before onCreateView (and attach) the page has no layout yet; onCreateView then builds
        // it for the month kept above.
        if (relativeLayout == null) {
            return;
        }
        boolean isUser = sprefs.getBoolean("isUser", false);
        if (!isUser) {
            getTuBiaoData();
        } else {
            if (relativeLayout != null) {
                queryMonth(time);
            }
        }
    }

    /**
     * passport and carid come from sprefs and are empty when absent. Building the URL needs
     * getActivity(), so the fragment must be attached; the callback receives this fragment, the
     * context and the same date.
     */
    private void queryMonth(String date) {
        String passport = sprefs.getString("passport", "");
        String carId = sprefs.getString("carid", "");
        RequestParams params = new RequestParams();
        params.put("carId", carId);
        params.put("passport", passport);
        params.put("mDate", "" + date);
        String urlStr = ApiConfig.BASE_URL + ((ObdApplication) getActivity().getApplication()).getShortVersion() + "/tripListForMonthWith4j";
        HttpClient2.getInstance().request(urlStr, params,new HaoYouFeiQueryCallback(this,context,date));
    }

    /**
     * Reads "zongYouFei" and one "youfei" value per entry of "trips" from the asset's "data"
     * object. Every JSON lookup comes before removeAllViews, so on a JSONException the trace is
     * printed and the earlier chart and total stay on screen.
     */
    private void getTuBiaoData() {
        String jsonStr = AssetFileReader.read(context, "xingChengTuBiaoData");
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr).getJSONObject("data");
            String zongYouFei = jsonObj.getString("zongYouFei");
            JSONArray jsonArray = jsonObj.getJSONArray("trips");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Double a = Double.parseDouble(jsonObject.getString("youfei"));
                first[i] = a;
            }
            relativeLayout.removeAllViews();
            options.clear();
            // Makes one label more than there are trips: 30 trips give indices 0 to 30, with an
            // empty label at 0 and "3", "6" and so on up to "30" at their days.
            for (int i = 0; i < jsonArray.length() + 1; i++) {
                options.add(LABLE_TEXT1[i]);
            }
            BarChart monthChart = new BarChart(getContext(), getActivity());
            if (isCurrent) {
                monthChart.setData(first, null, null, null, options, ss + "月 " + "日耗油费统计柱图", 4);
            } else {
                monthChart.setData(first, null, null, null, options, chosenMonth + "月 " + "日耗油费统计柱图", 4);
            }
            relativeLayout.addView(monthChart.getChartView("日耗油费(元)", 30, jsonArray.length()));
            mouthHaoFei.setText(zongYouFei + "元");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * new Handler() binds to the Looper of the calling thread, which is the main thread when
     * called from onCreateView; the HaoYouFeiDismissTask receives this fragment and runs 800 ms
     * later.
     */
    private void dismiss() {
        Handler handler = new Handler();
        handler.postDelayed(new HaoYouFeiDismissTask(this),800);
    }
}
