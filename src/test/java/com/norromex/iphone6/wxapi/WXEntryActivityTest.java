/*
 * Tests WXEntryActivity, which receives WeChat's requests and answers, and MainActivity's
 * behaviour when opened through it. fromWeChat builds the entry intent with one integer extra and
 * the transaction "tx42"; each test builds the activity from it and checks that it finishes and
 * what it started, toasted or posted. Other tests cover the one-time gold reward for opening from
 * WeChat and the refresh broadcast that registers the app.
 */
package com.norromex.iphone6.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.norromex.TestSupport;
import com.norromex.app.AppDelegateBase;
import com.norromex.app.MakeMoneyActivity;
import com.norromex.iphone6.MainActivity;
import com.norromex.iphone6.R;
import com.norromex.utility.ConstBase;
import com.norromex.utility.NotificationCenter;
import com.norromex.utility.UserDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends TestSupport {
	/**
	 * Every request carries the same transaction so the tests can follow it into MainActivity.
	 */
	static Intent fromWeChat(String key, int value) {
		return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra(key, value)
				.putExtra("wx_transaction", "tx42");
	}

	/** J6: a get-message request opens MainActivity with its back button; a show-message request just closes. */
	@Test
	public void getMessageOpensMainWithBack() {
		// Command type 3 finishes the entry activity and starts MainActivity with fromWeixin set
		// and the transaction forwarded.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("wx_command_type", 3)).setup().get();
		assertTrue(entry.isFinishing());
		Intent main = shadowOf(entry).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("fromWeixin", false));
		assertEquals("tx42", main.getStringExtra("wx_transaction"));

		// Built from the forwarded intent, MainActivity shows its back button, keeps the
		// transaction, and finishes when back is tapped.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.btn_back).getVisibility());
		assertEquals("tx42", activity.getTransaction());
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());

		// Command type 4 finishes without starting anything.
		WXEntryActivity show = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("wx_command_type", 4)).setup().get();
		assertTrue(show.isFinishing());
		assertNull(shadowOf(show).getNextStartedActivity());
	}

	/** J7: each answer's toast; success posts NC_SHARE_SUCC a second later. */
	@Test
	public void answersToastAndSuccessCountsAsShare() {
		int[] shares = { 0 };
		NotificationCenter.defaultCenter().addObserver(ConstBase.NC_SHARE_SUCC, (o, d) -> shares[0]++);
		// Error codes and expected toast texts are paired by index.
		int[] codes = { 0, -2, -4, -5 };
		String[] texts = { "成功", "用户取消", "验证失败", "未知错误" };
		for (int i = 0; i < codes.length; i++) {
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("wx_err_code", codes[i])).setup().get();
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
		}
		// The share notification is delayed, so nothing is counted until a second of looper time
		// passes, and only code 0 counts, giving one share for four answers.
		assertEquals(0, shares[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, shares[0]);
	}

	/** J17: the first open from WeChat gives 50 gold and hides the row, without counting a send; the second gives nothing. */
	@Test
	public void firstOpenFromWeChatGivesTheReward() throws Exception {
		applyConfig("{\"marketOK\":\"true\",\"earnFromAddingToWechat\":\"true\"}");
		Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromWeixin", true);
		Robolectric.buildActivity(MainActivity.class, main).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The reward dialog appears after a one-second delay; its negative button is the one that
		// grants the gold here.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("50金币"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, AppDelegateBase.getGold());
		// The "Y" flag marks the reward as taken, and to_weixin stays at 0 because the reward is
		// not a send.
		assertEquals("Y", UserDefaults.standardUserDefaults().objectForKey(MakeMoneyActivity.MakeMoneyAddToWeChat));
		assertEquals("the reward is not a send", 0, AppDelegateBase.getSharedPreferences().getInt("to_weixin", 0));

		// A second open from WeChat shows no new dialog and leaves the gold at 50.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainActivity.class, main).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(50, AppDelegateBase.getGold());
	}

	/** J14: WeChat's refresh broadcast reaches AppRegister, which registers the app with WeChat. */
	@Test
	public void refreshBroadcastRegistersTheApp() {
		// The package is installed with this version code so the receiver's log line can be
		// matched against the same value, proving the broadcast reached it.
		installPackage("com.tencent.mm", 0x21020101);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("baby").stream().anyMatch(l -> l.msg.equals("onReceive,getWXAppSupportAPI()=" + 0x21020101)));
	}
}
