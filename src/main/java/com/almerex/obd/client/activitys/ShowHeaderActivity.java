/*
 * Shows the car's header image and reloads it on every resume. The image comes from the first
 * source that has it: a fixed JPEG file in external storage, then the in-memory cache keyed by the
 * car's header URL, then a download task. While the download runs, a progress dialog is shown, and
 * a downloaded image is stored in the cache. The dialog is kept in the pd field shared with the
 * base activity.
 */
package com.almerex.obd.client.activitys;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.task.LoadImageNoCacheTask;
import com.almerex.obd.client.utils.HeaderImagPathUtil;
import com.almerex.obd.client.utils.ImageCacheUtil;

import java.io.File;

public class ShowHeaderActivity extends ActivitySupport{
    private ImageView headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_header);
        headerView = (ImageView)findViewById(R.id.show_header_img);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloading on every resume picks up a photo file that appeared while the activity was in
        // the background.
        reloadHeader();
    }

    private void reloadHeader() {
        try {
            // The local file takes precedence, so once it exists the URL and the cache are never
            // consulted.
            File photoFile = new File(Environment.getExternalStorageDirectory(),
                    "/photo_h_corp.jpg");
            if (photoFile.exists()){
                String filePath = Environment.getExternalStorageDirectory() + "/photo_h_corp.jpg";
                Bitmap photo = BitmapFactory.decodeFile(filePath);
                headerView.setImageBitmap(photo);
            }else{
                // An empty car id from preferences is passed through as is, and the URL it yields
                // is used unchanged as the cache key.
                final String imgUrl = HeaderImagPathUtil.getCarHeaderUrl(
                        getSharedPreferences("System", MODE_PRIVATE).getString("carid", ""));
                if (ImageCacheUtil.get(imgUrl) != null) {
                    headerView.setImageBitmap(ImageCacheUtil.get(imgUrl));
                } else {
                    // Width and height of 0 are passed to the task as given. beforeLoad opens the
                    // dialog and afterLoad closes it.
                    new LoadImageNoCacheTask(imgUrl,0,0, new LoadImageNoCacheTask.LoadImageCallback() {
                        boolean progressShow = false;
                        @Override
                        public void beforeLoad() {
                            progressShow = true;
                            pd = new ProgressDialog(ShowHeaderActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                            pd.setCanceledOnTouchOutside(false);
                            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    progressShow = false;
                                }
                            });
                            pd.setMessage("正在努力加载...");
                            pd.show();
                        }

                        @Override
                        public void loadProgress(int progress) {

                        }

                        @Override
                        public void afterLoad(Bitmap bitmap) {
                            // A failed load clears the view instead of keeping an older image and
                            // caches nothing, so the next resume tries the download again.
                            if (bitmap != null) {
                                headerView.setImageBitmap(bitmap);
                                ImageCacheUtil.set(imgUrl, bitmap);
                            } else {
                                headerView.setImageBitmap(null);
                            }
                            // Dismissal is skipped when the activity is finishing or no dialog was
                            // created.
                            if (!isFinishing() && pd != null) {
                                pd.dismiss();
                            }
                        }
                    }).execute((Void) null);
                }
            }
        } catch (Exception e) {
        }
    }
}
