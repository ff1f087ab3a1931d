/*
 * Drives the account page: a header with the avatar, name and phone, a points count, a sign-in
 * button, and rows that open order history, car status, the device pages, settings and a
 * points-mall web page. The "System" preferences supply carid, passport, isUser and hasOBD.
 * onResume re-reads carid and passport into fields, reloads the header, and asks the server for
 * points and for task status, whose replies go to JiFenCallback and TaskListCallback. Most rows
 * first check isUser and hand guests to LoginGuard.checkLogin. sprefs is set in
 * onAttach(Activity), and every click and resume path reads it.
 */
package com.almerex.obd.client.activitys.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.CarStatusActivity;
import com.almerex.obd.client.activitys.CreditActivity;
import com.almerex.obd.client.activitys.GetJiFenActivity;
import com.almerex.obd.client.activitys.GetObdDeviceActivity;
import com.almerex.obd.client.activitys.MyObdDeviceActivity;
import com.almerex.obd.client.activitys.MySettingActivity;
import com.almerex.obd.client.activitys.PromiseHistoryActivity;
import com.almerex.obd.client.domain.JiFenTask;
import com.almerex.obd.client.domain.LoginGuard;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.ImagePathUtil;
import com.almerex.obd.client.utils.ImageOptions;
import com.almerex.obd.client.utils.ImageUrlUtil;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ShareHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MyCarFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = MyCarFragment.class.getSimpleName();
    private TextView allDingDan;
    private LinearLayout buju;
    /**
     * carId and passport are cached copies of the pref values, refreshed in onResume;
     * queryJiFenData and the points-mall URL read these copies.
     */
    private String carId;
    private Context context;
    private TextView daifukuan;
    private TextView daipingjia;
    private TextView deJifen;
    TextView jifen;
    private TextView jinXingZhong;
    private ContentResolver mContentResolver;
    private ImageView mhBtn;
    private RelativeLayout myCarGuanLi;
    private RelativeLayout myOBD;
    private RelativeLayout mySetting;
    private RelativeLayout myjifenShop;
    private TextView nmView;
    private String passport;
    private TextView peView;
    TextView qianDao;
    /** Sign-ins answered so far: a task status asked before one of them is stale. */
    int signIns;
    private SharedPreferences sprefs;
    private TextView titleView;
    private String url;
    private View view;
    private TextView yipingjia;
    private ArrayList<JiFenTask> list = new ArrayList<>();
    /**
     * Target edge length in pixels that getBitmap uses to pick a sample size.
     */
    final int IMAGE_MAX_SIZE = 1024;
    /**
     * Share controller configured in onAttach(Activity) and used by shared.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * passport and carId are read here and again on every resume, so queryJiFenData and the
     * points-mall URL follow a later login; commitJiFen and getCommitStatus read prefs on each call.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ShareHelper.init(getActivity(), this.mController, null);
        this.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
        // Every later read of sprefs depends on this assignment, so clicks and onResume need
        // onAttach(Activity) to have run first.
        this.sprefs = getActivity().getSharedPreferences("System", Context.MODE_PRIVATE);
        this.passport = this.sprefs.getString("passport", "");
        this.carId = this.sprefs.getString("carid", "");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the root of fragment_mycar are not applied
        // from a container.
        this.view = inflater.inflate(R.layout.fragment_mycar, null);
        // Stored before initView and initData, because initData's reloadHeader may call getBitmap,
        // which opens files through this resolver.
        this.mContentResolver = getActivity().getContentResolver();
        initView();
        initData();
        return this.view;
    }

    private void initData() {
        // reloadHeader runs again in onResume, which follows view creation, so the header is drawn
        // twice when the view first appears.
        reloadHeader();
    }

    private void initView() {
        // Every widget is looked up in the view inflated by onCreateView, so initView must follow
        // that inflation.
        this.titleView = (TextView) this.view.findViewById(R.id.titleText);
        this.titleView.setText("我的账户");
        this.qianDao = (TextView) this.view.findViewById(R.id.yaoqiandao);
        // The sign-in button reaches commitJiFen without any isUser check.
        this.qianDao.setOnClickListener(this);
        this.mhBtn = (ImageView) this.view.findViewById(R.id.myhead_imgbtn);
        this.nmView = (TextView) this.view.findViewById(R.id.myname);
        this.peView = (TextView) this.view.findViewById(R.id.myphone);
        this.jifen = (TextView) this.view.findViewById(R.id.myjifen);
        this.deJifen = (TextView) this.view.findViewById(R.id.huoqujifen);
        this.deJifen.setOnClickListener(this);
        this.allDingDan = (TextView) this.view.findViewById(R.id.all);
        this.allDingDan.setOnClickListener(this);
        this.jinXingZhong = (TextView) this.view.findViewById(R.id.conting);
        this.jinXingZhong.setOnClickListener(this);
        this.daifukuan = (TextView) this.view.findViewById(R.id.daifukuan);
        this.daifukuan.setOnClickListener(this);
        this.daipingjia = (TextView) this.view.findViewById(R.id.daipingjia);
        this.daipingjia.setOnClickListener(this);
        this.yipingjia = (TextView) this.view.findViewById(R.id.yipingjia);
        this.yipingjia.setOnClickListener(this);
        this.myCarGuanLi = (RelativeLayout) this.view.findViewById(R.id.myCarGuanLi);
        this.myCarGuanLi.setOnClickListener(this);
        this.myOBD = (RelativeLayout) this.view.findViewById(R.id.myOBD);
        this.myOBD.setOnClickListener(this);
        this.mySetting = (RelativeLayout) this.view.findViewById(R.id.mySetting);
        this.mySetting.setOnClickListener(this);
        this.myjifenShop = (RelativeLayout) this.view.findViewById(R.id.myjifenShop);
        this.myjifenShop.setOnClickListener(this);
    }

    public void onClick(View v) {
        // Each case returns, so none falls through. Most targets need isUser; a guest is sent to
        // LoginGuard.checkLogin and nothing opens. Settings and the sign-in button skip that
        // check.
        switch (v.getId()) {
            case R.id.all:
                if (!this.sprefs.getBoolean("isUser", false)) {
                    LoginGuard.checkLogin(getActivity());
                    return;
                } else {
                    Intent historyIntent = new Intent(getActivity(), PromiseHistoryActivity.class);
                    // The five order buttons all open PromiseHistoryActivity and differ only in
                    // the flag extra: all=0, conting=1, daifukuan=2, daipingjia=3, yipingjia=4.
                    historyIntent.putExtra("flag", 0);
                    startActivity(historyIntent);
                    return;
                }
            case R.id.conting:
                if (!this.sprefs.getBoolean("isUser", false)) {
                    LoginGuard.checkLogin(getActivity());
                    return;
                } else {
                    Intent historyIntent = new Intent(getActivity(), PromiseHistoryActivity.class);
                    historyIntent.putExtra("flag", 1);
                    startActivity(historyIntent);
                    return;
                }
            case R.id.daifukuan:
                if (!this.sprefs.getBoolean("isUser", false)) {
                    LoginGuard.checkLogin(getActivity());
                    return;
                } else {
                    Intent historyIntent = new Intent(getActivity(), PromiseHistoryActivity.class);
                    historyIntent.putExtra("flag", 2);
                    startActivity(historyIntent);
                    return;
                }
            case R.id.daipingjia:
                if (!this.sprefs.getBoolean("isUser", false)) {
                    LoginGuard.checkLogin(getActivity());
                    return;
                } else {
                    Intent historyIntent = new Intent(getActivity(), PromiseHistoryActivity.class);
                    historyIntent.putExtra("flag", 3);
                    startActivity(historyIntent);
                    return;
                }
            case R.id.yipingjia:
                if (!this.sprefs.getBoolean("isUser", false)) {
                    LoginGuard.checkLogin(getActivity());
                    return;
                } else {
                    Intent historyIntent = new Intent(getActivity(), PromiseHistoryActivity.class);
                    historyIntent.putExtra("flag", 4);
                    startActivity(historyIntent);
                    return;
                }
            case R.id.yaoqiandao:
                commitJiFen();
                return;
            case R.id.myCarGuanLi:
                if (!this.sprefs.getBoolean("isUser", false)) {
                    LoginGuard.checkLogin(getActivity());
                    return;
                } else {
                    startActivity(new Intent(getActivity(), CarStatusActivity.class));
                    return;
                }
            case R.id.huoqujifen:
                if (!this.sprefs.getBoolean("isUser", false)) {
                    LoginGuard.checkLogin(getActivity());
                    return;
                } else {
                    startActivity(new Intent(getActivity(), GetJiFenActivity.class));
                    return;
                }
            case R.id.myjifenShop:
                if (!this.sprefs.getBoolean("isUser", false)) {
                    LoginGuard.checkLogin(getActivity());
                    return;
                }
                // Uses the cached carId and passport fields from the last onAttach or onResume,
                // not a fresh prefs read; carId 12 and passport abc give
                // ".../goJifenMall?carId=12&passport=abc".
                this.url = ApiConfig.BASE_URL + ((ObdApplication) getActivity().getApplication()).getShortVersion() + "/goJifenMall?carId=" + this.carId + "&passport=" + this.passport;
                Intent mallIntent = new Intent();
                mallIntent.setClass(getActivity(), CreditActivity.class);
                mallIntent.putExtra("navColor", "#0acbc1");
                mallIntent.putExtra("titleColor", "#ffffff");
                mallIntent.putExtra("url", this.url);
                startActivity(mallIntent);
                // The listener goes into a static field of CreditActivity after the activity is
                // started, and it holds this fragment.
                setCreditsListener();
                return;
            case R.id.myOBD:
                if (!this.sprefs.getBoolean("isUser", false)) {
                    LoginGuard.checkLogin(getActivity());
                    return;
                } else if (this.sprefs.getInt("hasOBD", 0) == 1) {
                    startActivity(new Intent(getActivity(), MyObdDeviceActivity.class));
                    return;
                } else {
                    startActivity(new Intent(getActivity(), GetObdDeviceActivity.class));
                    return;
                }
            case R.id.mySetting:
                startActivity(new Intent(getActivity(), MySettingActivity.class));
                return;
            default:
                return;
        }
    }

    private void queryJiFenData() {
        RequestParams params = new RequestParams();
        params.put("carId", this.carId);
        params.put("passport", this.passport);
        // Passes the context stored by onAttach(Context) rather than getActivity(); the reply goes
        // to JiFenCallback along with this fragment.
        HttpClient2.getInstance().get(ApiConfig.BASE_URL + ((ObdApplication) getActivity().getApplication()).getShortVersion() + "/getJifen", params, new JiFenCallback(this, this.context));
    }

    private void commitJiFen() {
        RequestParams params = new RequestParams();
        // Reads carid and passport from prefs at call time, so a sign-in tap uses the current
        // login even if onResume has not run since it changed.
        params.put("carId", this.sprefs.getString("carid", ""));
        params.put("passport", this.sprefs.getString("passport", ""));
        // Unlike the other requests here, this one is a POST.
        HttpClient2.getInstance().post(ApiConfig.BASE_URL + ((ObdApplication) getActivity().getApplication()).getShortVersion() + "/addLoginSignJifen", params, new CommitJiFenCallback(this, getActivity(), false));
    }

    private void reloadHeader() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("System", Context.MODE_PRIVATE);
        // The network avatar URL is built from carid and is used only when no local file exists.
        String str = ImageUrlUtil.buildImageUrl(sharedPref.getString("carid", ""));
        String name = sharedPref.getString("nickName", "");
        String phonenum = sharedPref.getString("phonenum", "");
        // Guests see a fixed placeholder name and number instead of stored values; the stored name
        // and phone default to empty strings.
        if (!sharedPref.getBoolean("isUser", false)) {
            this.nmView.setText("汽车秘书");
            this.peView.setText("13000000000");
        } else {
            this.nmView.setText(name);
            this.peView.setText(phonenum);
        }
        // Any exception from path lookup, decoding or the image loader ends the method with the
        // header image left as it was.
        try {
            // The local avatar path comes from ImagePathUtil for this carid and is resolved
            // against external storage.
            String imageFilePath = ImagePathUtil.getImagePath(getActivity().getApplicationContext(), sharedPref.getString("carid", ""));
            File f = new File(Environment.getExternalStorageDirectory(), imageFilePath);
            if (f.exists()) {
                Bitmap bmp = getBitmap(f.getPath());
                // A file that exists but cannot be decoded leaves the current image unchanged and
                // only logs a warning.
                if (bmp != null) {
                    LogUtil.i(TAG, "path=" + f.getPath());
                    this.mhBtn.setImageBitmap(bmp);
                } else {
                    LogUtil.w(TAG, "can not create bitmap for path =" + f.getPath());
                }
            } else {
                LogUtil.i(TAG, "from net");
                ImageLoader.getInstance().displayImage(str, this.mhBtn, ImageOptions.create());
            }
        } catch (Exception e) {
        }
    }

    public void onStart() {
        super.onStart();
        LogUtil.i(TAG, "onStart");
    }

    public void onResume() {
        super.onResume();
        // carId and passport are refreshed before queryJiFenData, which reads these fields;
        // swapping the order would send the previous values.
        this.passport = this.sprefs.getString("passport", "");
        this.carId = this.sprefs.getString("carid", "");
        reloadHeader();
        queryJiFenData();
        // getCommitStatus reads prefs itself, so it does not depend on the refresh above.
        getCommitStatus();
        LogUtil.i(TAG, "onResume");
    }

    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the points callback in queryJiFenData.
        this.context = context;
    }

    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop");
    }

    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }

    private Bitmap getBitmap(String path) {
        Uri uri = Uri.fromFile(new File(path));
        try {
            InputStream in = this.mContentResolver.openInputStream(uri);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions into o, so no pixels are allocated; the
            // stream is then closed and a second one opened, because the first has been consumed.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            // Large images are decoded with a power-of-two sample size
            int scale = 1;
            if (o.outHeight > 140 || o.outWidth > 140) {
                // The exponent is round(log2(max side / 1024)). A 4096 px side gives 1024/4096 =
                // 0.25, exponent 2, scale 4; 2048 gives scale 2; 1024 gives exponent 0, scale 1.
                // Sides under about 1448 px give exponent 0 or a negative one, and 2^-1 or 2^-2
                // cast to int is 0, which BitmapFactory treats like 1.
                scale = (int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(IMAGE_MAX_SIZE / ((double) Math.max(o.outHeight, o.outWidth))) / Math.log(0.5d))));
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            InputStream in2 = this.mContentResolver.openInputStream(uri);
            Bitmap b = BitmapFactory.decodeStream(in2, null, o2);
            in2.close();
            return b;
        } catch (FileNotFoundException e) {
            // A missing file and a read error both return null; reloadHeader then logs a warning
            // and keeps the old image.
            LogUtil.e(TAG, "file " + path + " not found");
            return null;
        } catch (IOException e2) {
            LogUtil.e(TAG, "file " + path + " not found");
            return null;
        }
    }

    private void setCreditsListener() {
        // Replaces any earlier listener, so only the last fragment to open the mall is held there.
        CreditActivity.creditsListener = new CreditsListener(this);
    }

    final void shared(Activity activity, String title, String content, String photoName, String url) {
        // ShareHelper.share fills mController first, then openShare shows the panel on the given
        // activity with the platforms chosen in onAttach(Activity).
        ShareHelper.share(activity, this.mController, title, content, photoName, url, "2");
        this.mController.openShare(activity, false);
    }

    private void getCommitStatus() {
        RequestParams params = new RequestParams();
        params.put("carId", this.sprefs.getString("carid", ""));
        params.put("passport", this.sprefs.getString("passport", ""));
        // Asks /showJifenRenwu for the task status on every resume; the reply goes to
        // TaskListCallback.
        HttpClient2.getInstance().get(ApiConfig.BASE_URL + ((ObdApplication) getActivity().getApplication()).getShortVersion() + "/showJifenRenwu", params, new TaskListCallback(this, getActivity(), false));
    }
}
