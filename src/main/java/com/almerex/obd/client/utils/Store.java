/*
 * Saves JSONObjects as text files named name.dat in a "datas" folder under the app's external
 * files directory, reads them back and deletes them. Writing is skipped unless external storage is
 * mounted writable. Reading returns null when the file is missing or unreadable or its content
 * does not parse, so callers must handle null. The same name has to be passed to save, read and
 * delete, since the name alone picks the file.
 */
package com.almerex.obd.client.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Store {

  /**
   * True only for the fully mounted state; a read-only mount reports a different state string.
   */
  private static boolean isExternalStorageAvailable() {
    boolean state = false;
    String extStorageState = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
      state = true;
    }
    return state;
  }

  private static boolean isExternalStorageReadOnly() {
    boolean state = false;
    String extStorageState = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
      state = true;
    }
    return state;
  }
  
  public static void saveJSON(Context context, String name, JSONObject json) {
    if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
      return;
    }
    
    try {
      String path = context.getExternalFilesDir(null) + "/datas/";
      String filename = name + ".dat";
      
      File file = new File(path);
      // mkdir creates only the last folder and returns false when it already exists, which does no
      // harm here. If the folder is still missing, opening the stream below throws
      // FileNotFoundException.
      file.mkdir();
      FileOutputStream fos = new FileOutputStream(new File(path + filename));
      try {
        fos.write(json.toString().getBytes());
      } finally {
        fos.close();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  public static JSONObject readJSON(Context context, String name) {
    if (isExternalStorageReadOnly()) {
      return null;
    }
    
    JSONObject result = null;
    try {
      StringBuffer sb = new StringBuffer();
      String path = context.getExternalFilesDir(null) + "/datas/";
      String filename = name + ".dat";
      
      File file = new File(path + filename);
      FileInputStream fis = new FileInputStream(file);
      try {
        InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
        BufferedReader bufferedReader = new BufferedReader(isr);
        String lineTxt = null;
        // Lines are joined with no newline between them. Files written by saveJSON hold
        // JSONObject.toString() output on one line, so nothing is lost when reading those back.
        while((lineTxt = bufferedReader.readLine()) != null){  
          sb.append(lineTxt);  
        }
      } finally {
        fis.close();
      }
      
      JSONTokener jsonParser = new JSONTokener(sb.toString());
      try {
        // A JSONException leaves result null, the same result as a missing file.
        result = (JSONObject) jsonParser.nextValue(); 
      } catch (JSONException e) {}
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }
  
  public static void delJSON(Context context, String name) {
    String path = context.getExternalFilesDir(null) + "/datas/";
    String filename = name + ".dat";
    
    File file = new File(path + filename);
    if (file != null) {
      file.delete();
    }
  }
  
}
