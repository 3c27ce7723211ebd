/*
 * Robolectric tests of the gold economy. They cover earning gold by rating and by sharing and
 * inviting through WeChat, spending gold to unlock features, turning offer-wall points into gold,
 * and the one-time new-version gift. Each test first applies CONFIG through the local server, then
 * drives MainActivity and MakeMoneyActivity. Balances are checked through AppDelegateBase, and
 * texts through views and the latest dialog. WeChat replies are simulated by starting
 * WXEntryActivity with an error code.
 */
package com.norromex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norromex.TestSupport;
import com.norromex.iphone6.MainActivity;
import com.norromex.iphone6.wxapi.WXEntryActivity;
import com.norromex.libview.UnlockDialog;
import com.norromex.utility.ConstBase;
import com.norromex.utility.NotificationCenter;
import com.norromex.utility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MakeMoneyAndGoldTest extends TestSupport {
	/**
	 * Turns on every earning row, sets the invite reward to 30 gold with at most 2 rewarded
	 * invites, and lists free1 as a free feature; the tests below rely on all of these.
	 */
	static final String CONFIG = "{\"marketOK\":\"true\",\"showGetMoneyFromInvite\":\"true\",\"earnFromAddingToWechat\":\"true\","
			+ "\"inviteFriendPrice\":30,\"inviteFriendLimits\":2,\"wallMode\":2,\"freeList\":[\"free1\"],\"moduleEnable\":{\"dianle\":true}}";

	ActivityController<MakeMoneyActivity> openMakeMoney(MainActivity main) {
		// With this config, showWall must start MakeMoneyActivity; the captured intent is then
		// used to build that screen.
		AppDelegateBase.getApp().showWall(main);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MakeMoneyActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MakeMoneyActivity.class, intent).setup();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** WeChat answers OK to the last request, and a second passes. */
	static void weChatAnswersOk() {
		// Error code 0 is the OK answer, and idling one second lets main-looper tasks delayed by
		// up to that long run.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_err_code", 0)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void pressLatestDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J15: balance and rows; rating gives 50 once; add-to-WeChat explains; free gold opens the wall. */
	@Test
	public void makeMoneyRatingAddAndWall() throws Exception {
		applyConfig(CONFIG);
		ActivityController<MakeMoneyActivity> controller = openMakeMoney(Robolectric.setupActivity(MainActivity.class));
		MakeMoneyActivity mm = controller.get();
		// A fresh test starts with zero gold.
		assertEquals("我的金币：0", text(mm, R.id.account_label));
		for (int id : new int[] { R.id.share_to_friends, R.id.invite_friends, R.id.crazy_rating, R.id.add_to_weixin, R.id.free_gold })
			assertEquals(View.VISIBLE, mm.findViewById(id).getVisibility());
		assertEquals("+30", text(mm, R.id.invite_friend_price));

		mm.findViewById(R.id.crazy_rating).performClick();
		// Rating opens the store page for the app's own package id.
		assertEquals("market://details?id=com.norromex.iphone6", shadowOf(mm).getNextStartedActivity().getDataString());
		// Coming back from the store through pause and resume is what credits the 50 gold and
		// hides the row.
		controller.pause().resume();
		assertEquals("我的金币：50", text(mm, R.id.account_label));
		assertEquals(View.GONE, mm.findViewById(R.id.crazy_rating).getVisibility());

		mm.findViewById(R.id.add_to_weixin).performClick();
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("添加到微信工具栏"));
		mm.findViewById(R.id.free_gold).performClick();
		// The wall request is checked through the log line written under the Ubhrkk tag.
		assertTrue(ShadowLog.getLogsForTag("Ubhrkk").stream().anyMatch(l -> l.msg.equals("offer wall asked for")));
	}

	/** J15: Moments share gives 100 once; friend invites give the price up to the limit. */
	@Test
	public void makeMoneyWeChatRewards() throws Exception {
		applyConfig(CONFIG);
		MakeMoneyActivity mm = openMakeMoney(Robolectric.setupActivity(MainActivity.class)).get();
		// Drains intents sent to WeChat before this point, so the next call sees only the share.
		nextToWeChat();
		mm.findViewById(R.id.share_to_friends).performClick();
		Intent sent = nextToWeChat();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.make_money_shareapp_url), sent.getStringExtra("wx_webpage_url"));
		// The share uses scene 1, and the invites below use scene 0.
		assertEquals(1, sent.getIntExtra("wx_scene", -1));
		assertNotNull(sent.getByteArrayExtra("wx_msg_thumb"));
		weChatAnswersOk();
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("100金币"));
		pressLatestDialog();
		assertEquals(100, AppDelegateBase.getGold());
		assertEquals(View.GONE, mm.findViewById(R.id.share_to_friends).getVisibility());

		// Two invites at 30 each give balances of 130 and then 160, after which the row hides
		// because the limit is 2.
		for (int i = 1; i <= 2; i++) {
			mm.findViewById(R.id.invite_friends).performClick();
			assertEquals(0, nextToWeChat().getIntExtra("wx_scene", -1));
			weChatAnswersOk();
			assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("30金币"));
			pressLatestDialog();
			assertEquals(100 + 30 * i, AppDelegateBase.getGold());
		}
		assertEquals(View.GONE, mm.findViewById(R.id.invite_friends).getVisibility());

		int shown = ShadowDialog.getShownDialogs().size();
		// An invite completion whose action is square must open no further dialog, which the
		// unchanged dialog count shows.
		NotificationCenter.defaultCenter().postNotification(ConstBase.NC_INVITE_COMPLETED, new java.util.HashMap<>(java.util.Map.of("action", "square")));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/** J16: a free feature passes; unlock spends the gold; too little gold offers the make-money screen. */
	@Test
	public void unlockSpendsGoldOrOffersMore() throws Exception {
		applyConfig(CONFIG);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Gives 100 gold to spend on a 60-gold unlock.
		AppDelegateBase.addGold(100);
		String[] bought = { null };
		UnlockDialog unlock = new UnlockDialog("font1", 60, feature -> bought[0] = feature);
		// free1 is in the config's freeList, so it passes without any dialog.
		assertTrue(AppDelegateBase.checkPurchased(main, "free1", 60, unlock));
		assertNull(ShadowDialog.getLatestDialog());

		assertFalse(AppDelegateBase.checkPurchased(main, "font1", 60, unlock));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The hint states the cost and the current balance.
		assertEquals("解锁需要60金币，您现有100金币。", ((TextView) dialog.findViewById(R.id.hint)).getText().toString());
		dialog.findViewById(R.id.btn_unlock).performClick();
		// 100 - 60 = 40, and the listener receives the feature name.
		assertEquals(40, AppDelegateBase.getGold());
		assertEquals("font1", bought[0]);
		assertTrue(AppDelegateBase.isPurchased("font1") && AppDelegateBase.hasPaid());
		assertEquals("解锁成功~", ShadowToast.getTextOfLatestToast());
		// Once bought, the same check passes without spending again.
		assertTrue(AppDelegateBase.checkPurchased(main, "font1", 60, unlock));

		// With 40 left, a 60-gold unlock fails: the balance stays at 40, and a second dialog
		// offers the make-money screen.
		assertFalse(AppDelegateBase.checkPurchased(main, "font2", 60, new UnlockDialog("font2", 60, null)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_unlock).performClick();
		assertEquals(40, AppDelegateBase.getGold());
		AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.unlock_hint2), shadowOf(more).getMessage().toString());
		more.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MakeMoneyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** J18: points that the offer wall reports become gold. */
	@Test
	public void wallPointsBecomeGold() throws Exception {
		applyConfig(CONFIG);
		Context app = RuntimeEnvironment.getApplication();
		// Seeds 30 unclaimed points in the preferences file that checkNewPoint reads.
		app.getSharedPreferences("ubhrkk_points", 0).edit().putLong("points", 30).commit();
		int[] updates = { 0 };
		NotificationCenter.defaultCenter().addObserver(ConstBase.NC_GOLD_UPDATED, (o, d) -> updates[0]++);
		AppDelegateBase.checkNewPoint();
		assertEquals(30, AppDelegateBase.getGold());
		// Claimed points are reset to 0, so the second check adds nothing.
		assertEquals(0, app.getSharedPreferences("ubhrkk_points", 0).getLong("points", -1));
		// Exactly one gold-updated notification is posted per conversion.
		assertEquals(1, updates[0]);
		AppDelegateBase.checkNewPoint();
		assertEquals(30, AppDelegateBase.getGold());
	}

	/** J20: 50 gold once per app version, with its dialog. */
	@Test
	public void newVersionGiftOnce() throws Exception {
		applyConfig(CONFIG);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		boolean[] ok = { false };
		// The first call shows the gift dialog and returns true, and the given listener runs when
		// the positive button is pressed.
		assertTrue(main.checkGiftsToNewUser((d, w) -> ok[0] = true));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("感谢您更新到新版本，送您50金币，请查收:)", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ok[0]);
		assertEquals(50, AppDelegateBase.getGold());
		// A second call in the same version returns false and gives nothing.
		assertFalse(main.checkGiftsToNewUser(null));
		assertEquals(50, AppDelegateBase.getGold());
	}
}
