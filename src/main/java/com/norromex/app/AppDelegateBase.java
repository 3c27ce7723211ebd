/*
 * Acts as the application singleton: onCreate stores the instance, loads default preferences,
 * reads a DEBUG meta-data flag, registers the WeixinManager client when an app id is set, and
 * configures the shared image loader. onActivityCreated later keeps the root activity weakly and
 * turns screen pixels into dp using the density captured in onCreate. A gold balance and
 * per-feature purchase flags live as strings in UserDefaults and change through buyIt, addGold and
 * markBought. RemoteManager settings gate the offer wall, unlock dialogs and a delayed full-screen
 * recommendation banner, which is shown in a caller's ViewGroup and removed by recommendDismiss.
 */
package com.norromex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.norromex.GTMListener;
import com.norromex.SMListener;
import com.norromex.Ubhrkk;
import com.norromex.libview.UnlockDialog;
import com.norromex.utility.ConstBase;
import com.norromex.utility.NotificationCenter;
import com.norromex.utility.R;
import com.norromex.utility.RemoteManager;
import com.norromex.utility.StringHelper;
import com.norromex.utility.UserDefaults;
import com.norromex.utility.Util;
import com.norromex.utility.WeChat.WeixinManager;
import com.norromex.utility.update.UpdateService;

import java.io.File;
import java.lang.ref.WeakReference;

public class AppDelegateBase extends Application {

	/**
	 * UserDefaults key for the token that getDeviceToken creates on first use.
	 */
	static final String ANDROID_PUSH_DEVICE_TOKEN = "android_push_device_token";

	/**
	 * Set at the start of onCreate; every static accessor here reads it, so calls made before
	 * onCreate see null.
	 */
	private static AppDelegateBase						app;
	public ConstBase 									consts;
	/**
	 * Stays 1 until onCreate reads the real display density; the dp sizes are pixels divided by
	 * this value.
	 */
	public float 										density = 1;
	public float 										pixWidth, pixHeight;
	public float 										dpWidth, dpHeight;

	/**
	 * Default shared preferences, null until onCreate has run.
	 */
	private SharedPreferences sp 						= null;
	

	
	/**
	 * Only logs when the instance is missing and still returns null, so callers get null before
	 * onCreate.
	 */
	public static AppDelegateBase getApp(){
		if(app == null){
			Log.e("utility", "AppDelegate.app is null !!!");
		}
    	return app;
    }

	/**
	 * Returns null when there is no application instance, and logs when the instance exists but
	 * its preferences are not loaded yet.
	 */
	public static SharedPreferences getSharedPreferences(){
		SharedPreferences result = null;
		AppDelegateBase appDelegate = getApp();
		if(appDelegate != null){
			if(appDelegate.sp == null){
				Log.e("utility", "AppDelegate.sp is null !!!");
			}
			result = appDelegate.sp;
		}
		return result;
	}

	//AppDelegateBase Listener
	WeakReference<Activity> rootActivity = new WeakReference<Activity>(null);
	/**
	 * Replaces the root activity reference; because it is weak, yuyiModuleInit does nothing once
	 * that activity has been collected.
	 */
	public void onActivityCreated(Activity activity) {
		rootActivity = new WeakReference<Activity>(activity);
		RemoteManager.sharedManager().moduleUnInit();

		//友盟
		MobclickAgent.onError(this);

		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		pixHeight = dm.heightPixels;
		pixWidth = dm.widthPixels;
		// Worked example: 1080 by 1920 pixels at density 3 gives dpWidth 360 and dpHeight 640.
		dpHeight = pixHeight / density;
		dpWidth = pixWidth / density;
	}

	/**
	 * Only the exact, case-sensitive name "dianle" triggers initialisation; any other module name
	 * is just logged. Nothing happens without a live root activity.
	 */
	public static void yuyiModuleInit(String module) {
		Activity activity = getApp().rootActivity.get();
		if(activity != null){
			Log.d("yuyi", "moduleInit:" + module);
			if (module.compareTo("dianle") == 0) {
				Ubhrkk.initGoogleContext(activity, ConstBase.DIANLE_APP_ID);
				Ubhrkk.setCustomActivity("com.norromex.UbhrkkNativeActivity");
				Ubhrkk.setCustomService("com.norromex.UbhrkkNativeService");
			}
		}
	}

