/*
 * Plots four per-day series from a month of trips as one grouped bar chart. The "isUser"
 * preference picks the data: when it is false, getTuBiaoData fills the four arrays from a bundled
 * asset and draws straight away; when it is true, queryMonth sends the month request and
 * SiJiQueryCallback receives the reply along with this fragment. Between regist and onDestroy the
 * fragment is subscribed to EventBus, and each DateChangeEvent records the picked date and redraws
 * for it. time, flag, chosenMonth and isCurrent carry the pick from the handler into onCreateView
 * and the chart title.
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

public class TotalSiJiFragment extends Fragment {

    RelativeLayout relativeLayout;
    BarChart barchart;
    /**
     * Stays true until the first DateChangeEvent, which sets it false; nothing sets it back, so
     * from then on the title uses chosenMonth.
     */
    boolean isCurrent = true;
    private String time;
    private SharedPreferences sprefs;
    private int flag;
    DateRangeListener dateRangeListener;
    public static String[] LABLE_TEXT = {"", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
            "17", "18", "19", "20", "21", "22", "23", "24", "25", "26",
            "27", "28", "29", "30", ""};
    /**
     * Marks every third day from 3 to 30, with empty strings elsewhere, including at index 0 and
     * the last index, 31.
     */
    public static String[] LABLE_TEXT1 = {"", "", "", "3", "", "", "6", "", "", "9", "", "",
            "12", "", "", "15", "", "", "18", "", "", "21", "", "", "24", "", "", "27", "", "", "30",
            ""};
    private SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM");
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String todayText;
    String beforeMonth;
    String nextMonth;
    LoadingDialog dailog;
    String ss;
    String chosenMonth;
    String hao;
    int len;
    private Context context;
    double[] max = new double[4];
    /**
     * These four arrays are filled in step, so index i of each holds the i-th trip's value for its
     * series. Slots beyond the current trip count keep values from an earlier fill, which are zero
     * at first.
     */
    double[] jiaSuValues = new double[31];
    double[] jianSuValues = new double[31];
    double[] zhuanWanValues = new double[31];
    double[] sheChaValues = new double[31];
    List<String> options = new ArrayList<String>();

    /**
     * Must run before any DateChangeEvent is posted; the event handler is only called for a
     * registered subscriber.
     */
    public void regist(DateRangeListener dateRangeListener) {
        this.dateRangeListener = dateRangeListener;

        EventBus.getDefault().register(this);

    }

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


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewT = inflater.inflate(R.layout.fragment_total_si_ji, container, false);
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
        relativeLayout = (RelativeLayout) view.findViewById(R.id.total_siji);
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
        chosenMonth = time.substring(time.indexOf("-") + 1, time.lastIndexOf("-"));
        // The title switches from today's month ss to the selected month chosenMonth.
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
     * Unlike the other fragments, mDate is put here without string concatenation. passport and
     * carid default to empty strings. getActivity() must be non-null to build the URL.
     */
    private void queryMonth(String date) {
        String passport = sprefs.getString("passport", "");
        String carId = sprefs.getString("carid", "");
        RequestParams params = new RequestParams();
        params.put("carId", carId);
        params.put("passport", passport);
        params.put("mDate", date);
        String urlStr = ApiConfig.BASE_URL + ((ObdApplication) getActivity().getApplication()).getShortVersion() + "/tripListForMonthWith4j";
        HttpClient2.getInstance().request(urlStr, params, new SiJiQueryCallback(this, context, date));
    }

    /**
     * Reads the asset's "data" object and four values per entry of "trips". Every lookup,
     * including the "zongYouFei" read, comes before removeAllViews, so a JSONException stops the
     * method before the chart changes.
     */
    private void getTuBiaoData() {
        String jsonStr = AssetFileReader.read(context, "xingChengTuBiaoData");
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr).getJSONObject("data");
            // The value is discarded, but getString still throws when the key is absent, and that
            // skips the whole redraw.
            jsonObj.getString("zongYouFei");
            JSONArray jsonArray = jsonObj.getJSONArray("trips");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Double jiaSu = Double.parseDouble(jsonObject.getString("jijiasu"));
                Double jianSu = Double.parseDouble(jsonObject.getString("jijiansu"));
                Double zhuanWan = Double.parseDouble(jsonObject.getString("jizhuanwan"));
                Double sheCha = Double.parseDouble(jsonObject.getString("jishache"));
                jiaSuValues[i] = jiaSu;
                jianSuValues[i] = jianSu;
                zhuanWanValues[i] = zhuanWan;
                sheChaValues[i] = sheCha;
            }
            relativeLayout.removeAllViews();
            options.clear();
            // Labels number trips + 1, so 30 trips take indices 0 to 30 of LABLE_TEXT1, with "30"
            // last.
            for (int i = 0; i < jsonArray.length() + 1; i++) {
                options.add(LABLE_TEXT1[i]);
            }
            BarChart monthChart = new BarChart(getContext(), getActivity());
            // All four arrays go to one chart. The title month is ss before any event and
            // chosenMonth after one.
            if (isCurrent) {
                monthChart.setData(jiaSuValues, jianSuValues, zhuanWanValues, sheChaValues, options, ss + "月 " + "四急数据趋势图", 6);
            } else {
                monthChart.setData(jiaSuValues, jianSuValues, zhuanWanValues, sheChaValues, options, chosenMonth + "月 " + "四急数据趋势图", 6);
            }
            // The trip count is passed along with the axis title and the constant 20.
            relativeLayout.addView(monthChart.getChartView("四急次数(次)", 20, jsonArray.length()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * new Handler() binds to the Looper of the current thread, the main thread when called from
     * onCreateView; SiJiDismissTask receives this fragment and runs 800 ms later.
     */
    private void dismiss() {
        Handler handler = new Handler();
        handler.postDelayed(new SiJiDismissTask(this), 800);

    }
}
