/*
 * Holds one shared WeChat API handle and sends content through it. The content can be GIF
 * emoticons, sent either as a new message or as the reply to a content request from WeChat, or
 * text, images and an app-promotion web page. It can also write GIFs or thumbnails to a temp file
 * for other apps to receive through intents. The emoticon senders check the installed WeChat
 * version and may show a warning dialog whose buttons do the sending. Every emoticon path ends in
 * _doSendToWenxin. The caller must assign mWeixin before sending, and lastMessage tells
 * WXEntryActivityBase which web share went out last.
 */
package com.norromex.utility.WeChat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.norromex.app.AppDelegateBase;
import com.norromex.libview.GifDecoder;
import com.norromex.utility.ConstBase;
import com.norromex.utility.FileHelper;
import com.norromex.utility.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class WeixinManager {

	/**
	 * Created lazily in sharedManager, which checks for null before and inside the class lock so
	 * that only one instance is built.
	 */
	private static WeixinManager  	instance = null;
	public static WeixinManager sharedManager()
	{
		if(instance == null){
			synchronized(WeixinManager.class){
				if(instance==null)
					instance = new WeixinManager();
			}
		}
		
		return instance;
	}
	private WeixinManager()
	{
	}
	
	/**
	 * Public and never assigned in this class, so callers must set it. Several senders return
	 * false or skip their work while it is null.
	 */
	public IWXAPI 				mWeixin;
	/**
	 * 401 after a timeline web share and 402 after any other web share. WXEntryActivityBase reads
	 * it and resets it to 0.
	 */
	public int					lastMessage;
	
	public boolean isWeixinInstalled()
	{
		if(mWeixin==null)
			return false;
		
		return mWeixin.isWXAppInstalled();
	}
	
	public boolean sendEmotionRespToWeixin(final Activity context,
			String gifPath, String thumbPath, final String transation) {
		// Both files are read into memory before the call; if either read gives null,
		// _doSendToWenxin returns false.
		final byte[] gifContent = FileHelper.readBytes(gifPath);
		final byte[] thumbContent = FileHelper.readBytes(thumbPath);
		return sendEmotionRespToWeixin2(context, gifContent, thumbContent, transation);
	}
	
	/**
	 * Replies to a content request from WeChat (fromWeixin true) with the given transaction. The
	 * calling activity is always finished, either here or from a dialog button.
	 */
	public boolean sendEmotionRespToWeixin2(final Activity context,
			final byte[] gifContent, final byte[] thumbContent, final String transation) {
		
		if (mWeixin == null)
			return false;

		// Stays 0 with an empty name when the package lookup fails, for example when WeChat is not
		// installed. The code 0 then forces the old API below.
		int WXVersionNum = 0;
		String WXVersionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"com.tencent.mm", 0);
			WXVersionNum = info.versionCode;
			WXVersionName = info.versionName;
		} catch (Exception e) {
			Log.e("show", "Error getting version");
		}

		boolean forceOldAPI = false;

		// Below version code 216 the emoticon is sent as a plain image. For example, code 200 sets
		// forceOldAPI to true.
		if (WXVersionNum < 216) {
			forceOldAPI = true;
		}

		// The first warning appears only when that old build also reports the name 4.3. Its hide
		// flag is stored apart from the flag of the second warning.
		if (WXVersionNum < 216
				&& WXVersionName.compareTo("4.3") == 0) {
			SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(context
							.getApplicationContext());
			boolean hidden = p.getBoolean("homeviewWXBugHidden", false);
			if (!hidden) {
				// Both buttons send the emoticon as a static image and finish the activity. The
				// negative button also stores the hide flag, so later calls skip this dialog.
				new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("将以静态表情发送")
						.setMessage(
								"请下载2012年11月19日后发布的微信4.3版本（该日期之前的微信4.3版本需要手动升级），即可正确发送动态表情")
						.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										_doSendToWenxin(true, true, gifContent, thumbContent, transation);
										context.finish();
									}

								})
						.setNegativeButton("不再提醒",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										PreferenceManager
												.getDefaultSharedPreferences(
														context.getApplicationContext())
												.edit()
												.putBoolean(
														"homeviewWXBugHidden",
														true).commit();
										_doSendToWenxin(true, true, gifContent, thumbContent, transation);
										context.finish();
									}

								}).show();
				// Returns false while the dialog is showing; the result of the send done by a
				// button is never reported back.
				return false;
			}
		}

		// A supported-API level at or below the timeline constant, with any name other than 4.3,
		// also forces the old API. The warning appears only while its flag is unset; otherwise
		// sending goes on below.
		if (mWeixin.getWXAppSupportAPI() <= ConstBase.WX_TIMELINE_SUPPORTED_VERSION
				&& WXVersionName.compareTo("4.3") != 0) {

			forceOldAPI = true;

			SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(context
							.getApplicationContext());
			boolean hidden = p.getBoolean("homeviewWXOldHidden", false);
			if (!hidden) {
				new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("将以静态表情发送")
						.setMessage("请下载2012年11月19日后发布的微信4.3版本，即可发送动态表情")
						.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										_doSendToWenxin(true, true, gifContent, thumbContent, transation);
										context.finish();
									}

								})
						.setNegativeButton("不再提醒",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										PreferenceManager
												.getDefaultSharedPreferences(
														context.getApplicationContext())
												.edit()
												.putBoolean(
														"homeviewWXOldHidden",
														true).commit();
										_doSendToWenxin(true, true, gifContent, thumbContent, transation);
										context.finish();
									}

								}).show();

				return false;
			}

		}
		
		// forceOldAPI can be true here when a version check matched but its dialog was hidden. For
		// example, code 200 named 4.3 with the first flag set skips both dialogs and sends a
		// static image.
		boolean ret = _doSendToWenxin(forceOldAPI, true, gifContent, thumbContent, transation);
		context.finish();
		return ret;
	}
	
	public boolean sendEmotionToWeixin(final Context context,
			String gifPath, String thumbPath) {
		final byte[] gifContent = FileHelper.readBytes(gifPath);
		final byte[] thumbContent = FileHelper.readBytes(thumbPath);
		return sendEmotionToWeixin2(context, gifContent, thumbContent);
	}
	
	/**
	 * Sends a new emoticon message (fromWeixin false). Unlike the reply path, it has no
	 * version-code check and finishes no activity.
	 */
	public boolean sendEmotionToWeixin2(final Context context,
			final byte[] gifContent, final byte[] thumbContent) {

		if (mWeixin == null)
			return false;

		// If the lookup fails the name stays empty, which is not 4.3, so only the supported-API
		// level decides the check below.
		String WXVersionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"com.tencent.mm", 0);
			WXVersionName = info.versionName;
		} catch (Exception e) {
			Log.e("show", "Error getting version");
		}

		boolean forceOldAPI = false;

		if (mWeixin.getWXAppSupportAPI() <= ConstBase.WX_TIMELINE_SUPPORTED_VERSION
				&& WXVersionName.compareTo("4.3") != 0) {

			forceOldAPI = true;

			SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(context
							.getApplicationContext());
			boolean hidden = p.getBoolean("homeviewWXOldHidden", false);
			if (!hidden) {
				new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("将以静态表情发送")
						.setMessage("请下载2012年11月19日后发布的微信4.3版本，即可发送动态表情")
						.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The buttons send a static image through the new-message
										// path; their result is dropped.
										_doSendToWenxin(true, false, gifContent, thumbContent, null);
									}

								})
						.setNegativeButton("不再提醒",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										PreferenceManager
												.getDefaultSharedPreferences(
														context.getApplicationContext())
												.edit()
												.putBoolean(
														"homeviewWXOldHidden",
														true).commit();
										_doSendToWenxin(true, false, gifContent, thumbContent, null);
									}

								}).show();

				return false;
			}

		}
		
		return _doSendToWenxin(forceOldAPI, false, gifContent, thumbContent, null);
	}
	
	/**
	 * Builds one media message, then either answers a content request through sendResp with the
	 * caller's transaction or sends a new request. Returns false when the handle or either byte
	 * array is null, or when any step throws.
	 */
	private boolean _doSendToWenxin(final boolean forceOldAPI,
			final boolean fromWeixin, byte[] gifContent, byte[] thumbContent, String transaction) {

		if (mWeixin == null)
			return false;
		if (gifContent == null || thumbContent == null)
			return false;

		try {
			WXMediaMessage msg = new WXMediaMessage();
			// Data that GifDecoder does not see as a GIF is sent as a still image, even when the
			// new API is allowed.
			if (forceOldAPI || !GifDecoder.isGifImage(gifContent)) {
				WXImageObject imgObj = new WXImageObject(gifContent);
				msg.mediaObject = imgObj;
			} else {
				WXEmojiObject imgObj = new WXEmojiObject(gifContent);
				msg.mediaObject = imgObj;
			}
			msg.description = "";

			msg.thumbData = thumbContent;

			if (fromWeixin) {
				GetMessageFromWX.Resp msgResp = new GetMessageFromWX.Resp();

				msgResp.transaction = transaction;
				msgResp.message = msg;

				mWeixin.sendResp(msgResp);
			} else {
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction is "img" followed by the current time in milliseconds.
				req.transaction = "img" + String.valueOf(System.currentTimeMillis());
				req.message = msg;

				mWeixin.sendReq(req);
			}
		} catch (Throwable e) {
			return false;
		}
		return true;
	}

	/**
	 * Writes the GIF to a temp file and returns its file URI as the activity result. If the caller
	 * gave an output URI outside this app's data directory, the file is also copied there.
	 */
	public void sendRespToApp(Activity activity, byte[] gifContent, byte[] thumbContent,
			Bundle bundle) {
		// This method only reads the index, so with an unchanged stored value every call
		// overwrites the same file. For example, index 0 gives the product path followed by
		// tmp/cur0.gif.
		int index = PreferenceManager.getDefaultSharedPreferences(AppDelegateBase.getApp()).getInt("gif_tmp_index", 0);
		String mCurFile = String.format("%stmp/cur%d.gif",ConstBase.getLocalProductPath(), index);
		FileOutputStream out = null;
		BufferedOutputStream sream = null;
		try {
			File f = new File(mCurFile);
			// Creates the tmp directory the first time it is used.
			f.getParentFile().mkdirs();
			out = new FileOutputStream(mCurFile);
			sream = new BufferedOutputStream(out);
			sream.write(gifContent);
			sream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A null path marks the write as failed, so the result becomes RESULT_CANCELED.
			mCurFile = null;
		} finally {
			// The buffered stream is closed on success; closing out here also releases the file
			// when the write threw.
			closeQuietly(out);
		}

		Intent intent = new Intent();
		intent.setData(Uri.parse("file://"+mCurFile));
		// Succeeds only when the GIF was written, and copied to the caller's output if it asked.
		boolean written = mCurFile != null;
		
		try
		{
			// A null bundle, or any exception from the checks or the copy, is caught by the empty
			// catch below, which leaves written as it was.
			Object o = bundle.get("output");
			if (o instanceof Uri) {
				Uri uri = (Uri) o ;
				String target = uri.getPath();
				// A target that resolves inside this app's own data directory is not copied to,
				// and written keeps its value.
				if (target != null
						&& !isInsideDir(new File(target), new File(activity.getApplicationInfo().dataDir))) {
					// && stops here, so nothing is copied after a failed write; a failed copy
					// turns the result into RESULT_CANCELED.
					written = written && FileHelper.copyFile(mCurFile, target);
				}
			}
		}catch (Throwable e) {
		}
		
		activity.setResult(written ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
		activity.finish();
	}
	
	private static void closeQuietly(FileOutputStream out) {
		try {
			if (out != null) out.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Canonical paths resolve .. parts and links before the prefix test. Adding the separator
	 * stops a sibling such as /data/xy from matching dir /data/x, while /data/x/a still matches.
	 */
	private static boolean isInsideDir(File file, File dir) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
	}

	public void sendCurrentGifToApp(Activity activity, String app, byte[] gifContent,byte[] thumbContent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppDelegateBase.getApp());

		int index = sharedPreferences.getInt("gif_tmp_index", 0);
		String mCurFile = String.format(
				"%stmp/cur%d.gif",
				ConstBase.getLocalProductPath(),
				index);
		FileOutputStream out = null;
		BufferedOutputStream sream = null;
		try {
			File f = new File(mCurFile);
			f.getParentFile().mkdirs();
			out = new FileOutputStream(mCurFile);
			sream = new BufferedOutputStream(out);
			// These two app keys receive the raw GIF bytes; every other key gets the thumbnail
			// redrawn onto white and saved as PNG.
			if (app.compareTo("qq") == 0
					|| app.compareTo("feixing") == 0) {
				sream.write(gifContent);
			}else
			{
				try{
					Bitmap bmap = BitmapFactory.decodeByteArray(
							thumbContent, 0,
							thumbContent.length);
					// RGB_565 has no alpha channel, and the white fill makes transparent thumbnail
					// pixels come out white.
					Bitmap resuBitmap = Bitmap.createBitmap(bmap.getWidth(), bmap.getHeight(), Bitmap.Config.RGB_565);
					Canvas grap = new Canvas(resuBitmap);
					grap.drawColor(Color.WHITE);
					Paint painter = new Paint();
					grap.drawBitmap(bmap, 0, 0, painter);  
					resuBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							sream);
				}catch (Throwable e) {
					// If decoding fails (decodeByteArray returns null, so getWidth throws), the
					// raw thumbnail bytes are written instead.
					sream.write(thumbContent);
				}
			}
			sream.close();
		} catch (Exception e) {
			e.printStackTrace();
			mCurFile = null;
		} finally {
			closeQuietly(out);
		}

        try{
        	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    		shareIntent.setType("image/*");
    		// If the write failed, mCurFile is null and new File throws, so the catch below shows
    		// the failure toast.
    		Uri uri = Uri.fromFile(new File(mCurFile));
    		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        	
        	// Each known key pins the share intent to a fixed component. An unknown key leaves the
        	// intent implicit, so the system resolves the target.
        	if(app.compareTo("qq")==0){
        		shareIntent.setComponent(new ComponentName("com.tencent.mobileqq",
					"com.tencent.mobileqq.activity.JumpActivity"));
        	}else if(app.compareTo("aliwangwang")==0){
        		shareIntent.setComponent(new ComponentName("com.alibaba.mobileim",
					"com.alibaba.mobileim.ui.sharereceive.ShareReceiveActivity"));
        	}else if(app.compareTo("youni")==0){
        		shareIntent.setComponent(new ComponentName("com.snda.youni",
					"com.snda.youni.modules.contacts.ContactSelectActivity"));
        	}else if(app.compareTo("chaton")==0){
        		shareIntent.setComponent(new ComponentName("com.sec.chaton",
					"com.sec.chaton.IntentControllerActivity"));
        	}else if(app.compareTo("miliao")==0){
    			// This key has no fixed component. The first image-send activity whose class name
    			// contains the package prefix is used, and if none matches, the intent stays
    			// implicit.
    			Intent intent = new Intent(Intent.ACTION_SEND);
    			intent.setType("image/*");
    			PackageManager pManager = activity.getPackageManager();
    			List<ResolveInfo> resList = pManager
    					.queryIntentActivities(intent, 0);
    			for (ResolveInfo resolveInfo : resList) {
    				if (resolveInfo.activityInfo.name
    						.contains("com.xiaomi.channel")) {
    					ActivityInfo actInfo = resolveInfo.activityInfo;
    					ComponentName cn = new ComponentName(
    							actInfo.applicationInfo.packageName,
    							actInfo.name);
    					shareIntent.setComponent(cn);
    					break;
    				}

    			}
        	}else if(app.compareTo("feixing")==0){
        		shareIntent.setComponent(new ComponentName("cn.com.fetion",
					"cn.com.fetion.activity.SelectContactsExpandActivity"));
        	}

    		activity.startActivity(shareIntent);
        }catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shares the app's promotion page with the launcher icon as thumbnail. It records 401 or 402
	 * in lastMessage before sending, so that the entry activity can post the matching invite
	 * notification.
	 */
	public void sendWebRequestToWeixi(boolean timeline){
		
		WXMediaMessage msg = new WXMediaMessage();
		
		Bitmap tmp = BitmapFactory.decodeResource(AppDelegateBase.getApp().getResources(), R.drawable.ic_launcher);
		// Drawing the icon onto a white-erased bitmap of the same size turns its transparent areas
		// white.
		Bitmap thumbBmp = Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight(), tmp.getConfig());
		thumbBmp.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(thumbBmp);
		canvas.drawBitmap(tmp, 0, 0, null);

		msg.setThumbImage(thumbBmp); 
		
		
		msg.title = AppDelegateBase.getApp().getString(R.string.make_money_shareapp_title);
		msg.description = AppDelegateBase.getApp().getString(R.string.make_money_shareapp_content);
		
		WXWebpageObject ext = new WXWebpageObject();
		ext.webpageUrl = AppDelegateBase.getApp().getString(R.string.make_money_shareapp_url);
		msg.mediaObject = ext;
		
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // When timeline is false, the scene is left at its default value.
        if (timeline)
        {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            lastMessage = 401;  
        }else{
            lastMessage = 402;  
        }
        
        req.transaction = String.valueOf(System.currentTimeMillis());
        
        // lastMessage is set even when the handle is null and nothing is sent.
        if(mWeixin!=null)
        	mWeixin.sendReq(req);
	}
	
	/**
	  *@Description:发送字符串到微信
	  */ 
	 public void sendTextToWeixin(String shareWords, boolean isTimeline ){
			 //初始化一个WXTextObject对象 
			 WXTextObject  textObj =  new WXTextObject(); 
			 textObj.text = shareWords; 
			 //用WXTextObject对象初始化一个WXMediaMessage对象 
			  WXMediaMessage  msg =  new WXMediaMessage(); 
			 msg.mediaObject = textObj; 
			 msg.description =shareWords; 
			 //构造一个Req 
			 SendMessageToWX.Req  req =  new SendMessageToWX.Req(); 
			 req.message = msg; 
			 req.transaction = String.valueOf(System.currentTimeMillis()); 
			 // These senders set the scene in both cases and leave lastMessage alone, so a
			 // successful send takes the generic share path in the entry activity.
			 req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession; 
			 //调用api接口发送数据到微信 
			 mWeixin.sendReq(req); 
			} 
	 
	 /**
	  *@Description:发送图片到微信
	  */
	 public  void sendImgToWeixin(String filePath, boolean isTimeline ){
	         WXImageObject imgObj =  new  WXImageObject();
	         imgObj.setImagePath(filePath);
	         WXMediaMessage msg =  new  WXMediaMessage();
	         msg.mediaObject = imgObj;
	         Bitmap bmp = BitmapFactory.decodeFile(filePath);
	         // The full image is decoded only to make a fixed 150x150 thumbnail, which does not
	         // keep the aspect ratio, and is then recycled. The image itself is sent by its path.
	         Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150 , true );
	         bmp.recycle();
	         msg.thumbData = Util.bmpToByteArray(thumbBmp,  true );
	         SendMessageToWX.Req req =  new  SendMessageToWX.Req();
	         req.transaction = String.valueOf(System.currentTimeMillis());
	         req.message = msg;
	         req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	         mWeixin.sendReq(req);
	 }
}
