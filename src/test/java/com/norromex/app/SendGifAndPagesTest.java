/*
 * Robolectric tests of where a chosen GIF goes, depending on how MainActivity was launched, and of
 * the help, web and dialog screens. The GIF and thumbnail bytes are arbitrary, and the tests only
 * check that they reach each target unchanged. open builds each launch variant, and nextToWeChat
 * picks out intents to WeChat after earlier ones are drained.
 */
package com.norromex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.norromex.TestSupport;
import com.norromex.iphone6.MainActivity;
import com.norromex.libview.MMAlert;
import com.norromex.libview.MyAlertDialog;
import com.norromex.utility.FileHelper;
import com.norromex.utility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendGifAndPagesTest extends TestSupport {
	static final byte[] GIF = "GIF89a-frames".getBytes();
	static final byte[] THUMB = "thumb".getBytes();

	static MainActivity open(Intent intent) {
		// setClass keeps the caller's action and extras and makes the intent explicit to
		// MainActivity.
		return Robolectric.buildActivity(MainActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
	}

	/** J19: started from the launcher, the share menu offers WeChat, and QQ's help page while QQ is missing. */
	@Test
	public void gifShareMenuSendsToWeChatOrOpensQQHelp() {
		// This version code leads to emoji data below; oldWeChatGetsAStillImage uses a lower one.
		installPackage("com.tencent.mm", 0x21020101);
		MainActivity main = open(new Intent(Intent.ACTION_MAIN));
		nextToWeChat();
		main.onSend(GIF, THUMB, "item1");
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 leads to WeChat and item 1 to QQ; QQ is not installed here, so item 1 opens the
		// help page.
		assertEquals("微信", menu.getListView().getAdapter().getItem(0));
		assertEquals("QQ", menu.getListView().getAdapter().getItem(1));
		shadowOf(menu).clickOnItem(0);
		Intent sent = nextToWeChat();
		assertArrayEquals(GIF, sent.getByteArrayExtra("wx_emoji_data"));
		assertArrayEquals(THUMB, sent.getByteArrayExtra("wx_msg_thumb"));

		main.onSend(GIF, THUMB, "item1");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(QQHelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** J19: a reply to WeChat's request, to the calling app, and to the floating source's app. */
	@Test
	public void gifRoutesFollowTheLaunchSource() throws Exception {
		installPackage("com.tencent.mm", 0x21020101);
		// Launched by a WeChat request with transaction tx9, the reply must reuse that transaction
		// and finish the activity.
		MainActivity weixin = open(new Intent().putExtra("fromWeixin", true).putExtra("wx_transaction", "tx9"));
		nextToWeChat();
		weixin.onSend(GIF, THUMB, "item1");
		Intent resp = nextToWeChat();
		assertEquals("tx9", resp.getStringExtra("wx_transaction"));
		assertArrayEquals(GIF, resp.getByteArrayExtra("wx_emoji_data"));
		assertTrue(weixin.isFinishing());

		File output = new File(Environment.getExternalStorageDirectory(), "out.gif");
		// A GET_CONTENT caller with an output Uri gets the GIF written to that file, and the
		// result intent points at it.
		MainActivity app = open(new Intent(Intent.ACTION_GET_CONTENT).putExtra("output", Uri.fromFile(output)));
		app.onSend(GIF, THUMB, "item1");
		assertEquals(Activity.RESULT_OK, shadowOf(app).getResultCode());
		assertArrayEquals(GIF, FileHelper.readBytes(shadowOf(app).getResultIntent().getData().getPath()));
		assertArrayEquals(GIF, FileHelper.readBytes(output.getPath()));

		// float_src qq sends the file straight to QQ through EXTRA_STREAM, then finishes.
		MainActivity qq = open(new Intent(Intent.ACTION_MAIN).putExtra("float_src", "qq"));
		qq.onSend(GIF, THUMB, "item1");
		Intent share = shadowOf(qq).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", share.getComponent().getPackageName());
		assertArrayEquals(GIF, FileHelper.readBytes(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		assertTrue(qq.isFinishing());
	}

	/** J19: an old WeChat gets a still image, after a notice. */
	@Test
	public void oldWeChatGetsAStillImage() {
		// A lower version code than the tests above, which triggers the notice.
		installPackage("com.tencent.mm", 0x21020001);
		MainActivity main = open(new Intent(Intent.ACTION_MAIN).putExtra("float_src", "weixin"));
		nextToWeChat();
		main.onSend(GIF, THUMB, "item1");
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("将以静态表情发送", shadowOf(notice).getTitle().toString());
		// Nothing is sent until the notice is confirmed, and then the bytes go as wx_image_data
		// with no emoji data.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent sent = nextToWeChat();
		assertArrayEquals(GIF, sent.getByteArrayExtra("wx_image_data"));
		assertNull(sent.getByteArrayExtra("wx_emoji_data"));
	}

	/** J21 */
	@Test
	public void helpAndWebPagesOpen() {
		MainActivity main = open(new Intent(Intent.ACTION_MAIN));
		// No QQ package is installed yet, so the notice is needed.
		assertTrue(QQHelpActivity.needShowQQNotice(main));
		QQHelpActivity.switchActivity(main, new Intent(main, QQHelpActivity.class));
		Intent help = shadowOf(main).getNextStartedActivity();
		QQHelpActivity page = Robolectric.buildActivity(QQHelpActivity.class, help).setup().get();
		// The help layout's content view is a single TextView that mentions QQ.
		assertTrue(((TextView) shadowOf(page).getContentView()).getText().toString().contains("QQ"));
		installPackage("com.tencent.mobileqq", 1);
		assertFalse(QQHelpActivity.needShowQQNotice(main));

		// forResult true with request code 7 must go through startActivityForResult.
		WebViewActivity.switchActivity(main, new Intent(main, WebViewActivity.class), "http://127.0.0.1/page", 7, true);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
		// The URL survives the trip through EXTRA_URL into the WebView.
		assertEquals("http://127.0.0.1/page", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** J25: MyAlertDialog's texts and buttons; MMAlert calls back the chosen index, cancel calls nothing. */
	@Test
	public void dialogsShowAndCallBack() {
		MainActivity main = open(new Intent(Intent.ACTION_MAIN));
		List<String> clicks = new ArrayList<>();
		MyAlertDialog alert = new MyAlertDialog(main, "标题", "内容", "好", (d, w) -> clicks.add("yes"), "不", (d, w) -> clicks.add("no"));
		alert.show();
		assertEquals("标题", ((TextView) alert.findViewById(R.id.title)).getText().toString());
		assertEquals("内容", ((TextView) alert.findViewById(R.id.content)).getText().toString());
		assertEquals("不", ((TextView) alert.findViewById(R.id.btn_no)).getText().toString());
		alert.findViewById(R.id.btn_yes).performClick();
		// Pressing yes both dismisses the dialog and calls only its own listener.
		assertFalse(alert.isShowing());
		assertEquals(List.of("yes"), clicks);

		clicks.clear();
		MMAlert.showAlert(main, "选", new String[] { "a", "b", "c" }, null, i -> clicks.add("" + i));
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("选", shadowOf(list).getTitle().toString());
		// Index 2 is passed to the callback unchanged.
		shadowOf(list).clickOnItem(2);
		assertEquals(List.of("2"), clicks);
		MMAlert.showAlert(main, "选", new String[] { "a" }, null, i -> clicks.add("" + i));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel only dismisses, so the click list still holds just the earlier 2.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("2"), clicks);
	}
}