	/**
	 * Generates and stores a token lazily, so the first call persists a value and later calls
	 * return that same value.
	 */
	public String getDeviceToken() {
		String result = UserDefaults.standardUserDefaults().objectForKey(ANDROID_PUSH_DEVICE_TOKEN);
		if (result == null) {
			resetDeviceToken();
			result = UserDefaults.standardUserDefaults().objectForKey(ANDROID_PUSH_DEVICE_TOKEN);
		}
		return result;
	}

	public void resetDeviceToken() {
		// A fresh GUID with its dashes removed; calling this replaces any earlier token.
		String result = StringHelper.randomGUID().replace("-", "");
		UserDefaults.standardUserDefaults().setObject(ANDROID_PUSH_DEVICE_TOKEN, result);
		UserDefaults.standardUserDefaults().synchronize();
	}
	
	/**
	 * 生命周期
	 */
	@Override
    public void onCreate() {
    	// Assigned first so that getApp and getSharedPreferences already work during the rest of
    	// onCreate.
    	app = this;
        sp = PreferenceManager.getDefaultSharedPreferences(app);
    	try {
			// A missing package name is swallowed, which leaves DEBUG unchanged.
			ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			consts.DEBUG = info.metaData.getBoolean("DEBUG");
		} catch (PackageManager.NameNotFoundException e) {
		}
		super.onCreate();
		// Must be read here because onActivityCreated divides by it when it computes the dp sizes.
		density = getResources().getDisplayMetrics().density;

		if(ConstBase.WX_APP_ID != null){
			WeixinManager.sharedManager().mWeixin = WXAPIFactory.createWXAPI(this, ConstBase.WX_APP_ID);
			WeixinManager.sharedManager().mWeixin.registerApp(ConstBase.WX_APP_ID);
		}

        // The external cache directory can be null when storage is unavailable, so it is only
        // created when present but missing.
        File dir = this.getExternalCacheDir();
        if(dir != null && !dir.exists()){
        	dir.mkdirs();
        }

		// One low-priority loader thread, LIFO so the newest request loads first, a 2 MB memory
		// cache and at most 100 disc files. RGB_565 uses 2 bytes per pixel instead of 4, so a
		// 480x800 image takes about 750 KB.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.memoryCacheSize(2 * 1024 * 1024)
		.threadPoolSize(1)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.discCacheFileCount(100)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build())
		.build();
		// Must run before any displayImage call, such as the one in refreshRecommandApp.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 购买
	 */
	public interface PurchaseListener {
		public void onPurchased(String feature);
	}
	//已购买
	public static boolean hasPaid()
	{
		// A missing value, or any text other than "true" (case-insensitive), gives false.
		String result = UserDefaults.standardUserDefaults().objectForKey("HAS_PAID");
		try{ return result != null ? Boolean.parseBoolean(result) : false; }catch(Throwable e){}
		return false;
	}
	//已购买
	public static void setHasPaid()
	{
		UserDefaults.standardUserDefaults().setObject("HAS_PAID", "true");
	}
	//已购买
	public static boolean isPurchased(String feature)
	{
		// The key is the prefix plus the feature name, and only the exact value "Y" counts as
		// bought.
		String result = UserDefaults.standardUserDefaults().objectForKey("GOLD_INFO_PURCHASED_" + feature);
		return result != null ? result.compareTo("Y") == 0 : false;
	}
	//免费或者已购买
	public static boolean isFreeOrBought(String feature)
	{
		return isLimitFree(feature) || isPurchased(feature); 
	}
	//限时免费
	public static boolean isLimitFree(String feature) {
		// A feature counts as limit-free only while the market is OK and not special, the remote
		// list marks it free, and it has not been bought. A bought item therefore reports false
		// here, and isFreeOrBought stays true through isPurchased.
		return RemoteManager.sharedManager().marketOK()
				&& !RemoteManager.sharedManager().specialMarket()
				&& RemoteManager.sharedManager().isFreeItem(feature)
				&& !isPurchased(feature);
	}
	//增加金币
	public static void addGold(int gold)
	{
		// Read-modify-write with no lower bound. For example, a balance of 50 and addGold(-30)
		// stores "20"; an unparseable stored value counts as 0.
		int curGold = getGold();
		UserDefaults.standardUserDefaults().setObject("GOLD_INFO_CURRENT_GOLD",""+(curGold + gold));
	}
	//标记家已购
	public static void markBought(String feature)
	{
		UserDefaults.standardUserDefaults().setObject("GOLD_INFO_PURCHASED_"+feature,"Y");
	}
	//购买
	public static boolean buyIt(String feature,int gold){
		// Succeeds when the balance equals the price. A balance of 100 and a price of 30 leaves 70
		// and marks the feature bought; a price of 150 returns false and changes nothing.
		int curGold = getGold();
		if(curGold >= gold) {
			Util.Statistic(AppDelegateBase.getApp(), "unlock_font", "item", feature);				
			AppDelegateBase.setHasPaid();
			AppDelegateBase.addGold(-gold);
			AppDelegateBase.markBought(feature);
			return true;
		}
		else {
			return false;
		}
	}
	//当前金币数
	public static int getGold()
	{
		// A missing or unparseable balance reads as 0.
		int result = 0;
		String gold = UserDefaults.standardUserDefaults().objectForKey("GOLD_INFO_CURRENT_GOLD");
		if (gold != null) {
			try { result = Integer.parseInt(gold); } catch (Throwable e) {}
		}
		
		return result;
	}
	//需付费且未免费或已购时弹出解锁对话框
	public static boolean checkPurchased(Activity activity, String feature, int gold, UnlockDialog dialog) {
		// Returns true when the caller may proceed. The dialog shows only when the market is OK
		// and not special, the price is above zero, and the feature is neither free nor bought, so
		// zero-price features always pass.
		if(RemoteManager.sharedManager().marketOK()
				&& !RemoteManager.sharedManager().specialMarket()
				&& gold > 0
				&& !isFreeOrBought(feature)) {
			dialog.showDialog(activity).show();
			return false;
		}
		return true;
	}
	//点乐检查 新的积分
	public static void checkNewPoint(){
		if(RemoteManager.sharedManager().moduleEnable("dianle")){
			// Works in two steps: query the total points, then spend all of them. Gold is added
			// and NC_GOLD_UPDATED is posted only after the spend succeeds. Both failure callbacks
			// do nothing, so the points stay for the next check.
			Ubhrkk.getTotalMoney(AppDelegateBase.getApp(), new GTMListener() {
				@Override
				public void gTMS(String currency, long total) {
					final int remainedPoints = (int) total;
					// A zero or negative total skips the spend step.
					if(remainedPoints>0){
						Ubhrkk.spendMoney(AppDelegateBase.getApp(), remainedPoints, new SMListener() {
							@Override
							public void sMS(long remaining) {
								Util.Statistic(AppDelegateBase.getApp(), "get_money", "got", ""+remainedPoints, "from", "dianle");								
								AppDelegateBase.addGold(remainedPoints);
								NotificationCenter.defaultCenter().postNotification("NC_GOLD_UPDATED", null);
							}
							@Override
							public void sMF(String error) {
							}
						});	
					}
				}
				@Override
				public void gTMF(String error) {
				}
			});	
		}
	}
	//已安装包
	public static boolean isPackageInstalled(String packagename) {
		// A NameNotFoundException leaves pinfo null, so the method returns false.
		boolean result = false;
		PackageManager pm = AppDelegateBase.getApp().getPackageManager();
		PackageInfo pinfo = null;
		try {
			pinfo = pm.getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		result = pinfo !=null;
		return result;
	}
	//提示可获得金币
	public void showWall(Activity activity) {
		// Does nothing unless the market is OK and not special. When the remote flag asks for it,
		// MakeMoneyActivity opens first instead of the wall.
		if(RemoteManager.sharedManager().marketOK() 
				&& !RemoteManager.sharedManager().specialMarket()){
			if (RemoteManager.sharedManager().showInviteBeforeWall()) {
				Intent intent = new Intent(activity, MakeMoneyActivity.class);
				activity.startActivity(intent);
			} else {
				doShowWall(activity);
			}
		}
	}
	//显示积分墙
	public void doShowWall(Activity activity) {
		// Only WALL_NONE and a successful WALL_DIANLE open return early. WALL_RANDOM, any other
		// mode, and WALL_DIANLE with the module disabled all fall through to the final check
		// below.
		if (RemoteManager.sharedManager().wallMode() == RemoteManager.WALL_NONE) {
			Util.Statistic(this, "wall_open", "none", "error");
			return;
		}
		else if (RemoteManager.sharedManager().wallMode() == RemoteManager.WALL_DIANLE) {
			if(RemoteManager.sharedManager().moduleEnable("dianle")){
				Ubhrkk.showOffers(activity);
				Util.Statistic(this, "wall_open", "normal", "dianle");	
				return;	
			}
		}
		else if (RemoteManager.sharedManager().wallMode() == RemoteManager.WALL_RANDOM) {
		}
		
		if(RemoteManager.sharedManager().moduleEnable("dianle")){
			Ubhrkk.showOffers(activity);
			Util.Statistic(this, "wall_open", "normal", "dianle");		
		}
	}

	/**
	 * Blocks overlapping banner loads: set before the delayed post and cleared when the image load
	 * completes, fails or is cancelled.
	 */
	static boolean recommandLoading = false;
	
	/**
	 * Shows the remote recommendation image over adroot after a 1.5 s delay, slides it in from
	 * above, and wires the click and skip handlers. Both handlers dismiss it through
	 * recommendDismiss.
	 */
	public static void refreshRecommandApp(final ViewGroup adroot)
	{
		//最后一次推荐 倒计时
		final String id = RemoteManager.sharedManager().recommandID();
		final String imageUrl = RemoteManager.sharedManager().recommandImageUrl();
		final String url = RemoteManager.sharedManager().recommandUrl();
		final String urlFallback = RemoteManager.sharedManager().recommandUrlFallback();
		final boolean webview = RemoteManager.sharedManager().recommandIsWebview();
		final boolean innerWebview = RemoteManager.sharedManager().recommandWebviewIsInner();
			
		// Skips the banner when a load is already running, the id is empty, the user has paid, the
		// market is not OK, or "recommends" is disabled.
		if( !recommandLoading && 
			id.length() > 0 && 
			!AppDelegateBase.hasPaid() && 
			RemoteManager.sharedManager().marketOK() &&
			RemoteManager.sharedManager().moduleEnable("recommends")) {
			
			//记录时间
			long curTime = System.currentTimeMillis();
			// Throttles the banner to once every two hours: a time of 0 means never shown. A gap
			// of 7,000,000 ms is shown because it exceeds 7,200,000 only in the other direction;
			// 7,300,000 ms is shown. The time is stored before loading, so a failed load still
			// counts.
			long recTime = getSharedPreferences().getLong("last_recommand_time", 0);
			if(recTime != 0) {//有时间记录
				if(curTime - recTime < 2 * 60 * 60 * 1000){//离上次时间小于2小时不弹
					return;
				}
				else{//记录时间
					getSharedPreferences().edit().putLong("last_recommand_time", curTime).commit();
				}
			}
			else{//记录时间
				getSharedPreferences().edit().putLong("last_recommand_time", curTime).commit();
			}
			
			recommandLoading = true;
			
			//延时显示
			Handler h = new Handler();
			// new Handler() binds to the calling thread's Looper, so this method must be called
			// from a thread that has one, such as the UI thread.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The image view is added at full size before loading starts, and the cancel
					// path removes it again.
					final ImageView image = new ImageView(adroot.getContext());
			        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					adroot.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

					ImageLoader.getInstance().displayImage(imageUrl, image, null, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// Sends failure through the cancel path so both reset recommandLoading
							// and remove the image view.
							onLoadingCancelled(imageUri, view);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							recommandLoading = false;
							adroot.removeView(image);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							recommandLoading = false;
							if(loadedImage != null){
								//成功画面
								image.setImageBitmap(loadedImage);
								getSharedPreferences().edit().putString("last_recommand", id).commit();
								RemoteManager.sharedManager().clearRecommandID();//第一次显示成功去掉
								
								//可见  
								adroot.setVisibility(View.VISIBLE);
								
								//可点击  
								adroot.setClickable(true);
								//进入动画
								TranslateAnimation animation = new TranslateAnimation(0,0, -AppDelegateBase.getApp().pixHeight, 0);
								animation.setFillEnabled(true);
								animation.setFillAfter(true);
								animation.setDuration(300);
								adroot.startAnimation(animation);									
								
								// Dismisses first, then opens the URL in one of three ways: in
								// WebViewActivity, through an external VIEW intent with an
								// optional fallback URL, or by handing it to UpdateService for
								// download. The chosen path is reported to statistics.
								adroot.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										//退出动画 
										recommendDismiss(adroot);
										//点击动作
										String clickType = "";
										if(webview){
											if(innerWebview){
												Intent intent1 = new Intent(adroot.getContext(), WebViewActivity.class);
												WebViewActivity.switchActivity((Activity)adroot.getContext(), intent1, url,0, false);
												clickType = "webview";
											}else{
												try{
													Intent intent2 = new Intent(Intent.ACTION_VIEW);
													intent2.setData(Uri.parse(url));
													adroot.getContext().startActivity(intent2);
													clickType = "intent";
												}
												catch (Throwable e){//无法通过浏览器打开的fallback方法
													// clickType stays "failed" when the fallback also
													// throws, and stays empty when there is no fallback
													// URL.
													if(urlFallback.length() > 0){
														clickType = "failed";
														try{
															Intent intent3 = new Intent(Intent.ACTION_VIEW);
															intent3.setData(Uri.parse(urlFallback));
															adroot.getContext().startActivity(intent3);
															clickType = "fallsafe";
														}
														catch (Throwable e2){
														}
													}
												}
											}
										}else{ //downloading
											Intent intent0 = new Intent(adroot.getContext(), UpdateService.class);
											intent0.putExtra("appName", "");
											intent0.putExtra("url", url);
								        	intent0.putExtra("packageName", adroot.getContext().getPackageName());
											adroot.getContext().startService(intent0);
											clickType = "download";
										}
										//类型
										Util.Statistic(getApp(), "recommand_screen", "click","ok","recommand_id",id +"."+clickType);	
									}
								});
								
								// Added after the image view so it draws on top of it.
								ImageButton skip_btn = new ImageButton(adroot.getContext());
								adroot.addView(skip_btn);
								skip_btn.setImageDrawable(adroot.getContext().getResources().getDrawable(R.drawable.skip_normal));
								skip_btn.setBackgroundColor(Color.TRANSPARENT);
								skip_btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										recommendDismiss(adroot);
										Util.Statistic(getApp(), "recommand_screen", "click","cancel", "recommand_id",id);	
									}
								});	
								getSharedPreferences().edit().putString("last_recommand", id).commit();
							}
						}						
					});						
				}
			}, 1500);
		}
	}
	
	public static void recommendDismiss(final ViewGroup adroot){
		//退出动画
		final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -adroot.getHeight());
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				adroot.removeAllViews();
				adroot.setAnimation(null);
				adroot.setVisibility(View.GONE);
			}
		});
		adroot.startAnimation(animation);
		
	}

	/** 当前使用的渠道 **/
	public static String getChannel() {
		// Any exception, including missing meta-data, returns "NONE_CHANNEL"; a missing key
		// returns null without throwing.
		try {
			AppDelegateBase app = getApp();
			ApplicationInfo appInfo;
			appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			String metaData = appInfo.metaData.getString("UMENG_CHANNEL");
			Log.i("UMENG_CHANNEL", "UMENG_CHANNEL: " + metaData);
			return metaData;
		} catch (Exception e) {
			e.printStackTrace();
			return "NONE_CHANNEL";
		}
	}

	public static int getVersion() {
		// Stays 0 when the package lookup fails.
		int result = 0;
		try {
			AppDelegateBase app = getApp();
			PackageManager packageManager = app.getPackageManager();
	        PackageInfo packInfo = packageManager.getPackageInfo(app.getPackageName(), 0);
	        result = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
	}

	@Override
	public void onLowMemory(){
		Log.w("utility", "AppDelegate onLowMemory !!!");
		super.onLowMemory();
	}
}
