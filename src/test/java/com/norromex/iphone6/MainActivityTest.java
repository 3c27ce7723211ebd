/*
 * Drives MainActivity under Robolectric through the app's main journeys: launch, tab switching,
 * picking a photo, sending a photo or text, the dialogs that follow successful shares, fetching
 * the remote config, ad banners, full-screen recommendations and online data updates. Each test
 * builds a fresh activity, feeds it config through applyConfig or the served map, then checks
 * views, started intents and services, dialogs, toasts and shared preferences. Posted work and
 * background fetches reach the assertions only after the main looper is idled or waitFor polls for
 * the expected state, so the idle and wait calls are part of each scenario's order. Gallery
 * answers the image queries that a picked photo triggers, and Probe counts online-data callbacks.
 */
package com.norromex.iphone6;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.norromex.TestSupport;
import com.norromex.app.AppDelegateBase;
import com.norromex.app.WebViewActivity;
import com.norromex.libview.MyAlertDialog;
import com.norromex.utility.ConstBase;
import com.norromex.utility.FileHelper;
import com.norromex.utility.NotificationCenter;
import com.norromex.utility.RemoteManager;
import com.norromex.utility.update.UpdateService;
import com.qq.e.ads.banner.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics makes bitmap drawing, PNG compression and decoding real, which the screenshot,
 * the preview width and the 150x150 thumbnail checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends TestSupport {
	/**
	 * Opening of a JSON object, left unclosed so each test appends its own keys and the closing
	 * brace; its weixinID is the value the first share dialog copies to the clipboard.
	 */
	static final String MARKET = "{\"marketOK\":\"true\",\"weixinID\":\"wx_test\",";

	/** J1, and the README's start: Android starts the manifest's launcher activity with a MAIN intent. */
	@Test
	public void launchShowsPhotoTab() throws Exception {
		// The launcher is resolved from the manifest instead of naming MainActivity, so the cast
		// on the built activity fails if the MAIN/LAUNCHER entry points to another class.
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		// Makes the launch intent explicit so buildActivity delivers it to the resolved class.
		launch.setClassName(app, launcher.activityInfo.name);
		MainActivity activity = (MainActivity) Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		// The application instance comes from the manifest's application class, so this proves the
		// manifest wires in AppDelegate.
		assertTrue(activity.getApplication() instanceof AppDelegate);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_select).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hint_text).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.preview_panel).getVisibility());
		// The back button stays invisible because this launch carries no fromWeixin extra;
		// WXEntryActivityTest covers the visible case.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_back).getVisibility());
		assertTabs(activity, R.drawable.tab_photo_selected, R.drawable.tab_text_normal);
		View root = activity.getWindow().getDecorView();
		// The decor view is drawn at its laid-out size and saved as target/main.png; the write
		// fails if the target directory is missing.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Compares the drawable resource each tab image's background was inflated from, photo tab
	 * first, so the selected/normal pair shows which tab is active.
	 */
	static void assertTabs(Activity activity, int photo, int text) {
		assertEquals(photo, shadowOf(activity.findViewById(R.id.tab_photo_img).getBackground()).getCreatedFromResId());
		assertEquals(text, shadowOf(activity.findViewById(R.id.tab_text_img).getBackground()).getCreatedFromResId());
	}

	/** J2 */
	@Test
	public void tabsSwapFragmentsAndKeepTheirState() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.tab_text_panel).performClick();
		// Fragment transactions commit asynchronously, so they are flushed before checking which
		// fragment is hidden.
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(activity.sendPhotoFragment.isHidden());
		assertFalse(activity.sendTextFragment.isHidden());
		assertTabs(activity, R.drawable.tab_photo_normal, R.drawable.tab_text_selected);
		// Draft text is entered here so that the later switch back can show it survived.
		activity.sendTextFragment.editText.setText("草稿");

		activity.findViewById(R.id.tab_photo_panel).performClick();
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(activity.sendTextFragment.isHidden());
		assertFalse(activity.sendPhotoFragment.isHidden());
		assertTabs(activity, R.drawable.tab_photo_selected, R.drawable.tab_text_normal);

		// Holding the instance proves the tabs hide and show one fragment rather than recreating
		// it, which is why the draft text persists.
		SendTextFragment text = activity.sendTextFragment;
		activity.findViewById(R.id.tab_text_panel).performClick();
		activity.getFragmentManager().executePendingTransactions();
		assertSame(text, activity.sendTextFragment);
		assertEquals("草稿", text.editText.getText().toString());
	}

	/** Answers MediaStore queries with one picked file path. */
	public static class Gallery extends ContentProvider {
		static String path;
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Writes a solid red PNG of the given size into the cache directory and returns its path; the
	 * name is fixed, so each call overwrites the previous photo.
	 */
	static String writePhoto(int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** J3 */
	@Test
	public void pickingAPhotoShowsThePreview() throws Exception {
		Gallery.path = writePhoto(40, 30);
		Robolectric.setupContentProvider(Gallery.class, "media");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.btn_select).performClick();
		// The intent captured here is reused to route each simulated result back to the request
		// that started it.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// A cancelled pick leaves the select button visible.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_select).getVisibility());

		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_panel).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_panel).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_select).getVisibility());
		// The preview bitmap keeps the 40 px width written into the file.
		assertEquals(40, ((android.graphics.drawable.BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview)).getDrawable()).getBitmap().getWidth());
		assertEquals(Gallery.path, activity.sendPhotoFragment.mImagePath);

		// A file:// result needs no query; a result with no usable path toasts ERROR.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
		assertEquals("/sdcard/a.png", activity.sendPhotoFragment.mImagePath);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://elsewhere/1")));
		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
	}

	/** J3: when ACTION_PICK can't start, GET_CONTENT for images is asked for instead. */
	@Test
	public void pickFallsBackToGetContent() {
		Intent getContent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(getContent, new ResolveInfo());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.choosePhoto();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
		assertEquals("image/*", started.getType());
	}

	/** J4 */
	@Test
	public void photoGoesToMomentsWithThumb() throws Exception {
		String path = writePhoto(300, 200);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// readyToSend puts the photo fragment straight into its ready state with the file path,
		// skipping the picker.
		activity.sendPhotoFragment.readyToSend(path);
		nextToWeChat();
		activity.findViewById(R.id.btn_send).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The share menu has two entries; entry 1 is chosen here and gives wx_scene 1, while the
		// text test chooses entry 0 and gets wx_scene 0.
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(1);
		Intent sent = nextToWeChat();
		assertEquals(path, sent.getStringExtra("wx_image_path"));
		assertEquals(1, sent.getIntExtra("wx_scene", -1));
		byte[] thumb = sent.getByteArrayExtra("wx_msg_thumb");
		Bitmap decoded = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		// The thumbnail comes out 150x150 from a 300x200 source, so it is square whatever the
		// photo's aspect ratio.
		assertEquals(150, decoded.getWidth());
		assertEquals(150, decoded.getHeight());
	}

	/** J5 */
	@Test
	public void textGoesToAFriendAndEmptyTextSendsNothing() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.tab_text_panel).performClick();
		activity.getFragmentManager().executePendingTransactions();
		View send = activity.sendTextFragment.getView().findViewById(R.id.btn_send);
		send.performClick();
		// With an empty text field the send button opens no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) activity.findViewById(R.id.edit_text)).setText("晚上一起吃饭");
		send.performClick();
		nextToWeChat();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent sent = nextToWeChat();
		assertEquals("晚上一起吃饭", sent.getStringExtra("wx_text"));
		assertEquals(0, sent.getIntExtra("wx_scene", -1));
		assertEquals(2, sent.getIntExtra("wx_command_type", 0));
	}

	/** J8: the recommend-WeChat-ID dialog from the 1st send, rate-me from the 2nd, bind-app on the 3rd once per package. */
	@Test
	public void sharesBringRecommendationsInOrder() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// All three recommendation modules are enabled, and bindApp names the package, the app
		// name shown in the dialog and the page to open.
		applyConfig(MARKET + """
				"moduleEnable":{"recommandWechat":true,"rateMe":true,"bindApp":true},
				"bindApp":{"scheme":"com.bind.one","name":"好应用","url":"http://127.0.0.1/bind","webview":"true"}}""");
		NotificationCenter.defaultCenter().postNotification(ConstBase.NC_SHARE_SUCC, null);
		// First share: the recommend dialog appears and the configured WeChat ID is placed on the
		// clipboard.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("wx_test", clipboard.getText().toString());

		NotificationCenter.defaultCenter().postNotification(ConstBase.NC_SHARE_SUCC, null);
		// Second share: the dialog text contains the rating request.
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("打个分"));

		NotificationCenter.defaultCenter().postNotification(ConstBase.NC_SHARE_SUCC, null);
		AlertDialog bind = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(bind).getMessage().toString().contains("好应用"));
		// The click's action is posted, so the main looper is idled before reading the started
		// activity; webview "true" opens the bind URL in WebViewActivity.
		bind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/bind", web.getStringExtra("url"));

		NotificationCenter.defaultCenter().postNotification(ConstBase.NC_SHARE_SUCC, null);
		// Fourth share falls back to the rating dialog because the bind dialog is shown once per
		// package, and the to_weixin preference has counted all four shares.
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("打个分"));
		assertEquals(4, AppDelegateBase.getSharedPreferences().getInt("to_weixin", 0));
	}

	/** J9 */
	@Test
	public void resumeFetchesAndStoresTheRemoteConfig() throws Exception {
		// The remote config sets integer limits, the wall mode, the banner mode, the free list and
		// per-module switches, each read back through RemoteManager below.
		served.put("config", (MARKET + """
				"inviteFriendPrice":30,"inviteFriendLimits":3,"wallMode":2,"adBannerMode":"none",
				"freeList":["font1"],"moduleEnable":{"dianle":true,"admob":false}}""").getBytes());
		// Single-element arrays act as mutable holders the lambdas can write to.
		String[] query = new String[1];
		server.createContext("/q", exchange -> {
			byte[] body = served.get("config");
			// Every request to /q gets the config body, but only the query that asks for config is
			// recorded, so the assertion below sees that request's parameters.
			if (exchange.getRequestURI().getQuery().endsWith("config"))
				query[0] = exchange.getRequestURI().getQuery();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		boolean[] notified = { false };
		// The observer flips the flag when RemoteManager posts its update, which waitFor polls
		// instead of a fixed sleep.
		NotificationCenter.defaultCenter().addObserver(ConstBase.NC_REMOTE_MANAGER_UPDATED, (o, d) -> notified[0] = true);
		Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> notified[0]);
		// The request names the package, the platform and the config kind, in that order.
		assertTrue(query[0].startsWith("p=com.norromex.iphone6&pt=android&f=config"));
		RemoteManager rm = RemoteManager.sharedManager();
		assertTrue(rm.marketOK());
		assertEquals(30, rm.inviteFriendPrice());
		assertEquals(3, rm.inviteFriendLimits());
		assertEquals(2, rm.wallMode());
		assertEquals("wx_test", rm.recommendWeixinID());
		assertTrue(rm.isFreeItem("font1"));
		assertTrue(rm.moduleEnable("dianle"));
		assertFalse(rm.moduleEnable("admob"));
	}

	/** J10 */
	@Test
	public void unpaidUsersGetTheEnabledBanner() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Mode "admob" with the admob module on, for a user who has not paid.
		applyConfig(MARKET + "\"adBannerMode\":\"admob\",\"moduleEnable\":{\"admob\":true}}");
		ViewGroup banner = activity.findViewById(R.id.adBanner);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		View space = activity.findViewById(R.id.adBannerSpace);
		// The banner space fades in; idling 100 ms and ending the animation leaves it in its final
		// visibility.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		endAnimation(space);
		assertEquals(View.VISIBLE, space.getVisibility());
		View decor = activity.getWindow().getDecorView();
		android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Measure and layout are run by hand at the screen size so that view heights and window
		// positions are real numbers.
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		View ad = banner.getChildAt(0);
		// The ad is 50 dp tall, rounded to pixels: at density 1.0 that is 50 px, at 2.0 it is 100
		// px.
		assertEquals(Math.round(50 * dm.density), ad.getHeight());
		// The space matches the ad's height so the content above is pushed up by exactly the
		// banner, and the select button's bottom must not reach below the ad's top.
		assertEquals(space.getHeight(), ad.getHeight());
		int[] adAt = new int[2], buttonAt = new int[2];
		View select = activity.findViewById(R.id.btn_select);
		ad.getLocationInWindow(adAt);
		select.getLocationInWindow(buttonAt);
		assertTrue(select.isShown() && buttonAt[1] + select.getHeight() <= adAt[1]);
	}

	/** J10: gdt2 when enabled; nothing for a mode that moduleEnable leaves off, or for paid users. */
	@Test
	public void bannerFollowsModeAndPayment() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The mode asks for gdt2 but only admob is enabled, so no banner is added; the banner
		// appears only when the mode's own module is switched on.
		applyConfig(MARKET + "\"adBannerMode\":\"gdt2\",\"moduleEnable\":{\"admob\":true}}");
		ViewGroup banner = activity.findViewById(R.id.adBanner);
		assertEquals(0, banner.getChildCount());
		applyConfig(MARKET + "\"adBannerMode\":\"gdt2\",\"moduleEnable\":{\"gdt2\":true}}");
		assertTrue(banner.getChildAt(0) instanceof BannerView);

		// setHasPaid applies to the new activity built next, which then adds no banner even for an
		// enabled admob mode.
		AppDelegateBase.setHasPaid();
		MainActivity paid = Robolectric.setupActivity(MainActivity.class);
		applyConfig(MARKET + "\"adBannerMode\":\"admob\",\"moduleEnable\":{\"admob\":true}}");
		assertEquals(0, ((ViewGroup) paid.findViewById(R.id.adBanner)).getChildCount());
	}

	/**
	 * Builds a 20x20 blue PNG in memory for the recommendation image.
	 */
	static byte[] png() {
		Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Returns a config with one recommendation whose image is fetched from base + /rec.png; extra
	 * must be JSON members without a trailing comma, because the entry's brace follows it.
	 */
	String recommends(String id, String extra) {
		return MARKET + "\"moduleEnable\":{\"recommends\":true},\"recommends\":[{\"id\":\"" + id + "\",\"scheme\":\"com.rec\",\"image\":\""
				+ base + "/rec.png\",\"url\":\"http://127.0.0.1/rec\",\"urlFallback\":\"http://127.0.0.1/fallback\"," + extra + "}]}";
	}

	/** J11: after 1.5 s the image covers the screen; a tap opens the in-app page. */
	@Test
	public void recommendationShowsAndOpensItsPage() throws Exception {
		served.put("/rec.png", png());
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		applyConfig(recommends("r1", "\"webview\":\"true\",\"webviewInner\":\"true\""));
		ViewGroup root = activity.findViewById(R.id.recommand_root);
		assertEquals(0, root.getChildCount());
		// The image shows 1.5 s after the config arrives, and its download runs off the main
		// thread, so the test idles the looper and then polls.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		waitFor(() -> root.getVisibility() == View.VISIBLE);
		assertTrue(((ImageView) root.getChildAt(0)).getDrawable() != null);
		// The shown recommendation's id is stored, and its display time feeds the two-hour rule
		// checked at the end of this test.
		assertEquals("r1", AppDelegateBase.getSharedPreferences().getString("last_recommand", null));
		root.performClick();
		// webview and webviewInner both "true" open the URL in WebViewActivity.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/rec", web.getStringExtra("url"));
		endAnimation(root);
		assertEquals(View.GONE, root.getVisibility());

		// Within two hours of the last one, no other shows.
		applyConfig(recommends("r2", "\"webview\":\"true\""));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
		// r2 comes within two hours of r1, so nothing is added even after 2 s.
		assertEquals(0, root.getChildCount());
	}

	/** J11: the browser's fallback URL, a download, and skip. */
	@Test
	public void recommendationFallbackDownloadAndSkip() throws Exception {
		served.put("/rec.png", png());
		// Only the fallback URL resolves for ACTION_VIEW, and the activity started on tap carries
		// that fallback URL.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/fallback")), new ResolveInfo());
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewGroup root = activity.findViewById(R.id.recommand_root);
		applyConfig(recommends("r1", "\"webview\":\"true\""));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		waitFor(() -> root.getVisibility() == View.VISIBLE);
		root.performClick();
		assertEquals("http://127.0.0.1/fallback", shadowOf(activity).getNextStartedActivity().getDataString());

		// Setting the last display time to 1 ms after the epoch puts it far outside the two-hour
		// window, so the next recommendation may show.
		AppDelegateBase.getSharedPreferences().edit().putLong("last_recommand_time", 1).commit();
		applyConfig(recommends("r2", "\"webview\":\"false\""));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		// The root holds two children once shown: the image and the child clicked below to skip.
		waitFor(() -> root.getVisibility() == View.VISIBLE && root.getChildCount() == 2);
		root.performClick();
		// With webview "false" a tap starts UpdateService with the URL instead of opening a page.
		Intent download = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://127.0.0.1/rec", download.getStringExtra("url"));

		AppDelegateBase.getSharedPreferences().edit().putLong("last_recommand_time", 1).commit();
		applyConfig(recommends("r3", "\"webview\":\"false\""));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		waitFor(() -> root.getChildCount() == 2);
		// Tapping the second child closes the recommendation without starting any service.
		root.getChildAt(1).performClick();
		endAnimation(root);
		assertEquals(View.GONE, root.getVisibility());
		assertNull(shadowOf(activity).getNextStartedService());
	}

	/**
	 * Counts yuyiOnlineDataUpdated calls without calling super, so only how often the update
	 * reaches the activity is observed.
	 */
	public static class Probe extends MainActivity {
		int onlineUpdates;

		@Override
		public void yuyiOnlineDataUpdated() {
			onlineUpdates++;
		}
	}

	/** J12: online.json is saved; only a changed MD5 reaches yuyiOnlineDataUpdated. */
	@Test
	public void changedOnlineDataReachesTheScreen() throws Exception {
		served.put("data", "{\"v\":1}".getBytes());
		org.robolectric.android.controller.ActivityController<Probe> controller = Robolectric.buildActivity(Probe.class).setup();
		Probe probe = controller.get();
		assertEquals(1, probe.onlineUpdates); // the direct call in onResume
		// The online data fetch started by onResume adds a second call once it finishes, and the
		// data is then written to the local online path.
		waitFor(() -> probe.onlineUpdates == 2);
		assertEquals("{\"v\":1}", FileHelper.readFile(ConstBase.getOnlineDataLocalPath()));

		// A second resume calls directly again (3); the fetch returns the same body, so its
		// unchanged MD5 adds no call, which the 300 ms wait and idle give it time to show.
		controller.pause().resume();
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, probe.onlineUpdates);

		// With a changed body the resume's direct call makes 4 and the changed MD5 makes 5.
		served.put("data", "{\"v\":2}".getBytes());
		controller.pause().resume();
		waitFor(() -> probe.onlineUpdates == 5);
	}
}
