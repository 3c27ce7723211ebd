/*
 * Base activity that works out how it was launched and routes a finished GIF to the matching
 * destination. It can be opened from a floating-window source named by the "float_src" extra, as a
 * request from Weixin, by another app, or from the launcher. onCreate sets the source flags before
 * the subclass builds its views. onResume registers NotificationCenter observers, which onPause
 * removes, and downloads online data whose MD5 decides whether NC_ONLINE_DATA_UPDATED is posted.
 * The share-success observer counts sends in shared preferences and picks a follow-up dialog. The
 * class also hosts an optional AdMob or GDT banner, chosen by remote config, and an intro pager
 * adapter backed by mIntroViews.
 */
package com.norromex.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.norromex.libview.MMAlert;
import com.norromex.libview.MyAlertDialog;
import com.norromex.utility.ConstBase;
import com.norromex.utility.FileHelper;
import com.norromex.utility.NotificationCenter;
import com.norromex.utility.R;
import com.norromex.utility.RemoteManager;
import com.norromex.utility.UserDefaults;
import com.norromex.utility.Util;
import com.norromex.utility.WeChat.WeixinManager;
import com.norromex.utility.update.YWQCUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public abstract class AdableFragmentActivity extends FragmentActivity implements IYuyiViewController {
    /**
     * Called from onCreate once the launch-source flags are set, so subclasses can read
     * mFromWeixin, mFromApp and the float flags while building their layout; the Weixin API
     * registration and update check run only after it returns.
     */
    public abstract void onSetContentView();

    public ViewGroup _intro;
    public ViewPager _introPager;
    public View _root;

    /**
     * Pages shown by MyPagerAdapter, which reads this list directly for count and items; change it
     * and then call notifyDataSetChanged on the adapter so the pager picks up the new pages.
     */
    private ArrayList<View> mIntroViews = new ArrayList<View>();

    /**
     * Adapter that hands out the views of mIntroViews as pager pages; each view is its own key
     * object, and isViewFromObject matches views by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mIntroViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mIntroViews.get(position), 0);
            return mIntroViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every page as gone on each
            // notifyDataSetChanged, so all pages are destroyed and rebuilt from the current
            // contents of mIntroViews.
            return POSITION_NONE;
        }
    }

    /**
     * Extras of the launch intent, or null when it has none; getTransaction and the app-response
     * branch of onSend read it again later.
     */
    public Bundle bundle;
    /**
     * Boxed so that null means not yet checked; isQQSupportSendGif fills it on first use and
     * returns the cached value for the rest of this instance's life.
     */
    public Boolean isQQSupport;

    /**
     * True when the launch intent's action is not ACTION_MAIN, i.e. another app asked for a
     * result; onSend checks mFromWeixin first, then this flag, then the float flags in the order
     * they are declared.
     */
    public boolean mFromApp;
    public boolean mFromWeixin;
    public boolean mFromWeixinFloat;
    public boolean mFromQQFloat;
    public boolean mFromAliwangwangFloat;
    public boolean mFromYouniFloat;
    public boolean mFromChatonFloat;
    public boolean mFromMiliaoFloat;
    public boolean mFromFeixingFloat;
    /**
     * Set to true here and not read anywhere else in this class.
     */
    private boolean mBindTrick = true;

    public AdableFragmentActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            // When "float_src" is present, every float flag is cleared and at most one is set by a
            // case-insensitive match; for example "QQ" sets mFromQQFloat. An unrecognised value
            // leaves all of them false, so the non-float branch below still runs.
            if (bundle.containsKey("float_src")) {
                mFromQQFloat = false;
                mFromWeixinFloat = false;
                mFromAliwangwangFloat = false;
                mFromYouniFloat = false;
                mFromChatonFloat = false;
                mFromMiliaoFloat = false;
                mFromFeixingFloat = false;
                String floatSrc = bundle.getString("float_src");
                if (floatSrc != null) {
                    if (floatSrc.equalsIgnoreCase("weixin")) {
                        mFromWeixinFloat = true;
                    } else if (floatSrc.equalsIgnoreCase("qq")) {
                        mFromQQFloat = true;
                    } else if (floatSrc.equalsIgnoreCase("aliwangwang")) {
                        mFromAliwangwangFloat = true;
                    } else if (floatSrc.equalsIgnoreCase("youni")) {
                        mFromYouniFloat = true;
                    } else if (floatSrc.equalsIgnoreCase("chaton")) {
                        mFromChatonFloat = true;
                    } else if (floatSrc.equalsIgnoreCase("miliao")) {
                        mFromMiliaoFloat = true;
                    } else if (floatSrc.equalsIgnoreCase("feixing")) {
                        mFromFeixingFloat = true;
                    }
                    // Any non-null "float_src" clears both non-float sources, even when the value
                    // matched no known source.
                    mFromWeixin = false;
                    mFromApp = false;
                }
            }
        }
        // Runs only when no float flag was set, so a float launch never also counts as a Weixin
        // request or an app request.
        if (!(mFromWeixinFloat || mFromQQFloat || mFromAliwangwangFloat || mFromYouniFloat
                || mFromChatonFloat || mFromMiliaoFloat || mFromFeixingFloat)) {
            Intent intent = this.getIntent();
            mFromWeixin = getIntent().getBooleanExtra("fromWeixin", false);
            if (mFromWeixin) {
                mFromApp = false;
            } else {
                try {
                    // An intent without an action makes getAction() return null; the resulting
                    // exception is swallowed and mFromApp keeps its default of false, just like a
                    // launcher start with ACTION_MAIN.
                    mFromApp = !intent.getAction().equals(Intent.ACTION_MAIN);
                } catch (Exception e) {
                }
            }
        }
        onSetContentView(); // 由子类实现

        // The app is registered with the Weixin SDK only when an app ID is configured, so builds
        // without one skip Weixin entirely.
        if (AppDelegateBase.getApp().consts.WX_APP_ID != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, null);
            api.registerApp(AppDelegateBase.getApp().consts.WX_APP_ID);
        }

        // When opened from Weixin in a normal market build and the add-to-Weixin reward is not yet
        // claimed, a fake share success is posted. The one-second delay lets onResume register
        // _observerShareSucc first, which then routes the notification to
        // showMakeMoneyCompletedWechat.
        if (mFromWeixin && RemoteManager.sharedManager().marketOK()
                && !RemoteManager.sharedManager().specialMarket()) {
            String itemID = UserDefaults.standardUserDefaults().objectForKey("MakeMoneyAddToWeChat");
            // "Y" marks the reward as already granted; only the dialog button in
            // showMakeMoneyCompletedWechat stores it.
            if (itemID == null || itemID.compareTo("Y") != 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> userInfo = new HashMap<String, String>();
                        userInfo.put("action", "makemoney_wechat_completed");
                        NotificationCenter.defaultCenter().postNotification("NC_SHARE_SUCC",
                                userInfo);
                    }
                }, 1000);
            }
        }

        // An update check is started on every creation of any subclass, after the content view
        // exists.
        YWQCUpdate ywqcUpdate = new YWQCUpdate(this);
        ywqcUpdate.checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All four observers are added on each resume and removed in onPause, so notifications
        // only reach the activity while it is in the foreground.
        NotificationCenter.defaultCenter().addObserver("NC_SHARE_SUCC",
                this._observerShareSucc);
        NotificationCenter.defaultCenter().addObserver("NC_ONLINE_DATA_UPDATED",
                this._observerOnlineDataUpdated = new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        yuyiOnlineDataUpdated();
                    }
                });

        // Invoked directly once so the subclass refreshes from data already on disk instead of
        // waiting for the next notification.
        _observerOnlineDataUpdated.update(null, null);

        NotificationCenter.defaultCenter().addObserver("NC_GOLD_UPDATED",
                this._observerGoldUpdated = new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        updateGold();
                    }
                });

        // Same immediate call for gold, so the displayed balance is current after returning from
        // another screen.
        _observerGoldUpdated.update(null, null);

        // remote config
        NotificationCenter.defaultCenter().addObserver("NC_REMOTE_MANAGER_UPDATED",
                _observerRemoteManagerUpdated = new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        Log.d("yuyi", "yuyiConfigUpdated");
                        yuyiConfigUpdated();
                    }
                });

        MobclickAgent.onResume(this);

        // Remote configuration is refreshed on every resume; moduleEnable, marketOK and the other
        // RemoteManager checks in this class read that configuration.
        RemoteManager.sharedManager().updateConfig(this);

        AppDelegateBase.getApp().checkNewPoint();

        // The download runs only when ONLINE_URL is configured. The URL gets the package name,
        // pt=android and f=data appended; for package a.b the query is "?p=a.b&pt=android&f=data".
        if (AppDelegateBase.getApp().consts.ONLINE_URL != null) {
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                // Runs on a background thread; true means the file downloaded and differs from the
                // previous download, and onPostExecute then posts the notification on the main
                // thread.
                protected Boolean doInBackground(Void... params) {
                    String filePath = AppDelegateBase.getApp().consts.getOnlineDataLocalPath();

                    boolean succ = FileHelper.download(
                            AppDelegateBase.getApp().consts.ONLINE_URL + "?p=" + getPackageName()
                                    + "&pt=android&f=data", filePath, null, null);
                    if (succ) {
                        try {
                            // 检查update如果对了，发Notif
                            String m = FileHelper.readFile(filePath);
                            String mm = FileHelper.md5(m);
                            // The previous hash is read before the new one is stored. A first
                            // download, with no stored hash, returns true; an identical file
                            // returns false and posts nothing.
                            String om = UserDefaults.standardUserDefaults().objectForKey("OnlineDataMD5");
                            UserDefaults.standardUserDefaults().setObject("OnlineDataMD5", mm);
                            if (om != null) {
                                if (mm.compareTo(om) == 0)
                                    return false;
                            }
                        } catch (Throwable e) {
                        }
                    }
                    return succ;
                }

                protected void onPostExecute(Boolean succ) {
                    if (succ) {
                        // The notification is posted even if the activity has since paused; in
                        // that case its own observer is no longer registered and it does not
                        // refresh.
                        NotificationCenter.defaultCenter().postNotification("NC_ONLINE_DATA_UPDATED", null);
                    }
                }
            };

            task.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes exactly the instances added in onResume; _observerShareSucc is a single field
        // instance, so add and remove always match for it.
        NotificationCenter.defaultCenter().removeObserver("NC_SHARE_SUCC",
                this._observerShareSucc);
        NotificationCenter.defaultCenter().removeObserver("NC_ONLINE_DATA_UPDATED",
                this._observerOnlineDataUpdated);
        NotificationCenter.defaultCenter().removeObserver("NC_GOLD_UPDATED",
                this._observerGoldUpdated);
        NotificationCenter.defaultCenter().removeObserver("NC_REMOTE_MANAGER_UPDATED",
                this._observerRemoteManagerUpdated);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles NC_SHARE_SUCC. A Map payload whose "action" is makemoney_wechat_completed shows the
     * reward dialog and returns early, so that event is not counted as a send.
     */
    private Observer _observerShareSucc = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (data instanceof Map && "makemoney_wechat_completed".equals(((Map) data).get("action"))) {
                showMakeMoneyCompletedWechat();
                return;
            }
            // The share counter persists under "to_weixin" and grows by one per other NC_SHARE_SUCC.
            // The order of the checks sets priority. For example, the third send with bindApp enabled
            // shows the bind recommendation once per bind package, and the fourth send then falls
            // through to rateMe. From the second send on, rateMe shows on every send while it is
            // enabled.
            int sentCount = AppDelegateBase.getSharedPreferences().getInt(SENT_COUNT_KEY, 0);
            ++sentCount;
            AppDelegateBase.getSharedPreferences().edit()
                    .putInt(SENT_COUNT_KEY, sentCount).commit();
            // The "already shown" flag key includes the bind package name, for example
            // "recommend_before_" plus the package name, so a new package from remote config is
            // recommended again once the count is at least 3.
            if (sentCount >= 3 && RemoteManager.sharedManager().marketOK()
                    && RemoteManager.sharedManager().moduleEnable("bindApp")
                    && !AppDelegateBase.getSharedPreferences().getBoolean(
                    RECOMMENDED_ON_SENT_KEY + "_" + RemoteManager.sharedManager().bindPackageName(), false)) {
                AppDelegateBase.getSharedPreferences().edit()
                        .putBoolean(RECOMMENDED_ON_SENT_KEY + "_" + RemoteManager.sharedManager().bindPackageName(), true)
                        .commit();
                showRecommands();
            } else if (sentCount >= 2 && RemoteManager.sharedManager().moduleEnable("rateMe")) {
                showRateMe();
            } else if (sentCount >= 1 && RemoteManager.sharedManager().moduleEnable("recommandWechat")) {
                showRecommendWeixin();
            }
        }
    };

    private Observer _observerOnlineDataUpdated;
    private Observer _observerGoldUpdated;
    private Observer _observerRemoteManagerUpdated;
    /**
     * Shared-preferences key of the persistent send counter, kept across launches and never reset
     * in this class.
     */
    static final String SENT_COUNT_KEY = "to_weixin";
    /**
     * Prefix of per-package keys recording that the bind-app recommendation has already been
     * shown.
     */
    static final String RECOMMENDED_ON_SENT_KEY = "recommend_before";

    /**
     * Rebuilds the Weixin request from the launch extras to get its transaction, which is passed
     * back with the emotion response in onSend.
     */
    public String getTransaction() {
        final GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
        return req.transaction;
    }

    /**
     * Nothing happens when gif is null. The Weixin and app response branches leave the activity
     * open, each float branch finishes it after sending, and a plain launch offers a chooser.
     */
    public void onSend(final byte[] gif, final byte[] thumb, final String itemID) {
        if (gif != null) {
            if (mFromWeixin) {
                Util.Statistic(this, "share", "to", "Weixin(Resp)", "item", itemID);
                WeixinManager.sharedManager().sendEmotionRespToWeixin2(this, gif, thumb,
                        getTransaction());
            } else if (mFromApp) {
                Util.Statistic(this, "share", "to", "QQ(Resp)", "item", itemID);
                WeixinManager.sharedManager().sendRespToApp(this, gif, thumb, bundle);
            } else if (mFromWeixinFloat) {
                Util.Statistic(this, "share", "to", "Weixin(Float)", "item", itemID);
                WeixinManager.sharedManager().sendEmotionToWeixin2(this, gif, thumb);
                finish();
            } else if (mFromQQFloat) {
                Util.Statistic(this, "share", "to", "QQ(Float)", "item", itemID);
                WeixinManager.sharedManager().sendCurrentGifToApp(this, "qq", gif, thumb);
                finish();
            } else if (mFromAliwangwangFloat) {
                Util.Statistic(this, "share", "to", "Aliwangwang(Float)", "item", itemID);
                WeixinManager.sharedManager()
                        .sendCurrentGifToApp(this, "aliwangwang", gif, thumb);
                finish();
            } else if (mFromYouniFloat) {
                Util.Statistic(this, "share", "to", "Youni(Float)", "item", itemID);
                WeixinManager.sharedManager().sendCurrentGifToApp(this, "youni", gif, thumb);
                finish();
            } else if (mFromChatonFloat) {
                Util.Statistic(this, "share", "to", "Chaton(Float)", "item", itemID);
                WeixinManager.sharedManager().sendCurrentGifToApp(this, "chaton", gif, thumb);
                finish();
            } else if (mFromMiliaoFloat) {
                Util.Statistic(this, "share", "to", "Miliao(Float)", "item", itemID);
                WeixinManager.sharedManager().sendCurrentGifToApp(this, "miliao", gif, thumb);
                finish();
            } else if (mFromFeixingFloat) {
                Util.Statistic(this, "share", "to", "Feixing(Float)", "item", itemID);
                WeixinManager.sharedManager().sendCurrentGifToApp(this, "feixing", gif, thumb);
                finish();
            } else {
                // Labels and callbacks are built as parallel lists, so the index the alert reports
                // selects the matching Operator; keep both lists in the same order.
                List<String> shareItem = new ArrayList<String>();
                final List<Operator> callback = new ArrayList<Operator>();
                shareItem.add(getResources().getString(R.string.home_menu_weixin));
                callback.add(new Operator() {
                    @Override
                    public void work() {
                        Util.Statistic(AdableFragmentActivity.this, "share", "to", "Weixin",
                                "item", itemID);
                        WeixinManager.sharedManager().sendEmotionToWeixin2(
                                AdableFragmentActivity.this, gif, thumb);
                    }
                });
                // QQ is offered directly when it can receive images; otherwise the same label may
                // open a help screen instead.
                if (isQQSupportSendGif()) {
                    shareItem.add("QQ");
                    callback.add(new Operator() {
                        @Override
                        public void work() {
                            Util.Statistic(AdableFragmentActivity.this, "share", "to", "QQ",
                                    "item", itemID);
                            WeixinManager.sharedManager().sendCurrentGifToApp(
                                    AdableFragmentActivity.this, "qq", gif, thumb);
                        }
                    });
                }
                // if there is no qq installed show help page
                else if (QQHelpActivity.needShowQQNotice(this)) {
                    shareItem.add("QQ");
                    callback.add(new Operator() {
                        @Override
                        public void work() {
                            QQHelpActivity.switchActivity(AdableFragmentActivity.this, new Intent(
                                    AdableFragmentActivity.this, QQHelpActivity.class));
                        }
                    });
                }
                // The labels are copied into an array because MMAlert.showAlert takes a String
                // array.
                String[] share = new String[shareItem.size()];
                shareItem.toArray(share);

                // With only the Weixin entry present, it is sent at once without a dialog; for
                // example, no QQ handler and no help notice needed gives a list of size 1.
                if (shareItem.size() == 1) {
                    callback.get(0).work();
                } else {
                    MMAlert.showAlert(this,
                            getResources().getString(R.string.home_menu_share), share,
                            null, new MMAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            // Indexes past the callback list are ignored, so any extra entry the
                            // alert reports does nothing.
                            if (whichButton < callback.size()) {
                                callback.get(whichButton).work();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Deferred share action stored in the chooser's callback list and run when its entry is
     * picked.
     */
    interface Operator {
        public void work();
    }

    /**
     * Ensures the paid-user statistic is logged at most once per activity instance, however often
     * showBanner is called.
     */
    boolean _vipStatisticSend = false;
    BannerView _gdtBannerView = null;
    AdView _admobBannerView = null;
    RelativeLayout _adViewContainer = null;
    View _emptyViewToExpand = null;
    View _marginViewToExpand = null;
    /**
     * Provider chosen by the first banner shown; once set, it overrides the remote setting so this
     * activity never switches providers mid-life.
     */
    String _adBannerMode = null;

    /**
     * Removes every child of the container, not just the banner, and restores the placeholder
     * heights through onBannerHidden.
     */
    public void dismissBanner() {
        if (_admobBannerView != null) {
            _adViewContainer.removeAllViews();
            _admobBannerView = null;
            onBannerHidden();
        }
        if (_gdtBannerView != null) {
            _adViewContainer.removeAllViews();
            _gdtBannerView.destroy();
            _gdtBannerView = null;
            onBannerHidden();
        }
    }

    /**
     * Resets the placeholders to WRAP_CONTENT, undoing the height Util.expand gave them; it
     * expects showBanner to have stored _emptyViewToExpand first.
     */
    public void onBannerHidden() {
        _emptyViewToExpand.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        _emptyViewToExpand.requestLayout();
        if (_marginViewToExpand != null) {
            _marginViewToExpand.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            _marginViewToExpand.requestLayout();
        }
    }

    /**
     * Paid users get no ad. Otherwise the mode comes from remote config, or from the mode locked
     * in by an earlier call, and must be enabled as a module. Only "admob" and "gdt2" are handled;
     * any other enabled mode shows nothing.
     */
    public void showBanner(final RelativeLayout adViewContainer, final View emptyViewToExpand,
                           final View marginViewToExpand) {
        if (AppDelegateBase.hasPaid()) {
            if (!_vipStatisticSend) {
                _vipStatisticSend = true;
                Util.Statistic(AppDelegateBase.getApp(), "ad_banner", "status_admob", "vip_no_ads");
            }
            return;
        }
        String adMode = RemoteManager.sharedManager().adBannerMode();
        if (_adBannerMode != null) {
            adMode = _adBannerMode;
        }
        // moduleEnable is keyed by the mode name itself, so "admob" or "gdt2" must be enabled as a
        // module for that banner to appear.
        if (!RemoteManager.sharedManager().moduleEnable(adMode)) {
            return;
        }
        if (adMode.compareTo("admob") == 0) {
            // Each provider creates its view once; later calls while the view exists do nothing,
            // even with a different container.
            if (_admobBannerView == null) {
                _adBannerMode = adMode;

                _adViewContainer = adViewContainer;
                _emptyViewToExpand = emptyViewToExpand;
                _marginViewToExpand = marginViewToExpand;
                // 创建Admob广告条
                _admobBannerView = new AdView(this, AdSize.BANNER, AppDelegateBase
                        .getApp().consts.ADMOB_BANNER);
                _admobBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        Util.Statistic(AppDelegateBase.getApp(), "ad_banner",
                                "status_admob", "shown");
                        // The placeholder is only grown once an ad actually arrives, so a failed
                        // request leaves the layout unchanged.
                        Util.expand(emptyViewToExpand, _admobBannerView);

                        // Fades the banner in over 600 ms; setFillAfter keeps it fully opaque
                        // after the animation ends.
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(600);
                        animation.setFillAfter(true);
                        animation.setInterpolator(new AccelerateInterpolator());
                        _admobBannerView.startAnimation(animation);
                    }

                    @Override
                    public void onPresentScreen(Ad ad) {
                    }

                    @Override
                    public void onLeaveApplication(Ad ad) {
                        Util.Statistic(AppDelegateBase.getApp(), "ad_banner",
                                "status_admob", "clicked");
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
                        Util.Statistic(AppDelegateBase.getApp(), "ad_banner",
                                "status_admob", "failed");
                    }

                    @Override
                    public void onDismissScreen(Ad ad) {
                    }
                });
                // The view is added to the container before loadAd, so it is already in the
                // hierarchy when the ad arrives.
                adViewContainer.addView(_admobBannerView);
                // 创建Ad请求
                AdRequest req = new AdRequest();
                // 请求Ad
                _admobBannerView.loadAd(req);
            }
        } else if (adMode.compareTo("gdt2") == 0) {
            if (_gdtBannerView == null) {
                _adBannerMode = adMode;

                _adViewContainer = adViewContainer;
                _emptyViewToExpand = emptyViewToExpand;
                _marginViewToExpand = marginViewToExpand;
                _gdtBannerView = new BannerView(this, ADSize.BANNER,
                        AppDelegateBase.getApp().consts.GDT_APPID,
                        AppDelegateBase.getApp().consts.GDT_BANNER);

                // 设置广告刷新周期，30秒
                _gdtBannerView.setRefresh(30);

                _gdtBannerView
                        .setADListener(new AbstractBannerADListener() {
                            public void onADReceiv() {
                                Util.Statistic(AppDelegateBase.getApp(), "ad_banner", "status_gdt",
                                        "shown");
                                Log.i("gdt", "banner shown");
                                Util.expand(emptyViewToExpand, _gdtBannerView);
                                if (marginViewToExpand != null) {
                                    // The extra margin is 26 dp converted to pixels and applies to
                                    // the GDT banner only; with a density of 2.0 it becomes 52 px.
                                    Util.expand(marginViewToExpand,
                                            (int) (26 * AppDelegateBase.getApp().density));
                                }

                                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                                animation.setDuration(600);
                                animation.setFillAfter(true);
                                animation.setInterpolator(new AccelerateInterpolator());
                                _gdtBannerView.startAnimation(animation);
                            }

                            public void onNoAD(int eCode) {
                                Util.Statistic(AppDelegateBase.getApp(), "ad_banner", "status_gdt",
                                        "NoAD eCode=" + eCode);
                                Log.i("gdt", "banner" + "NoAD，eCode=" + eCode);
                                // With no ad to show, the placeholders return to their original
                                // height, as they do when the banner is dismissed.
                                onBannerHidden();
                            }
                        });

                adViewContainer.addView(_gdtBannerView);

                _gdtBannerView.loadAD();
            }
        }
    }

    /**
     * Checks once whether a package named com.tencent.mobileqq has an activity that accepts
     * ACTION_SEND with an image type, and caches the answer in isQQSupport.
     */
    public boolean isQQSupportSendGif() {
        if (isQQSupport == null) {
            isQQSupport = false;
            List<AppInfo> shareApps = getShareAppList();
            if (shareApps != null && shareApps.size() > 0) {
                for (AppInfo appInfo : shareApps) {
                    if ("com.tencent.mobileqq".equals(appInfo.appPkgName)) {
                        isQQSupport = true;
                    }
                }
            }
        }
        return isQQSupport;
    }

    private List<ResolveInfo> getShareApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");

        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }

    /**
     * Turns each resolved share activity into an AppInfo with package name, class name and label;
     * returns null only when the package manager returns null.
     */
    private List<AppInfo> getShareAppList() {
        List<AppInfo> shareAppInfos = new ArrayList<AppInfo>();
        PackageManager pManager;

        pManager = getPackageManager();
        List<ResolveInfo> shareApps = getShareApps(this);
        if (shareApps == null)
            return null;
        for (ResolveInfo mInfo : shareApps) {
            AppInfo appInfo = new AppInfo();
            appInfo.setAppPkgName(mInfo.activityInfo.packageName);
            appInfo.setAppLauncherClassName(mInfo.activityInfo.name);
            appInfo.setAppName(mInfo.loadLabel(pManager).toString());
            shareAppInfos.add(appInfo);
        }

        return shareAppInfos;
    }

    static final String APP_VERSION_OPENED = "APP_VERSION_OPENED";

    /**
     * The key includes the app version, so each new version counts as a first update until "Y" is
     * stored for it.
     */
    public boolean isFirstUpdate() {
        String value = UserDefaults.standardUserDefaults().objectForKey(
                APP_VERSION_OPENED + AppDelegateBase.getVersion());
        return value == null || value.compareTo("Y") != 0;
    }

    /**
     * In a normal market build, the first run of each version grants 50 gold, and the version is
     * marked before the dialog shows so the gift is never granted twice. Returns true when the
     * dialog is shown, so callers can wait for the listener, which runs when OK is tapped.
     */
    protected boolean checkGiftsToNewUser(DialogInterface.OnClickListener listener) {
        if (RemoteManager.sharedManager().marketOK() &&
                !RemoteManager.sharedManager().specialMarket() && isFirstUpdate()) {
            // 第一次更新
            // check if the user has updated this version
            // if it is the first time, give a gift to new user
            UserDefaults.standardUserDefaults().setObject(
                    APP_VERSION_OPENED + AppDelegateBase.getVersion(), "Y");
            int newAdd = 50;
            // Gold is added and NC_GOLD_UPDATED is posted before the dialog appears, so the
            // updated balance is already visible behind it.
            AppDelegateBase.getApp().addGold(newAdd);
            NotificationCenter.defaultCenter().postNotification("NC_GOLD_UPDATED", null);
            AlertDialog dialog = new AlertDialog.Builder(AdableFragmentActivity.this)
                    .setMessage(getString(R.string.update_gift, newAdd))
                    .setPositiveButton(R.string.app_ok, listener)
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Holds the package name, activity class name and label of one share target; only appPkgName
     * is read in this class.
     */
    private static class AppInfo {

        public String appPkgName;
        public String appLauncherClassName;
        public String appName;

        public AppInfo() {
        }

        public void setAppPkgName(String appPkgName) {
            this.appPkgName = appPkgName;
        }

        public void setAppLauncherClassName(String appLauncherClassName) {
            this.appLauncherClassName = appLauncherClassName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

    }

    /**
     * Shows a rating prompt; the positive button opens the market details page for this package
     * with a "#rate" fragment.
     */
    private void showRateMe() {
        String message = "方才见您刚成功发送" + this.getString(R.string.app_name) + "。承蒙圣恩，"
                + "若能抽出时间打个分便是真真的好，如能五星那定不辜负！！";
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + getPackageName() + "#rate")));
                    Util.Statistic(AppDelegateBase.getApp(), "rating", "market", "installed",
                            "fromWhere", "alert_click");
                } catch (ActivityNotFoundException anfe) {
                    // 打开失败
                    Toast.makeText(AdableFragmentActivity.this, "没有安装市场!", Toast.LENGTH_SHORT).show();
                    Util.Statistic(AppDelegateBase.getApp(), "rating", "market", "unInstalled",
                            "fromWhere", "settings");
                    anfe.printStackTrace();
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("不负恩泽", listener)
                .setNegativeButton("寝食难安", null)
                .show();
    }

    /**
     * Recommends the remotely configured bind app by name. The positive button always logs a
     * click, but opens a web view on the configured link only when the bind entry is marked as a
     * web view.
     */
    private void showRecommands() {
        Util.Statistic(AppDelegateBase.getApp(), "bind_app", "item", "alert_show");
        String format = "刚才您使用了" + this.getString(R.string.app_name)
                + "，攻城狮表示衷心感谢，在此再向您吐血推荐「%s」，您值得拥有！！！";
        String message = String.format(format, RemoteManager.sharedManager().bindAppName());
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Util.Statistic(AppDelegateBase.getApp(), "bind_app", "item", "click", "app_name",
                        RemoteManager.sharedManager().bindAppName());
                if (RemoteManager.sharedManager().bindIsWebview()) {
                    Intent intent = new Intent(AdableFragmentActivity.this, WebViewActivity.class);
                    WebViewActivity.switchActivity(AdableFragmentActivity.this, intent,
                            RemoteManager.sharedManager().bindAppLink(), 0, false);
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("去看看", listener)
                .setNegativeButton("不要", null)
                .show();
    }

    /**
     * Only when the remote earn flag is on and the reward is not yet claimed. The 50 gold and the
     * "Y" mark are applied only when the dialog button is tapped, so closing the dialog another
     * way leaves the reward unclaimed for a later attempt.
     */
    private void showMakeMoneyCompletedWechat() {
        String itemID = UserDefaults.standardUserDefaults().objectForKey("MakeMoneyAddToWeChat");
        if (itemID == null || itemID.compareTo("Y") != 0) {
            if (RemoteManager.sharedManager().earnFromAddingToWechat()) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("成功添加到微信，感谢您的使用，我们已经送出50金币，请查收:)")
                        .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Util.Statistic(AppDelegateBase.getApp(), "make_money", "action",
                                        "add_to_wechat");
                                UserDefaults.standardUserDefaults()
                                        .setObject("MakeMoneyAddToWeChat", "Y");
                                AppDelegateBase.getApp().addGold(50);
                                NotificationCenter.defaultCenter().postNotification("NC_GOLD_UPDATED",
                                        null);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * The remotely configured Weixin ID is copied to the clipboard before the dialog appears, so
     * it is there whichever button the user taps.
     */
    public void showRecommendWeixin() {
        final String weixinID = RemoteManager.sharedManager().recommendWeixinID();
        // Uses the older android.text ClipboardManager, which takes plain text through setText.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(weixinID);
        DialogInterface.OnClickListener confirmEvent = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Map<String, String> purchase = new HashMap<String, String>();
                purchase.put(weixinID, "YES");
                // The event records the ID as the key and YES or NO as the value, so the analytics
                // split accepts and declines per recommended ID.
                MobclickAgent.onEvent(AppDelegateBase.getApp(), "recommend_weixin", purchase);
                String txt = String.format("已将微信号(%s)复制到剪贴板，在搜索栏中直接粘贴即可~", weixinID);
                Toast.makeText(AdableFragmentActivity.this, txt, Toast.LENGTH_LONG).show();
                // getLaunchIntentForPackage returns null when the package is not installed; any
                // failure to start it is swallowed, so the user keeps the toast and the copied ID.
                try {
                    PackageManager packageManager = AdableFragmentActivity.this.getPackageManager();
                    Intent _intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                    startActivity(_intent);
                } catch (Exception e) {
                }
            }
        };

        DialogInterface.OnClickListener cancelEvent = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Map<String, String> purchase = new HashMap<String, String>();
                purchase.put(weixinID, "NO");
                MobclickAgent.onEvent(AppDelegateBase.getApp(), "recommend_weixin", purchase);
            }
        };
        String title = String.format("微信号已复制！求关注", weixinID);
        // The body repeats the ID and gives the steps to follow it by pasting the copied ID into
        // search.
        String content = String.format("关注微信号(%s)，将不定期推送好玩资讯!\n\n您只需 打开微信->搜索->粘贴微信号->加关注",
                weixinID);

        MyAlertDialog d = new MyAlertDialog(this, title, content, "关注", confirmEvent, "取消",
                cancelEvent);
        d.show();
    }
}
