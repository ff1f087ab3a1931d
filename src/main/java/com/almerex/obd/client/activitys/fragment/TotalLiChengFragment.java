/*
 * Draws a month of per-day trip values as a bar chart and fills a total text and an average text,
 * both with a " KM" suffix. The "isUser" preference decides whether getTuBiaoData builds
 * everything at once from a bundled asset or queryMonth asks the server and leaves the reply to
 * LiChengQueryCallback. DateChangeEvents reach onEventMainThread only between regist and
 * onDestroy. The handler stores the picked time, flag and month, so a view created later, or the
 * current one, is built for that month.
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
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalLiChengFragment extends Fragment {

    RelativeLayout relativeLayout;
    TextView liChengMouth;
    TextView liChengDay;
    private SharedPreferences sprefs;
    DateRangeListener dateRangeListener;
    private int flag;
    boolean isCurrent = true;
    private boolean isUser = false;
    private String time;
    /**
     * Unlike LABLE_TEXT, this array labels only every third day from 3 to 30; indices 0 and 31 are
     * empty, which makes 32 entries.
     */
    public static String[] LABLE_TEXT = {"", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
            "17", "18", "19", "20", "21", "22", "23", "24", "25", "26",
            "27", "28", "29", "30", ""};
    public static String[] LABLE_TEXT1 = {"", "", "", "3", "", "", "6", "", "", "9", "", "",
            "12", "", "", "15", "", "", "18", "", "", "21", "", "", "24", "", "", "27", "", "", "30",
            ""};
    private SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM");
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String todayText;
    LoadingDialog dailog;
    String beforeMonth;
    String nextMonth;
    String hao;
    String ss;
    String chosenMonth;
    int len;
    /**
     * Holds one slot per trip index. A later, shorter trip list leaves higher slots with their old
     * values, which are zero before the first fill.
     */
    double[] first = new double[31];
    List<String> options = new ArrayList<String>();
    private Context context;


    /**
     * Registration is what makes onEventMainThread receive DateChangeEvents; onDestroy undoes it,
     * so the two calls come in pairs.
     */
    public void regist(DateRangeListener dateRangeListener){
        this.dateRangeListener = dateRangeListener;

        EventBus.getDefault().register(this);
    }

    /**
     * Sets up what onCreateView reads, so it must run first. For today's "yyyy-MM-dd" text, ss is
     * the part between the first and last dash and hao is the part after the last dash.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        todayText = fullDateFormat.format(new Date());
        dailog = new LoadingDialog(context);
        ss =  todayText.substring(todayText.indexOf("-")+1,todayText.lastIndexOf("-"));
        hao = todayText.substring(todayText.lastIndexOf("-")+1);
         sprefs=context.getSharedPreferences("System",
                Context.MODE_PRIVATE);
        super.onAttach(context);
    }

    /**
     * Reads the flag from sprefs each time instead of using the isUser field. With no user, the
     * dialog is shown, the asset chart is drawn synchronously and dismiss is scheduled. Otherwise
     * the request uses the picked time when flag is 1 and today's date when flag is 0, the value
     * before any event.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewT = inflater.inflate(R.layout.fragment_total_li_cheng, container, false);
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

    /**
     * getTuBiaoData writes to all three views found here, so this must run before it.
     */
    private void initView(View view) {
        relativeLayout = (RelativeLayout) view.findViewById(R.id.total_licheng);
        liChengMouth = (TextView) view.findViewById(R.id.total_licheng_yue);
        liChengDay = (TextView) view.findViewById(R.id.total_licheng_day);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    public void onEventMainThread(DateChangeEvent event){
        todayText = fullDateFormat.format(new Date());
        // Here ss keeps both month and day ("MM-dd"), unlike in onAttach. Because isCurrent is
        // cleared below, the title uses chosenMonth instead.
        ss = todayText.substring(todayText.indexOf("-")+1);
        time = event.getTime();
        flag =  event.getFlag();
        chosenMonth = time.substring(time.indexOf("-") + 1, time.lastIndexOf("-"));
        isCurrent = false;
        // Before onCreateView (and attach) the page has no layout yet; onCreateView then builds
        // it for the month kept above.
        if (relativeLayout == null) {
            return;
        }
        boolean isUser = sprefs.getBoolean("isUser",false);
        if (!isUser){
            getTuBiaoData();
        }else {
            if (relativeLayout != null) {
                queryMonth(time);
            }
        }
    }


    /**
     * Missing passport or carid preferences are sent as empty strings. The parameters are logged
     * before the request. getActivity() is needed for the application's short version in the URL,
     * so this only works while the fragment is attached.
     */
    private void queryMonth(String date) {
        String passport = sprefs.getString("passport", "");
        String carId = sprefs.getString("carid", "");
        RequestParams params = new RequestParams();
        params.put("carId", carId);
        params.put("passport", passport);
        params.put("mDate",""+date);
        LogUtil.log("queryMonth",params.toString());
        String urlStr = ApiConfig.BASE_URL + ((ObdApplication) getActivity().getApplication()).getShortVersion() + "/tripListForMonthWith4j";
        HttpClient2.getInstance().request(urlStr, params,new LiChengQueryCallback(this,context,date));
    }


    /**
     * Reads "zongLiCheng", "pingJunLiCheng" and one "licheng" value per entry of "trips" from the
     * asset's "data" object. All lookups precede removeAllViews, so a JSONException leaves the old
     * chart and texts as they were.
     */
    private void getTuBiaoData() {
        String jsonStr = AssetFileReader.read(context, "xingChengTuBiaoData");
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr).getJSONObject("data");
            String zongLiCheng = jsonObj.getString("zongLiCheng");
            String pingJunLiCheng = jsonObj.getString("pingJunLiCheng");
            JSONArray jsonArray = jsonObj.getJSONArray("trips");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Double a = Double.parseDouble(jsonObject.getString("licheng"));
                first[i] = a;
            }
            relativeLayout.removeAllViews();
            options.clear();

            // Builds trips + 1 labels: for example, 31 trips use all of indices 0 to 31 of
            // LABLE_TEXT1.
            for (int i = 0; i < jsonArray.length() + 1; i++) {
                options.add(LABLE_TEXT1[i]);
            }
            BarChart monthChart = new BarChart(getContext(), getActivity());
            // The title uses ss only until the first DateChangeEvent clears isCurrent; after that
            // it uses chosenMonth.
            if (isCurrent){
                monthChart.setData(first, null, null, null, options,ss + "月 "+"日里程统计柱图",2);
            }else{
                monthChart.setData(first, null, null, null, options,chosenMonth + "月 "+"日里程统计柱图",2);
            }
            relativeLayout.addView(monthChart.getChartView("日里程(公里)", 50,jsonArray.length()));
            // Shows the asset strings as they are, with " KM" appended and no number formatting.
            liChengMouth.setText(zongLiCheng+" KM");
            liChengDay.setText(pingJunLiCheng+" KM");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Handler is bound to the Looper of the thread that calls this, which is the main thread
     * from onCreateView; LiChengDismissTask runs there after 800 ms.
     */
    private void dismiss() {
        Handler handler = new Handler();
        handler.postDelayed(new LiChengDismissTask(this),800);
    }
}
