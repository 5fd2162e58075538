/*
 * Downloads a file from the URL in the start intent, shows its progress in a custom notification,
 * checks the saved file's MD5 against an expected value and, on a match, opens it with the package
 * installer. onStart reads the extras, builds the notification, creates a handler on the calling
 * thread's looper and starts the download thread. That thread reports only through handler
 * messages: 3 redraws progress, 2 hands over the finished file and 4 carries an error text. The
 * handler's finish and failure branches cancel the notification and clear isDonwloading; until
 * then, new start requests are ignored. downloadImage is separate: it fetches a bitmap on its own
 * thread and blocks until that thread ends.
 */
package com.quanetro.exchange.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quanetro.exchange.R;
import com.quanetro.exchange.business.home.activity.MainActivity;
import com.quanetro.exchange.common.encrypt.Md5;
import com.quanetro.exchange.common.util.ToastUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <b>File name</b>： SoftwareService.java <br>
 * <b>Description</b>： 后台下载更新文件的Service。实现进度条 <br>
 */
public class SoftwareService extends Service{
	/**
	 * Shown as the softname text in the notification each time progress is redrawn.
	 */
	private String name;
	private String imgUrl;
	/**
	 * When null, the progress redraw shows the launcher icon in the ivLogo slot instead.
	 */
	private Bitmap ivlogo;
	private NotificationManager nm;
	private Notification notification;
	private RemoteViews views;
	// 下载的更新文件
	private File tempFile=null;
	// 是否取消下载
	private final boolean cancelUpdate = false;
	// 当前下载的进度
	private int download_precent=0;
	// 下载文件的回调
	private MyHandler myHandler;
	// 通知栏ID
	private final int notificationId =1234;
	//文件md5
	private String md5str;
	/**
	 * Written by the image thread in downloadImage and read by the caller after join returns.
	 */
	Bitmap bitmap = null;

	/**
	 * 标识是否正在下载
	 */
	public boolean isDonwloading=false;

	public SoftwareService() {

	}

	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A request is ignored while a download is running, and also when the intent is null.
	 */
	@Override public void onStart(Intent intent, int startId) {
		if (!isDonwloading) {
			if(intent!=null){
				String url = intent.getStringExtra("url");
				name = intent.getStringExtra("name");
				md5str = intent.getStringExtra("md5str");
				imgUrl = intent.getStringExtra("imgurl");
				// The activity opened when the notification is tapped; it falls back to
				// MainActivity when the extra is absent.
				Class sourceClass = (Class<?>) intent.getExtras().get("sourceClass");
				if (sourceClass == null) {//默认回调主页
					sourceClass = MainActivity.class;
				}

				nm = (NotificationManager) SoftwareService.this.
						getSystemService(Context.NOTIFICATION_SERVICE);
				// Uses the legacy Notification fields with a custom RemoteViews layout; the
				// progress branch of the handler updates the same views and re-posts them.
				notification = new Notification();
				notification.icon = android.R.drawable.stat_sys_download;
				notification.tickerText = "";
				notification.when = System.currentTimeMillis();
				notification.defaults = Notification.DEFAULT_LIGHTS;
				views = new RemoteViews(SoftwareService.this.getPackageName(), R.layout.downloadsoftware_layout);
				notification.contentView = views;
				PendingIntent contentIntent = PendingIntent.getActivity(SoftwareService.this,
						0, new Intent(SoftwareService.this, sourceClass), 0);
				notification.contentIntent = contentIntent;
				// The fixed id means later notify calls replace this notification in place, and
				// cancel with the same id removes it.
				nm.notify(notificationId, notification);
				// Service callbacks run on the main thread, so the handler is bound to the main
				// looper and its toasts and notification updates happen there.
				myHandler = new MyHandler(Looper.myLooper(),
						SoftwareService.this);
				// The handler's progress branch ignores the 0 passed here and reads
				// download_precent, which is 0 at this point, so this draws the initial 0% state.
				Message message = myHandler.obtainMessage(3, 0);
				myHandler.sendMessage(message);

				// Set before the thread starts, so a second onStart during the download is turned
				// away.
				isDonwloading = true;
				downloadFile(url);
			}
		}
	}

