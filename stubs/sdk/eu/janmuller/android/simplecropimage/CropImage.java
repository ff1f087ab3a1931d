// Stand-in for the simple-crop-image library's crop screen: centre-crops to the aspect ratio and scales, no UI.
package eu.janmuller.android.simplecropimage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

public class CropImage extends Activity {
	private static final String IMAGE_SRC = "image-src";
	private static final String IMAGE_PATH = "image-path";
	private static final String SCALE = "scale";
	private static final String ASPECT_X = "aspectX";
	private static final String ASPECT_Y = "aspectY";
	private static final String OUTPUT_X = "outputX";
	private static final String OUTPUT_Y = "outputY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String out = intent.getStringExtra(IMAGE_PATH);
		String src = intent.getStringExtra(IMAGE_SRC);
		if (src == null) {
			src = out;
		}
		try {
			crop(src, out, intent.getIntExtra(ASPECT_X, 0), intent.getIntExtra(ASPECT_Y, 0),
					intent.getIntExtra(OUTPUT_X, 0), intent.getIntExtra(OUTPUT_Y, 0),
					intent.getBooleanExtra(SCALE, true));
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, out));
		} catch (Exception e) {
			Log.w("CropImage", "crop failed: " + e);
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static void crop(String src, String out, int aspectX, int aspectY, int outputX, int outputY,
			boolean scale) throws Exception {
		Bitmap source = BitmapFactory.decodeFile(src);
		if (source == null || out == null) {
			throw new IllegalArgumentException("no picture at " + src);
		}
		int w = source.getWidth();
		int h = source.getHeight();
		// The crop box is always the largest centred box of the aspect ratio, where the library
		// lets the user move and resize it.
		if (aspectX > 0 && aspectY > 0) {
			if ((long) w * aspectY > (long) h * aspectX) {
				w = (int) ((long) h * aspectX / aspectY);
			} else {
				h = (int) ((long) w * aspectY / aspectX);
			}
		}
		int left = (source.getWidth() - w) / 2;
		int top = (source.getHeight() - h) / 2;
		int outW = outputX > 0 && outputY > 0 && scale ? outputX : w;
		int outH = outputX > 0 && outputY > 0 && scale ? outputY : h;
		Bitmap result = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(source, new Rect(left, top, left + w, top + h),
				new Rect(0, 0, outW, outH), new Paint(Paint.FILTER_BITMAP_FLAG));
		File file = new File(out);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream stream = new FileOutputStream(file);
		try {
			if (!result.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
				throw new IllegalStateException("cannot write " + out);
			}
		} finally {
			stream.close();
		}
	}
}
