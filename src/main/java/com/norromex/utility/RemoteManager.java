/*
 * Keeps a remotely fetched app configuration in the default SharedPreferences and serves each
 * setting through a getter on one lazily created instance. updateConfig must run first: it binds
 * mPreferences, then an AsyncTask downloads the config over HTTP on a background thread. Its
 * onPostExecute parses the JSON on the main thread, derives every value, writes them all in a
 * single commit and then posts NC_REMOTE_MANAGER_UPDATED. Until mPreferences is bound, each getter
 * returns its hard-coded default. moduleEnable also records which modules were initialised, so
 * AppDelegateBase.yuyiModuleInit runs once per module until moduleUnInit resets that record.
 */
package com.norromex.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.norromex.app.AppDelegateBase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RemoteManager {
	// 一些常用的固定配置
	public final static int WALL_NONE = 0;
	/**
	 * Named values for the stored wallMode integer; wallMode() returns whatever integer was
	 * stored, without checking it against these.
	 */
	public final static int WALL_YOU_2B_MI = 1;
	public final static int WALL_DIANLE = 2;
	public final static int WALL_RANDOM = 3;
	
	/**
	 * Fallback for recommendWeixinID, used both while preferences are unbound and when the config
	 * has no weixinID entry.
	 */
	static final String DEFAULT_WEIXIN = "示例公众号";
	
	/**
	 * Key of the chosen recommendation's id; recommandUrl, recommandUrlFallback and
	 * recommandImageUrl return "" whenever the value stored here is empty.
	 */
	static final String KEY_RECOMMAND_ID = "KEY_RECOMMAND_ID";
	static final String KEY_AD_BANNER_MODE = "adBannerMode";
	
	static final String KEY_RECOMMAND_IMAGE = "KEY_RECOMMAND_IMAGE";
	static final String KEY_RECOMMAND_URL = "KEY_RECOMMAND_URL";
	static final String KEY_RECOMMAND_URL_FALLSAFE = "KEY_RECOMMAND_URL_FALLSAFE";
	static final String KEY_RECOMMAND_WEBVIEW = "KEY_RECOMMAND_WEBVIEW";
	static final String KEY_RECOMMAND_WEBVIEW_INNER = "KEY_RECOMMAND_WEBVIEW_INNER";
	
	/**
	 * Read through UserDefaults while parsing recommendations: an entry whose id equals this
	 * stored value is skipped. KEY_RECOMMENDS names the config array that is scanned.
	 */
	public static final String KEY_LAST_RECOMMAND = "last_recommand";
	public static final String KEY_RECOMMENDS = "recommends";
	
	/**
	 * Most of these names act as both the JSON config key and the preference key, so onPostExecute
	 * reads a value under a name and stores the result under the same name; marketOK is the
	 * exception, derived from the verifying_<version> list.
	 */
	static final String KEY_AUTO_OPEN = "autoOpen";
	static final String KEY_FREE_EDITION = "freeEdition";
	static final String KEY_SPECIAL_MARKET = "specialMarket";
	static final String KEY_MARKET_OK = "marketOK";
	static final String KEY_SHOW_GET_MONEY_FROM_INVITE = "showGetMoneyFromInvite";
	static final String KEY_INVITE_FRIEND_LIMITS = "inviteFriendLimits";
	static final String KEY_INVITE_FRIEND_PRICE = "inviteFriendPrice";
	static final String KEY_FORCE_RANK = "forceRank";
	static final String KEY_WALL_MODE = "wallMode";
	static final String KEY_FREE_LIST = "freeList";
	static final String KEY_MODULE_ENABLE = "moduleEnable";
    static final String KEY_DEFAULT_XUAN_NAME = "defaultXuanName";
    /**
     * Stored from the nested bindApp object, whose own keys are webview, scheme, name and url; the
     * scheme is kept as the bind package name.
     */
    static final String KEY_BIND_IS_WEB_VIEW = "bindIsWebView";
    static final String KEY_BIND_PACKAGE_NAME = "bindPackageName";
    static final String KEY_BIND_APP_NAME = "bindAppName";
    static final String KEY_BIND_APP_LINK = "bindAppLink";
    static final String SEND_BTN_STYLE = "sendBtnStyle";
    static final String UNLOCK_FROM_SELECT_VIEW = "unlockFromSelectView";
    
    static final String GIF_WITH_PICFRAME = "gifWithPicframe";
    
    static final String KEY_EARN_FROM_ADDING_TO_WECHAT = "earnFromAddingToWechat";
    
    static final String KEY_WEIXIN_ID = "weixinID"; //!< 推荐的公众号id
	
	
	/**
	 * forceRank() falls back to FORCE_RANK0; the other two are the remaining named values of that
	 * stored integer.
	 */
	static final int FORCE_RANK0 = 0;
	static final int FORCE_RANK1 = 1;
	static final int FORCE_RANK2 = 2;
	
	
	/**
	 * Builds the per-version config key that lists channels under review; version 12 gives
	 * "verifying_12", and if the current channel is in that list marketOK is stored as false.
	 */
	public static String VERIFYING_CHANNELS(int nVer) {return "verifying_" + nVer;}
	
	static RemoteManager instance = null;
	/**
	 * Creates the single instance on first use; its preferences stay unbound, and every getter
	 * returns defaults, until updateConfig is called.
	 */
	public static RemoteManager sharedManager() {
		if (instance == null) {
			instance = new RemoteManager();
		}
		return instance;
	}	
	
	/**
	 * Null until updateConfig runs; every getter checks it first.
	 */
	SharedPreferences mPreferences;	
	/**
	 * Module names that have already gone through yuyiModuleInit since construction or the last
	 * moduleUnInit.
	 */
	Set<String> moduleInited;
	
	private RemoteManager() {
		mPreferences = null;
		moduleInited = new HashSet<String>();
	}
	
	/**
	 * Returns whether the stored moduleEnable set holds strModule and, on the first true result
	 * for that name, calls AppDelegateBase.yuyiModuleInit, so a module's setup runs when it is
	 * first queried rather than when the config arrives.
	 */
	public boolean moduleEnable(String strModule) {
		boolean ret = false;
		if (mPreferences != null) {
			// A missing key yields an empty set, so every module reads as disabled.
			Set<String> modules = mPreferences.getStringSet(KEY_MODULE_ENABLE, new HashSet<String>());
			ret = modules.contains(strModule);
		}
		
		// The name is recorded before the init call, so a moduleEnable check made during that init
		// returns true without starting the init a second time.
		if (ret && !moduleInited.contains(strModule)) {
			moduleInited.add(strModule);
			// 初始化module
			AppDelegateBase.yuyiModuleInit(strModule);
		}
		return ret;
	}
	
	/**
	 * Swaps in a fresh set, so the next moduleEnable call for each enabled module runs its init
	 * again.
	 */
	public void moduleUnInit() {
		moduleInited = new HashSet<String>();
	}
	
	/**
	 * True only when strId is in the set stored from the config's freeList array.
	 */
	public boolean isFreeItem(String strId) {
		boolean ret = false;
		if (mPreferences != null) {
			Set<String> items = mPreferences.getStringSet(KEY_FREE_LIST, new HashSet<String>());
			ret = items.contains(strId);
		}
		return ret;
	}
	
	public boolean autoOpen() {
		boolean ret = false;
		if (mPreferences != null) {
			ret = mPreferences.getBoolean(KEY_AUTO_OPEN, false);
		}
		return ret;
	}
	
	/**
	 * True when the config's specialMarket list contained this app's channel at the last update.
	 */
	public boolean specialMarket() {
		boolean ret = false;
		if (mPreferences != null) {
			ret = mPreferences.getBoolean(KEY_SPECIAL_MARKET, false);
		}
		return ret;
	}
	
	/**
	 * After an update this is false only if the current channel is in this version's verifying
	 * list; it is true otherwise, including when that list is absent.
	 */
	public boolean marketOK() {
		// 默认为false，不能通过审核
		boolean ret = false;
		if (mPreferences != null) {
			ret = mPreferences.getBoolean(KEY_MARKET_OK, false);
		}
		return ret;
	}
	
	/**
	 * Reads the showGetMoneyFromInvite flag, which an update sets only when the config value is
	 * exactly the string "true".
	 */
	public boolean showInviteBeforeWall() {
		boolean ret = false;
		if (mPreferences != null) {
			ret = mPreferences.getBoolean(KEY_SHOW_GET_MONEY_FROM_INVITE, false);
		}
		return ret;
	}
	
	/**
	 * The fallback of 1 here is the same as the one used while parsing, so a missing config key
	 * and unbound preferences give the same limit.
	 */
	public int inviteFriendLimits() {
		int value = 1;
		if (mPreferences != null) {
			value = mPreferences.getInt(KEY_INVITE_FRIEND_LIMITS, 1);
		}
		return value;
	}
	
	/**
	 * Same 50 fallback as in parsing.
	 */
	public int inviteFriendPrice() {
		int value = 50;
		if (mPreferences != null) {
			value = mPreferences.getInt(KEY_INVITE_FRIEND_PRICE, 50);
		}
		return value;
	}
	
	public int forceRank() {
		int value = FORCE_RANK0; // 默认值为0 
		if (mPreferences != null) {
			value = mPreferences.getInt(KEY_FORCE_RANK, FORCE_RANK0);
		}
		return value;
	}
	
	public int wallMode() {
		int value = WALL_DIANLE;
		if (mPreferences != null) {
			value = mPreferences.getInt(KEY_WALL_MODE, WALL_DIANLE);
		}
		return value;
	}
	
	/**
	 * Integer stored from the config, falling back to 0 as parsing does.
	 */
	public int sendBtnStyle() {
		int value = 0;
		if (mPreferences != null) {
			value = mPreferences.getInt(SEND_BTN_STYLE, 0);
		}
		return value;
	}
	
	public int unlockFromSelectView() {
		int value = 0;
		if (mPreferences != null) {
			value = mPreferences.getInt(UNLOCK_FROM_SELECT_VIEW, 0);
		}
		return value;
	}
	
	public boolean gifWithPicframe() {
		boolean ret = false;
		if (mPreferences != null) {
			ret = mPreferences.getBoolean(GIF_WITH_PICFRAME, false);
		}
		return ret;
	}
	
	public boolean earnFromAddingToWechat() {
		boolean ret = true;
		if (mPreferences != null) {
			ret = mPreferences.getBoolean(KEY_EARN_FROM_ADDING_TO_WECHAT, true);
		}
		return ret;
	}
	
	
	public String defaultXuanName() {
		String strValue = "";
		if (mPreferences != null) {
			strValue = mPreferences.getString(KEY_DEFAULT_XUAN_NAME, "");
		}
		return strValue;
	}
	
	/**
	 * The four bind values describe one companion app; bindAppName and bindAppLink return ""
	 * unless bindPackageName is non-empty, so an empty scheme turns off the whole binding.
	 */
	public boolean bindIsWebview() {
		boolean ret = false;
		if (mPreferences != null) {
			ret = mPreferences.getBoolean(KEY_BIND_IS_WEB_VIEW, false);
		}
		return ret;
	}
	
	public String bindPackageName() {
		String strValue = "";
		if (mPreferences != null) {
			strValue = mPreferences.getString(KEY_BIND_PACKAGE_NAME, "");
		}
		return strValue;
	}
	
	public String bindAppName() {
		String strValue = "";
		// With no package name stored, a leftover name is not returned.
		if (bindPackageName().length() > 0) {
			if (mPreferences != null) {
				strValue = mPreferences.getString(KEY_BIND_APP_NAME, "");
			}
		}
		return strValue;
	}
	
	public String bindAppLink() {
		String strValue = "";
		if (bindPackageName().length() > 0) {
			if (mPreferences != null) {
				strValue = mPreferences.getString(KEY_BIND_APP_LINK, "");
			}
		}
		return strValue;
	}
	
	public String adBannerMode() {
		String mode = "";
		if (mPreferences != null) {
			mode = mPreferences.getString(KEY_AD_BANNER_MODE, "");
		}
		return mode;
	}
	
	/**
	 * Flags of the chosen recommendation, stored true only when its webview or webviewInner value
	 * was exactly "true".
	 */
	public boolean recommandIsWebview() {
		boolean ret = false;
		if (mPreferences != null) {
			ret = mPreferences.getBoolean(KEY_RECOMMAND_WEBVIEW, false);
		}
		return ret;
	}
	
	public boolean recommandWebviewIsInner() {
		boolean ret = false;
		if (mPreferences != null) {
			ret = mPreferences.getBoolean(KEY_RECOMMAND_WEBVIEW_INNER, false);
		}
		return ret;
	}
	
	/**
	 * Empty when no recommendation qualified at the last update; the URL and image getters depend
	 * on it.
	 */
	public String recommandID() {
		String strValue = "";
		if (mPreferences != null) {
			strValue = mPreferences.getString(KEY_RECOMMAND_ID, "");
		}
		return strValue;
	}
	
	public void clearRecommandID() {
		AppDelegateBase.getSharedPreferences().edit().putString(KEY_RECOMMAND_ID, "").commit();
	}
	
	/**
	 * Returns "" while recommandID is empty, even if a URL is still stored.
	 */
	public String recommandUrl() {
		String strValue = "";
		if (recommandID().length() > 0) {
			if (mPreferences != null) {
				strValue = mPreferences.getString(KEY_RECOMMAND_URL, "");
			}
		}
		return strValue;
	}
	
	/**
	 * Stored as "" when the chosen entry had no urlFallback, since that key is not required.
	 */
	public String recommandUrlFallback() {
		String strValue = "";
		if (recommandID().length() > 0) {
			if (mPreferences != null) {
				strValue = mPreferences.getString(KEY_RECOMMAND_URL_FALLSAFE, "");
			}
		}
		return strValue;
	}
	
	public String recommandImageUrl() {
		String strValue = "";
		if (recommandID().length() > 0) {
			if (mPreferences != null) {
				strValue = mPreferences.getString(KEY_RECOMMAND_IMAGE, "");
			}
		}
		return strValue;
	}
	
	/**
	 * The config's weixinID overrides DEFAULT_WEIXIN; when the key is missing, parsing stores
	 * DEFAULT_WEIXIN itself.
	 */
	public String recommendWeixinID() {
		String strValue = DEFAULT_WEIXIN;
		if (mPreferences != null) {
			strValue = mPreferences.getString(KEY_WEIXIN_ID, DEFAULT_WEIXIN);
		}
		return strValue;
	}

	/**
	 * Binds mPreferences synchronously before the fetch starts, so getters read previously stored
	 * values at once and keep doing so if the fetch fails; new values arrive later through
	 * onPostExecute and the notification.
	 */
	public void updateConfig(final Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        
        // doInBackground runs off the main thread and only does network I/O; onPostExecute runs on
        // the main thread, where all parsing, preference writes and the notification happen.
        AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>() {
        	
			@Override
			protected String doInBackground(Void... params) {
				// Stays empty on any exception, so a failed or timed-out fetch hands "" to
				// onPostExecute.
				String strResult = "";
				try
			    {
					String f = "config";
					
			        // For package com.example.app this gives CONFIG_URL_PREFIX +
			        // "?p=com.example.app&pt=android&f=config"; the package name is inserted
			        // without URL encoding.
			        String urlPath = ConstBase.CONFIG_URL_PREFIX + "?p=" + context.getPackageName() + "&pt=android&f="+ f;
			        URL url = new URL(urlPath);
			        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			        // Only reads are limited, to 5000 ms; no connect timeout is set here.
			        conn.setReadTimeout(1000 * 5);
			        conn.setRequestMethod("GET");
	
			        // try-with-resources closes the stream and the finally disconnects, whether
			        // reading succeeds or throws.
			        try (InputStream inStream = conn.getInputStream()) {
			            InputStreamReader read = new InputStreamReader(inStream);
			            BufferedReader bufferedReader = new BufferedReader(read);
			            String lineTxt = null;
			            StringBuffer sb = new StringBuffer();
			            // Decodes with the platform default charset, UTF-8 on Android; readLine
			            // drops the original line ends and each line is given "\n", so a non-empty
			            // body always ends with a newline.
			            while((lineTxt = bufferedReader.readLine()) != null) {
			            	sb.append(lineTxt).append("\n");
			            }
			            strResult = sb.toString();
			        } finally {
			            conn.disconnect();
			        }
			    } catch (Exception e) {
			    }
				return strResult;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					// An empty or malformed body is still passed to JsonHelper.toMap; nothing is
					// stored and nothing is posted unless it returns a map.
					Map<String, Object> map = JsonHelper.toMap(result);
					if (map != null){
	                    String defaultXuanName = EncodeHelper.decodeString(map, KEY_DEFAULT_XUAN_NAME);
						
	                    // Boolean settings must be exactly the string "true"; any other value or a
	                    // missing key gives false.
	                    String strItem = EncodeHelper.decodeString(map, KEY_AUTO_OPEN);
	                    boolean autoOpen = false;
	                    if (strItem != null && strItem.equals("true")) {
	                    	autoOpen = true;
	                    }
	                    
	                    String adBannerMode = EncodeHelper.decodeString(map, KEY_AD_BANNER_MODE);
	                    
	                    strItem = EncodeHelper.decodeString(map, KEY_SHOW_GET_MONEY_FROM_INVITE);
	                    boolean showGetMoneyFromInvite = false;
	                    if (strItem != null && strItem.equals("true")) {
	                    	showGetMoneyFromInvite = true;
	                    }
	                    
	                    // 1 and 50 are passed to decodeInt as fallbacks, the same defaults the
	                    // getters use.
	                    int inviteFriendLimits = EncodeHelper.decodeInt(map, KEY_INVITE_FRIEND_LIMITS, 1);
	                    int inviteFriendPrice = EncodeHelper.decodeInt(map, KEY_INVITE_FRIEND_PRICE, 50);
	                    
	                    // The config lists channels, but only membership is stored: a list
	                    // ["a","b"] with channel "b" stores true.
	                    List<String> insecureMarkets = EncodeHelper.decodeList(map, KEY_SPECIAL_MARKET);
	                    boolean specialMarket = false;
	                    if (insecureMarkets != null) {
	                    	if (insecureMarkets.contains(AppDelegateBase.getChannel())) {
	                    		specialMarket = true;
	                    	}
	                    }
	                    // 新的审核情况
	                    List<String> verifyingMarkets = EncodeHelper.decodeList(map, VERIFYING_CHANNELS(AppDelegateBase.getVersion()));
	                    // Starts true and turns false only when this version's verifying list
	                    // names the current channel.
	                    boolean marketOK = true;
	                    if (verifyingMarkets != null) {
	                    	if (verifyingMarkets.contains(AppDelegateBase.getChannel())) {
	                    		marketOK = false;
	                    	}
	                    }
	                    
	                    int forceRank = EncodeHelper.decodeInt(map, KEY_FORCE_RANK, FORCE_RANK0);
	                    int wallMode = EncodeHelper.decodeInt(map, KEY_WALL_MODE, WALL_NONE);
	                    
	                    int sendBtnStyle = EncodeHelper.decodeInt(map, SEND_BTN_STYLE, 0);
	                    
	                    int unlockFromSelectView = EncodeHelper.decodeInt(map, UNLOCK_FROM_SELECT_VIEW, 0);
	                    
	                    strItem = EncodeHelper.decodeString(map, GIF_WITH_PICFRAME);
	                    boolean gifWithPicframe = false;
	                    if (strItem != null && strItem.equals("true")) {
	                    	gifWithPicframe = true;
	                    }
	                    
	                    strItem = EncodeHelper.decodeString(map, KEY_EARN_FROM_ADDING_TO_WECHAT);
	                    boolean earnFromAddingToWechat = false;
	                    if (strItem != null && strItem.equals("true")) {
	                    	earnFromAddingToWechat = true;
	                    }
	                    
                        
	                    // When bindApp is absent, all four bind values are written as false or "",
	                    // which clears any earlier binding.
	                    Map<String, ?> bindApp = EncodeHelper.decodeMap(map, "bindApp");
	                    boolean bindIsWebview = false;
	                    String bindPackageName = "";
	                    String bindAppName = "";
	                    String bindAppLink = "";
	                    if (bindApp != null) {
	                        strItem = EncodeHelper.decodeString(bindApp, "enable");
	                        if (strItem != null && strItem.equals("true")) {
	                        }
	                        strItem = EncodeHelper.decodeString(bindApp, "webview");
	                        bindIsWebview = (strItem != null && strItem.equals("true")); 
	                        strItem = EncodeHelper.decodeString(bindApp, "scheme");
	                        bindPackageName = (strItem != null) ? strItem : "";
	                        strItem = EncodeHelper.decodeString(bindApp, "name");
	                        bindAppName = (strItem != null) ? strItem : "";
	                        strItem = EncodeHelper.decodeString(bindApp, "url");
	                        bindAppLink = (strItem != null) ? strItem : "";
	                    }
	                    
	                    // Entries are scanned in order and the first one wins if it has id,
	                    // scheme, image, url and webview keys, its scheme package is not
	                    // installed, and its id differs from the last recommendation; if none
	                    // qualifies, the empty defaults below are stored, clearing the previous
	                    // choice.
	                    List<?> recommends = EncodeHelper.decodeList(map, KEY_RECOMMENDS);
	                    String recommandID= "";
	                    String recommandURL= "";
	                    String recommandURLFallsafe= "";
	                    String recommandImage= "";
	                    boolean recommandWebview= false;
	                    boolean recommandWebviewInner = false;
	                    if (recommends != null) {
	                    	// 找到第一个满足条件的来使用
	                        for (int i=0;i<recommends.size();++i) {
	                        	@SuppressWarnings("unchecked")
								Map<String, Object> recommand= (Map<String, Object>)recommends.get(i);
	                            if (
	                            		recommand.containsKey("id") 
	                            		&& recommand.containsKey("scheme") 
	                            		&& recommand.containsKey("image")
	                            		&& recommand.containsKey("url") 
	                            		&& recommand.containsKey("webview") 
	                            	) {
	                            	// id, scheme, url, image and the flags are cast to String, so
	                            	// their JSON values must be strings.
	                            	String id = (String)recommand.get("id");
	                            	// Null when nothing was recorded, which lets any id pass the
	                            	// comparison below.
	                            	String lastRecommandID = UserDefaults.standardUserDefaults().objectForKey(KEY_LAST_RECOMMAND);
	                                // Example: entry A whose scheme is installed is skipped, and
	                                // entry B with an uninstalled scheme and an id other than the
	                                // last one is chosen, ending the loop.
	                                if (!AppDelegateBase.isPackageInstalled((String) recommand.get("scheme"))
	                                		&& id != null
	                                		&& (lastRecommandID == null || id.compareTo(lastRecommandID) != 0)
	                                	) {//find it now, then break, so next other same item will ignored
	                                    recommandID = (String) recommand.get("id");
	                                    recommandURL = (String) recommand.get("url");
	                                    // urlFallback and webviewInner are optional, since the key
	                                    // check above does not require them.
	                                    String strUrlFallback = (String) recommand.get("urlFallback");
	                                    recommandURLFallsafe = (strUrlFallback != null) ? strUrlFallback : "";
	                                    recommandImage = (String) recommand.get("image");
	                                    String strWebview = (String) recommand.get("webview");
	                                    recommandWebview = (strWebview != null && strWebview.equals("true"));
	                                    String strWebviewInner = (String) recommand.get("webviewInner");
	                                    recommandWebviewInner = (strWebviewInner != null && strWebviewInner.equals("true"));	                                    
	                                    break;
	                                }
	                            }
	                        }
	                    }
	                    // moduleEnable is a JSON object of name to boolean; only names
	                    // decodeBoolean reads as true enter the stored set, so
	                    // {"x":true,"y":false} stores {"x"}.
	                    Set<String> moduleEnable = new HashSet<String>();
	                    Map<String, ?> modules = EncodeHelper.decodeMap(map, KEY_MODULE_ENABLE);
	                    if (modules != null) {
	                    	for (String strKey : modules.keySet()) {
	                    		boolean enable = EncodeHelper.decodeBoolean(modules, strKey, false);
	                    		if (enable) {
	                    			moduleEnable.add(strKey);
	                    		}
	                    	}
	                    }
	                    
	                    // The freeList array is copied into a set, so duplicate ids collapse into
	                    // one entry.
	                    Set<String> freeList = new HashSet<String>();
	                    List<String> list = EncodeHelper.decodeList(map, KEY_FREE_LIST);
	                    if (list != null) {
	                    	for (String strId : list) {
	                    		freeList.add(strId);
	                    	}
	                    }
	                    
	                    String weixinID = EncodeHelper.decodeString(map, KEY_WEIXIN_ID);
	                    if (weixinID == null) weixinID = DEFAULT_WEIXIN;
	                    
						// Every key goes into one editor with a synchronous commit, so a getter
						// never sees half an update; because all keys are rewritten, a setting
						// missing from this config gets its parse default rather than keeping the
						// older value.
						mPreferences.edit()
		                .putBoolean(KEY_AUTO_OPEN, autoOpen)
		                .putBoolean(KEY_SHOW_GET_MONEY_FROM_INVITE, showGetMoneyFromInvite)
		                .putInt(KEY_INVITE_FRIEND_LIMITS, inviteFriendLimits)
		                .putInt(KEY_INVITE_FRIEND_PRICE, inviteFriendPrice)
		                .putBoolean(KEY_SPECIAL_MARKET, specialMarket)
		                .putBoolean(KEY_MARKET_OK, marketOK)
		                .putInt(KEY_FORCE_RANK, forceRank)
		                .putInt(KEY_WALL_MODE, wallMode)	                
		                .putInt(SEND_BTN_STYLE, sendBtnStyle)
		                .putInt(UNLOCK_FROM_SELECT_VIEW, unlockFromSelectView)
		                .putBoolean(GIF_WITH_PICFRAME, gifWithPicframe)
		                .putBoolean(KEY_EARN_FROM_ADDING_TO_WECHAT, earnFromAddingToWechat)
		                .putString(KEY_DEFAULT_XUAN_NAME, defaultXuanName)
		                .putBoolean(KEY_BIND_IS_WEB_VIEW, bindIsWebview)
		                .putString(KEY_BIND_PACKAGE_NAME, bindPackageName)
		                .putString(KEY_BIND_APP_NAME, bindAppName)
		                .putString(KEY_BIND_APP_LINK, bindAppLink)
	                	.putString(KEY_AD_BANNER_MODE, adBannerMode)
		                .putString(KEY_RECOMMAND_ID, recommandID)
		                .putString(KEY_RECOMMAND_URL, recommandURL)
		                .putString(KEY_RECOMMAND_URL_FALLSAFE, recommandURLFallsafe)
		                .putString(KEY_RECOMMAND_IMAGE, recommandImage)
		                .putBoolean(KEY_RECOMMAND_WEBVIEW, recommandWebview)
		                .putBoolean(KEY_RECOMMAND_WEBVIEW_INNER, recommandWebviewInner)
		                .putStringSet(KEY_MODULE_ENABLE, moduleEnable)
		                .putStringSet(KEY_FREE_LIST, freeList)
		                .putString(KEY_WEIXIN_ID, weixinID)
		                .commit();
						
						// 刷新完成的消息
						NotificationCenter.defaultCenter().postNotification("NC_REMOTE_MANAGER_UPDATED", null);
					}
				}
			}
		};
		// AsyncTask.execute must be called on the main thread; each updateConfig call starts a new
		// fetch.
		task.execute();
	}
}
