/*
 * Downloads one image over HTTP on a background thread and hands it to a caller-supplied callback,
 * with HTTP caching turned off and no local image cache involved. The callback's beforeLoad runs
 * on the UI thread before doInBackground starts. afterLoad then receives the decoded Bitmap, or
 * null when anything in the download or decode fails.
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

public class LoadImageNoCacheTask extends AsyncTask<Void, Integer, Bitmap> {
  
  private String url;
  
  private LoadImageCallback callback;
  
  private ImageCache imageCache = ImageCache.getInstance();
  
  private int width;
  
  private int height;
  
  public LoadImageNoCacheTask(String url, int width, int height, LoadImageCallback callback) {
    this.url = url;
    this.width = width;
    this.height = height;
    this.callback = callback;
  }
  
  @Override
  protected Bitmap doInBackground(Void... params) {
    Bitmap bitmap = null;
    InputStream is = null;
    try {
      // Appending the current millisecond time gives each request a distinct URL, so no
      // intermediate cache can answer it. The url field itself is overwritten with the stamped
      // URL.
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
      is.close();
      
    } catch (Exception e){
    }finally{
      try {
        if (is != null) {
          is.close();
        }
      } catch (Exception ex) {}
    }
    // Any exception in the try block is swallowed and leaves bitmap null. The finally block closes
    // the stream even when decoding threw.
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


  public interface LoadImageCallback {
    
    public void beforeLoad();
    
    public void loadProgress(int progress);
    
    public void afterLoad(Bitmap bitmap);
    
  }

}
