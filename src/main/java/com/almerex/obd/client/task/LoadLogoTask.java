/*
 * Loads an image over HTTP on a background thread, but first looks in the shared ImageCache under
 * a key built from the URL, the requested size and the current day. A cached logo is therefore
 * reused only within the same calendar day. On a miss it downloads with caching disabled, decodes
 * the stream and stores the result under that key before returning it. The callback gets
 * beforeLoad on the UI thread first, and last gets afterLoad with the Bitmap, or with null on
 * failure.
 */
package com.almerex.obd.client.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.almerex.obd.client.utils.ImageCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class LoadLogoTask extends AsyncTask<Void, Integer, Bitmap> {
  
  private String url;
  
  private LoadLogoCallback callback;
  
  private ImageCache imageCache = ImageCache.getInstance();
  
  private int width;
  
  private int height;
  
  public LoadLogoTask(String url, int width, int height, LoadLogoCallback callback) {
    this.url = url;
    this.width = width;
    this.height = height;
    this.callback = callback;
  }
  
  @Override
  protected Bitmap doInBackground(Void... params) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());
    // The date parts are appended without separators, and Calendar.MONTH is zero-based. For url u
    // at 100 by 50, the key is "u#100*50" followed by the digits of the year, the month index and
    // the day.
    String key = this.url + "#" + this.width + "*" + this.height + cal.get(Calendar.YEAR) + cal.get(Calendar.MONTH) + cal.get(Calendar.DAY_OF_MONTH);
    Bitmap bitmap = imageCache.get(key);
    if (bitmap == null) {
      InputStream is = null;
      try {
        // The cache key was built before this line, so it holds the URL without the time stamp and
        // stays stable between runs.
        url = url + "?_random=" + System.currentTimeMillis();
        URL myFileURL = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
        conn.setConnectTimeout(6000);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        is = conn.getInputStream();
        
        BitmapFactory.Options options=new BitmapFactory.Options();
        if (width > 0) {
          options.outWidth = width;
        }
        if (height > 0) {
          options.outHeight = height;
        }
        Rect outPadding = new Rect();
        bitmap = BitmapFactory.decodeStream(is, outPadding, options);
        imageCache.put(key, bitmap);
        is.close();
      } catch (Exception e){
      }finally{
        try {
          if (is != null) {
            is.close();
          }
        } catch (Exception ex) {}
      }
    } 
    return bitmap;
  }

  @Override
  protected void onPostExecute(Bitmap result) {
    this.callback.afterLoad(result);
  }

  @Override
  protected void onPreExecute() {
    this.callback.beforeLoad();
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    this.callback.loadProgress(values[0]);
  }


  public interface LoadLogoCallback {
    
    public void beforeLoad();
    
    public void loadProgress(int progress);
    
    public void afterLoad(Bitmap bitmap);
    
  }

}
