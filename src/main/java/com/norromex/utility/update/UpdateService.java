/*
 * Downloads an APK from the URL given in the start intent, shows its progress in a notification,
 * and opens the system installer when it finishes. onStartCommand builds one DFile per request,
 * shows the notification and hands the DFile to a downloadApkThread. That thread writes the stream
 * to disk while a Timer posts DOWNLOAD messages to mHandler once a second. A final DOWNLOAD_FINISH
 * or DOWNLOAD_FAIL message updates or cancels the notification and stops the service. The DFile
 * travels as msg.obj, so the worker thread and the handler share its progress field.
 */
package com.norromex.utility.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.norromex.app.AppDelegateBase;
import com.norromex.utility.ConstBase;
import com.norromex.utility.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service {
	private final static int DOWNLOAD = 1;
	private final static int DOWNLOAD_FINISH = 2;
	private final static int DOWNLOAD_FAIL = 3;
	/**
	 * Holds the state of one download, so each start request gets its own instance; its hashCode
	 * is used as the notification id, so later updates and the cancel reach the matching
	 * notification.
	 */
	class DFile {
		private File updateDir = null;
		private File updateFile = null;
		// 通知栏
		private NotificationManager updateNotificationManager = null;
		private Notification updateNotification = null;
		// 通知栏跳转Intent
		private Intent updateIntent = null;
		private PendingIntent updatePendingIntent = null;
		
		private String appNameString;
	    private String downloadUrlString;
	    private String packageNameString;
	    /**
	     * Percentage from 0 to 100, written by the download thread and read by the handler on each
	     * timer tick.
	     */
	    private int progress;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d("UpdateService", "oncreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart by the system after it killed the service brings no intent, so nothing to download.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		DFile df = new DFile();
		df.appNameString = intent.getStringExtra("appName");
		df.downloadUrlString = intent.getStringExtra("url");
		df.packageNameString = intent.getStringExtra("packageName");
	    
		// Without mounted external storage, updateDir and updateFile stay null; the download
		// thread checks the state again and reports a failure.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			ConstBase consts = AppDelegateBase.getApp().consts;
			df.updateDir = new File(consts.getLocalProductPath());
			// The name is appName followed by the current milliseconds and ".apk", so repeated
			// downloads of the same app get distinct files.
			df.updateFile = new File(df.updateDir.getPath(),
					df.appNameString + System.currentTimeMillis()
							+ ".apk");
		}
		df.updateNotificationManager = (NotificationManager) this
				.getSystemService(this.NOTIFICATION_SERVICE);
		df.updateNotification = new Notification();
		df.updateIntent = new Intent(this, UpdateService.class);
		df.updatePendingIntent = PendingIntent.getActivity(this, 0,
				df.updateIntent, 0);
		// -----设置Notification的各项属性－－－－
		df.updateNotification.tickerText = df.appNameString;
		df.updateNotification.contentIntent = df.updatePendingIntent;
		df.updateNotification.icon = R.drawable.ic_launcher;
		// The layout holds content_view_text1 and content_view_progress, which the handler fills
		// in later; it is loaded from the package named in the intent extra.
		df.updateNotification.contentView = new RemoteViews(df.packageNameString,
				R.layout.view_downloading_notify);
		// Shown before the thread starts, so the notification exists while the connection is being
		// opened.
		df.updateNotificationManager.notify(df.hashCode(), df.updateNotification);
		
		downloadApk(df);
		// Returns at once because the download runs on its own thread; the superclass result can
		// ask for a sticky restart, which is why a null intent is handled at the top.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Created on the thread that builds the service, so notification updates, startActivity and
	 * stopService run there and not on the download thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DFile df = (DFile) msg.obj;
			switch (msg.what) {
			// 正在下载
			case DOWNLOAD:
				// -----设置notification各项属性,开启下次下载通知显示进度条－－－－
				df.updateNotification.contentView.setTextViewText(R.id.content_view_text1,
						df.appNameString + "：已下载" + df.progress + "%");
				// A maximum of 100 matches progress being a percentage.
				df.updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100,
						df.progress, false);
				df.updateNotification.flags = Notification.FLAG_ONGOING_EVENT;
				df.updateNotificationManager.notify(df.hashCode(), df.updateNotification);
				break;
			// 下载完毕后变换通知形式
			case DOWNLOAD_FINISH:
				// Removes the progress notification before the installer opens; updateIntent names
				// this class, so stopService ends the service.
				df.updateNotificationManager.cancel(df.hashCode());
				installApk(df);
				stopService(df.updateIntent);
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				df.updateNotification.contentView.setTextViewText(R.id.content_view_text1, df.appNameString + "：下载失败");
				// FLAG_AUTO_CANCEL replaces the ongoing flag, so the user can dismiss the failure
				// notice.
				df.updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				df.updateNotificationManager.notify(df.hashCode(), df.updateNotification);
				//notify放在stopService前
				stopService(df.updateIntent);
			default:
				stopService(df.updateIntent);
			}
		}
	};

	// 下载apk
	private void downloadApk(DFile df) {
		new downloadApkThread(df).start();
	}

	// 安装apk
	private void installApk(DFile df) {
		// Nothing is installed if the file was never created, for example when storage was not
		// mounted.
		if(!df.updateFile.exists()) return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Passes the file to the package installer as a file: URI with the APK MIME type;
		// FLAG_ACTIVITY_NEW_TASK is set because a Service has no task of its own to start the
		// activity in.
		intent.setDataAndType(Uri.parse("file://" + df.updateFile.toString()),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private class downloadApkThread extends Thread {
		private Timer timer = new Timer();
		DFile df;
		public downloadApkThread(DFile _df){
			df = _df;
		}
		@Override
		public void run() {
			// 每秒刷新一次通知栏进度
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = DOWNLOAD;
					msg.obj = df;
					mHandler.sendMessage(msg);
				}
			}, 0, 1000);
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					
					URL url = new URL(df.downloadUrlString);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// Total size used for the percentage: with length 2048 and 1024 bytes read,
					// progress is (1024 / 2048) * 100 = 50.
					int length = conn.getContentLength();
					try (InputStream is = conn.getInputStream()) {
						if (!df.updateDir.exists()) {
							df.updateDir.mkdirs();
						}
						if (!df.updateFile.exists()) {
							df.updateFile.createNewFile();
						}
						try (FileOutputStream fos = new FileOutputStream(df.updateFile)) {
							int count = 0;
							byte buf[] = new byte[1024];
							do {
								int numread = is.read(buf);
								count += numread;
								df.progress = (int) (((float) count / length) * 100);
								
								// read returns -1 at the end of the stream; the timer is cancelled
								// before FINISH is posted, so no further ticks are scheduled after
								// it.
								if (numread <= 0) {
									timer.cancel();
									// 下载完成后通知安装
									Message msg = new Message();
									msg.what = DOWNLOAD_FINISH;
									msg.obj = df;
									mHandler.sendMessage(msg);
									break;
								}
								fos.write(buf, 0, numread);
							} while (true);
						}
					}
				} else {
					// Reported as a failed download, which also stops the timer.
					throw new IOException("external storage not mounted");
				}
			} catch (MalformedURLException e) {
				Message msg = new Message();
				msg.what = DOWNLOAD_FAIL;
				msg.obj = df;
				mHandler.sendMessage(msg);
				timer.cancel();
				e.printStackTrace();
			} catch (IOException e) {
				// MalformedURLException is a subclass of IOException, so both branches do the same
				// thing: post DOWNLOAD_FAIL and stop the progress ticks.
				Message msg = new Message();
				msg.what = DOWNLOAD_FAIL;
				msg.obj = df;
				mHandler.sendMessage(msg);
				timer.cancel();
				e.printStackTrace();
			}
		}
	}
 
}