	private void downloadFile(final String url) {
		new Thread() {
			public void run() {
				HttpURLConnection conn;
				try {
					URL httpurl = new URL(url);
					conn = (HttpURLConnection) httpurl.openConnection();
					// If the server sends no length this is -1, so the percentages below come out
					// negative and no progress messages are sent.
					long length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					if(is!=null) {
						//将新版本存在手机根目录下的szqy文件夹
						File rootFile = new File(Environment.getExternalStorageDirectory(),"/szqy");
						if(!rootFile.exists()&&!rootFile.isDirectory()){
							rootFile.mkdirs();
						}
						// The file name is the URL text after the last slash, so a/b/app.apk
						// becomes szqy/app.apk; an existing file of that name is deleted first.
						tempFile = new File(Environment.getExternalStorageDirectory(),
								"/szqy/"+url.substring(url.lastIndexOf("/") + 1));
						if(tempFile.exists()){
							tempFile.delete();
						}
						tempFile.createNewFile();
						BufferedInputStream bis = new BufferedInputStream(is);
						FileOutputStream fos = new FileOutputStream(tempFile);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						long count = 0;
						byte[] buffer = new byte[1024];
						int read = 0;
						while((read = bis.read(buffer)) != -1) {
							bos.write(buffer, 0, read);
							count = count + read;
							// Example: 52,428 of 1,048,576 bytes gives 5. A message is sent only
							// when the value rises at least 5 points, so after 5 a value of 9 is
							// skipped and 10 is sent.
							int precent = (int) (( (double)count / length)*100);
							if ((precent-download_precent) >= 5) {
								download_precent = precent;
								Message message = myHandler.obtainMessage(3, precent);
								myHandler.sendMessage(message);
							}
						}
						// The buffered stream is flushed so that the last partly filled buffer
						// reaches the file before it is closed.
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
					}
					// what=2 passes the saved file to the handler, which checks its MD5 and
					// installs it.
					Message message = myHandler.obtainMessage(2, tempFile);
					myHandler.sendMessage(message);
				} catch (IOException e) {
					Message message = myHandler.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(message);
					return;
				}catch (Exception e){
					Message message = myHandler.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(message);

				}
			}
		}.start();
	}

	/**
	 * The caller blocks until the network fetch ends; the result is null if the URL is malformed,
	 * I/O fails or the stream does not decode as an image.
	 */
	public Bitmap downloadImage(final String imgurl){

		Thread thread = new Thread(){
			public void run(){
				HttpURLConnection conn ;
				try {
					URL url = new URL(imgurl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					bitmap = BitmapFactory.decodeStream(bis);
					bis.close();
					is.close();
					conn.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		// Cleared before the thread starts, so a failed fetch returns null and not an image left
		// over from an earlier call.
		bitmap = null;
		thread.start();
		try {
			// The caller gets the image this thread fetched, not the one before it.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 安装应用文件
	 * 
	 * @param file
	 *            下载的安装包文件
	 */
	private void Instanll(File file,Context context) {
		// NEW_TASK is needed because the context here is a service, not an activity; the data type
		// selects the package installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Bound to the looper passed in. It reads and resets the outer service's fields, so all state
	 * changes at the end of a download happen on that looper.
	 */
	class MyHandler extends Handler {
		private final Context context;

		public MyHandler(Looper looper, Context c) {
			super(looper);
			this.context = c;
		}

		/**
		 * Codes: 0 toasts the text in obj, 2 verifies and installs the file in obj, 3 redraws
		 * progress and 4 reports a failure.
		 */
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					ToastUtils.showToast(context, "md5 : " + md5str);
					String fileMd5 = "";
					try {
						fileMd5 = Md5.getMd5ByFile((File) msg.obj);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// Both outcomes reset progress, cancel the notification and clear
					// isDonwloading; only a matching MD5 launches the installer.
					if (TextUtils.equals(fileMd5, md5str)) {
						ToastUtils.showToast(context, "文件校验成功");
						// Reset so the next download starts at 0% and the 5-point threshold is
						// measured from 0.
						download_precent = 0;
						nm.cancel(notificationId);
						Instanll((File) msg.obj, context);
						isDonwloading = false;
					} else {
						ToastUtils.showToast(context, "文件校验失败");
						download_precent = 0;
						nm.cancel(notificationId);
						isDonwloading = false;
					}

					break;
				case 3:
					// ivLogo
					if (ivlogo != null) {
						views.setImageViewBitmap(R.id.ivLogo, ivlogo);
					} else {
						views.setImageViewResource(R.id.ivLogo, R.mipmap.ic_launcher);
					}
					views.setTextViewText(R.id.softname, name);
					// Progress comes from download_precent, which the download thread updates
					// before sending each message.
					views.setTextViewText(R.id.tvProcess, "已下载" + download_precent + "%");
					views.setProgressBar(R.id.pbDownload, 100, download_precent, false);
					notification.contentView = views;
					nm.notify(notificationId, notification);
					break;
				case 4:
					nm.cancel(notificationId);
					isDonwloading = false;
					Toast.makeText(context, msg.obj.toString() + "", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	}

}
