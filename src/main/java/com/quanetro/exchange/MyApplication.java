/*
 * Application subclass that keeps a static handle to itself, sets up image loading and push
 * messaging, and tracks activities so they can be finished in groups or all at once. onCreate
 * looks up the current process name by pid and runs Fresco and push setup only in the process
 * whose name equals the package name. Other processes, such as one whose name contains ":push",
 * skip both, and so does a null name. Activities enter a list of weak references through
 * addActivity, and exit, finishActivity and finishActivityLast walk that list to close them. exit
 * then ends the whole process.
 */
package com.quanetro.exchange;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.quanetro.exchange.business.message.manager.ExPushManager;
import com.quanetro.exchange.common.util.LogsPrinter;
import com.mrocker.push.PushManager;
import com.mrocker.push.service.PushBasicNotificationBuilder;
import com.mrocker.push.service.PushReceiverListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyApplication extends Application {

	/**
	 * Set by the first onCreate and not replaced after that; getInstance returns null until then.
	 */
	private static MyApplication myApplication = null;
	/**
	 * Weak references let a tracked activity still be garbage collected. Cleared entries stay in
	 * the list, and every loop checks get() before using an entry.
	 */
	private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

	public void onCreate() {
		super.onCreate();

		if (myApplication == null) {
			myApplication = this;
		}

		String currentProcName = getProcessName(this, android.os.Process.myPid());
		if (null != currentProcName) {
			boolean defaultProcess = currentProcName.equals(getPackageName());

			if (defaultProcess) {
				LogsPrinter.start("initFresco");
				initFresco(this);
				LogsPrinter.end();
				LogsPrinter.start("initPush");
				initPush();
				LogsPrinter.end();
			} else if (currentProcName.contains(":push")) {
				// push process
			}
		}

	}

	private void initFresco(Context context) {
		// Every image request is logged through RequestLoggingListener, and FLog is set to
		// VERBOSE, so Fresco writes its full log output.
		Set<RequestListener> requestListeners = new HashSet<>();
		requestListeners.add(new RequestLoggingListener());
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
				.setRequestListeners(requestListeners)
				.build();
		Fresco.initialize(context, config);
		FLog.setMinimumLoggingLevel(FLog.VERBOSE);
	}

	private void initPush() {
		PushManager.startPushService(getApplicationContext(),new PushReceiverListener() {
			@Override
			public boolean onMessage(Context applicationContext, String title, String message, Map<String, String> extras) {
				try {
					// Extras are copied into a HashMap for showNotification. A message that can't be
					// shown is reported as not handled.
					HashMap<String, String> map = new HashMap<String, String>(extras);
					LogsPrinter.i("onMessage: " + title + " - " + message);
					ExPushManager.showNotification(applicationContext, title, message, map);
				} catch (Exception e) {
					return false;
				}
				return true;
			};
		});
		
		PushManager.setDebugMode(false);
		//建议alias设为userid
		PushManager.setAlias("alias");
		PushBasicNotificationBuilder builder = new PushBasicNotificationBuilder();
		builder.setStatusbarIcon(R.mipmap.ic_launcher);
	    PushManager.setNotificationBuilder(builder);
	    // The push id is read after startPushService has run and is written with LogsPrinter.e.
	    String push_id = PushManager.getPushId(this);
	    LogsPrinter.e("PUSH_ID:" + push_id);
	}

	/**
	 * 获取应用程序
	 *
	 */
	public static MyApplication getInstance() {

		return myApplication;

	}

	/**
	 * 退出程序
	 *
	 */
	public void exit() {

		try {
			for (WeakReference<Activity> wac: activityList) {

				// Activities that are already finishing are skipped; the rest are finished in list
				// order.
				if (wac != null && wac.get() != null && !wac.get().isFinishing()) {

					wac.get().finish();
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		finally {

			// This runs in finally, so the process exits with status 0 even if finishing an
			// activity throws.
			System.exit(0);
		}

	}

	/**
	 * 关闭指定activity
	 *
	 */
	public void finishActivity(Class<?>... cls) {

		try {
			for (Class<?> c : cls) {
				for (int i = 0; i < activityList.size(); i++) {
					WeakReference<Activity> wac = activityList.get(i);

					if (wac != null) {

						// Classes are compared by identity, so a subclass of c is not matched.
						// Each class in cls makes its own full pass over the list.
						if (wac.get() != null && wac.get().getClass() == c) {
							Log.i("activity", activityList.get(i) + "被销毁");
							wac.get().finish();
						}

					}

				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}


	}


	/**
	 * 关闭除指定activity
	 *
	 */
	public void finishActivityLast(Class<?>... cls){

		try {
			// One pass finishes every activity whose class is none of the classes in cls.
			List<Class<?>> keep = Arrays.asList(cls);
				for (int i = 0; i < activityList.size(); i++) {
					WeakReference<Activity> wac = activityList.get(i);

					if (wac != null) {

						// Class.equals is identity, so subclasses of a kept class are still
						// finished. When no classes are passed, every live activity is finished.
						if (wac.get() != null && !keep.contains(wac.get().getClass())) {
							Log.i("activity", activityList.get(i) + "被销毁");
							wac.get().finish();
						}


					}

				}	
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void addActivity(Activity activity) {

		activityList.add(new WeakReference<Activity>(activity));

	}

	/**
	 * Returns the name of the running app process with this pid. It returns null when the system
	 * gives no process list or no entry matches.
	 */
	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}
}
