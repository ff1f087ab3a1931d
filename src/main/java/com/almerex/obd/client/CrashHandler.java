/*
 * Process-wide handler for uncaught exceptions. init puts the singleton in front of whatever
 * default handler was set before. On a crash it writes the thread name and stack trace to
 * crash.log in the cache directory and starts CrashService with that file's path. It then passes
 * the exception on to the earlier handler.
 */
package com.almerex.obd.client;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常：写崩溃日志，交给 CrashService 上传（extra "localFileUrl"），再交回原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Holds the application context where one exists, so the handler does not keep the calling
		// activity alive.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against a repeated init chaining the handler to itself, which would recurse on
		// every crash.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Each crash overwrites the previous log, because FileWriter opens the file without
			// append.
			File file = new File(context.getCacheDir(), "crash.log");
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
			Intent intent = new Intent(context, CrashService.class);
			intent.putExtra("localFileUrl", file.getAbsolutePath());
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Handing on to the previous handler lets the platform end the process as usual. When
		// there was none, the method just returns.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
