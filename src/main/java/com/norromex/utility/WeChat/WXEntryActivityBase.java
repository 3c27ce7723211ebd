/*
 * Base activity that WeChat opens to deliver its callbacks. It hands each incoming intent to a
 * WeChat API object, sends requests on by type, and turns responses into a toast, an analytics
 * event or a delayed notification before it finishes. It reads and then clears the shared
 * manager's lastMessage, so a response is matched to the most recent web-page share that the
 * manager sent. Subclasses supply what happens when WeChat asks for content.
 */
package com.norromex.utility.WeChat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.norromex.app.AppDelegateBase;
import com.norromex.utility.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

public abstract class WXEntryActivityBase extends Activity implements
    IWXAPIEventHandler {
	
    /**
     * Set in onCreate, and only when an app ID is configured.
     */
    private IWXAPI					api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		if(AppDelegateBase.getApp().consts.WX_APP_ID!=null)
		{
			api = WXAPIFactory.createWXAPI(this, AppDelegateBase.getApp().consts.WX_APP_ID, false);
			// Passes the launching intent on, so that onReq or onResp on this activity handles it.
			api.handleIntent(getIntent(), this);
		}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the callback now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
        case 3: // get message from WeChat
	        // The subclass decides what content to give back to WeChat.
	        goToGetMsg();
	        break;
        case 4: // show message from WeChat
	        goToShowMsg((ShowMessageFromWX.Req) req);
	        break;
        default:
	        break;
        }
    }

    protected abstract void goToGetMsg();

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        // A show-message request is not displayed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Reading lastMessage and then zeroing it makes the marker one-shot: a later response with
        // no new web share in between falls through to the generic share path.
        int lastMessage = WeixinManager.sharedManager().lastMessage;
        WeixinManager.sharedManager().lastMessage=0;
        
    	String result = null;
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:

            result = "成功";

            // sendWebRequestToWeixi sets 401 for a timeline web share and 402 for any other web
            // share. Each posts an invite-completed notification with its own action and finishes
            // with no toast and no analytics event.
            if(lastMessage==401){
          		// The runnable is posted with a one-second delay while finish runs at once, so
          		// observers hear of the invite after this activity has closed.
          		new Handler().postDelayed(new Runnable(){

	          			@Override
	          			public void run() {
                        	HashMap<String, String> userInfo = new HashMap<String, String>();
                        	userInfo.put("action", "square");
                        	//发广播
                        	NotificationCenter.defaultCenter().postNotification("NC_INVITE_COMPLETED", userInfo);  
	          			}
              		
          		}, 1000);
          		finish();
                return;
            }else if(lastMessage==402){
          		new Handler().postDelayed(new Runnable(){

	          			@Override
	          			public void run() {
                        	HashMap<String, String> userInfo = new HashMap<String, String>();
                        	userInfo.put("action", "friend");
                        	//发广播
                        	NotificationCenter.defaultCenter().postNotification("NC_INVITE_COMPLETED", userInfo);  
	          			}
              		
          		}, 1000);
          		finish();
                return;
            }
            
            // Any other success counts as a share, which gives an analytics event, a delayed share
            // notification and a success toast.
            Map<String, String> map = new HashMap<String, String>();
            MobclickAgent.onEvent(AppDelegateBase.getApp(), "share_succ", map);
            
      		new Handler().postDelayed(new Runnable(){

      			@Override
      			public void run() {
      				HashMap<String, String> userInfo = new HashMap<String, String>();
      				//发广播
      				NotificationCenter.defaultCenter().postNotification("NC_SHARE_SUCC", userInfo);  
      			}
          		
      		}, 1000);
            
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            finish();

            return;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = "用户取消";
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = "验证失败";
            break;
        default:
            result = "未知错误";
            break;
        }
        // Failure codes only choose the toast text; no notification is posted for them.
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        finish();
    }
}
