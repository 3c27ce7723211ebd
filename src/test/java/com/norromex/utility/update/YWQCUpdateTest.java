/*
 * Tests the app update flow. YWQCUpdate fetches the XML served as "upgrade" and compares its
 * version with the app's. For a newer version it shows a dialog, and OK starts UpdateService with
 * the APK URL. The service downloads the file and opens the package installer, or shows a failure
 * notification. The automatic check runs only on Wi-Fi and at most once a day, tracked by a
 * preference that one test clears. userCheckUpdate instead reports back through a callback.
 */
package com.norromex.utility.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norromex.TestSupport;
import com.norromex.iphone6.MainActivity;
import com.norromex.utility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class YWQCUpdateTest extends TestSupport {
	/**
	 * The XML takes the version number and the download URL. Title, message and button texts come
	 * from it and appear in the dialog.
	 */
	static final String XML = "<update><version>%d</version><title>新版本</title><message>修复问题</message>"
			+ "<ok>更新</ok><cancel>以后</cancel><url>%s</url></update>";

	void serveUpgrade(int version, String url) {
		served.put("upgrade", String.format(XML, version, url).getBytes());
	}

	/** J13: a newer version on Wi-Fi shows the dialog; OK downloads the APK and opens the installer. */
	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		serveUpgrade(2, base + "/app.apk");
		served.put("/app.apk", new byte[5000]);
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// Starting MainActivity runs the automatic check, so the test only waits for the dialog to
		// appear.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The OK button starts UpdateService with the APK address in the "url" extra. The same
		// intent is used to start the service on the next line.
		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(base + "/app.apk", start.getStringExtra("url"));

		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer holds all 5000 bytes that were served.
		assertEquals(5000, new File(install.getData().getPath()).length());

		// Checked once a day only.
		int shown = ShadowDialog.getShownDialogs().size();
		new YWQCUpdate(activity).checkUpdate();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/** J13: a download that fails says so in its notification; a restart with no intent stops. */
	@Test
	public void failedDownloadIsReported() throws Exception {
		Intent start = new Intent().putExtra("appName", "图文分享").putExtra("url", base + "/missing.apk")
				.putExtra("packageName", RuntimeEnvironment.getApplication().getPackageName());
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> {
			// The first notification's custom view is inflated so that its text can be read. The
			// expected text is the app name followed by the download-failed message.
			View v = shadowOf(nm).getAllNotifications().get(0).contentView.apply(service, null);
			return ((TextView) v.findViewById(R.id.content_view_text1)).getText().toString().equals("图文分享：下载失败");
		});

		// The system restarts a killed service with no intent: it stops, and is not restarted again.
		UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
		// A restart with a null intent returns START_NOT_STICKY and stops the service itself.
		assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 2));
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	/** J13: userCheckUpdate answers new, none, or a failure for XML that does not parse, and no Wi-Fi means no check. */
	@Test
	public void userCheckUpdateAnswers() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Boolean[] answer = new Boolean[2];
		// Each case holds the served version (or null for text that is not XML), the expected ok
		// flag and the expected newer flag.
		Object[][] cases = { { "2", true, true }, { "1", true, false }, { null, false, false } };
		for (Object[] c : cases) {
			if (c[0] != null) serveUpgrade(Integer.parseInt((String) c[0]), "x");
			else served.put("upgrade", "not xml".getBytes());
			// answer[0] is reset so that waitFor sees this case's callback and not the previous
			// one.
			answer[0] = null;
			new YWQCUpdate(activity).userCheckUpdate((ok, newer) -> { answer[0] = ok; answer[1] = newer; });
			waitFor(() -> answer[0] != null);
			assertEquals(c[1], answer[0]);
			assertEquals(c[2], answer[1]);
		}

		serveUpgrade(2, "x");
		((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		int shown = ShadowDialog.getShownDialogs().size();
		// The daily marker is cleared, so the dialog stays away only because Wi-Fi is off.
		activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0).edit().remove("last_update_time").commit();
		new YWQCUpdate(activity).checkUpdate();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
