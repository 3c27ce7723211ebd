/*
 * Shows the gold-earning tasks and the current balance, and grants the reward for each task that
 * is finished. onCreate wires each task row to a click handler. onResume subscribes to the
 * gold-updated and invite-completed notifications and redraws at once; onPause removes both, so
 * rewards are only handled while the screen is in front. An invite-completed payload goes to
 * onFriendInvited or onSquareInvited, which confirm with a dialog and then record progress in
 * UserDefaults, add gold and post NC_GOLD_UPDATED. updateGold reads the same UserDefaults keys to
 * hide the tasks that are already used up.
 */
package com.norromex.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.norromex.utility.NotificationCenter;
import com.norromex.utility.R;
import com.norromex.utility.RemoteManager;
import com.norromex.utility.UserDefaults;
import com.norromex.utility.Util;
import com.norromex.utility.WeChat.WeixinManager;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class MakeMoneyActivity extends FragmentActivity {
	/**
	 * UserDefaults keys for per-task progress: MakeMoneyRating and MakeMoneyInviteSquare are set
	 * to "Y" once rewarded, MakeMoneyAddToWeChat is compared against "Y", and
	 * MakeMoneyInviteFriend holds a decimal count of rewarded friend invites.
	 */
	public static final String MakeMoneyRating = "MakeMoneyRating";
	public static final String MakeMoneyAddToWeChat = "MakeMoneyAddToWeChat";
	public static final String MakeMoneyInviteFriend = "MakeMoneyInviteFriend";
	public static final String MakeMoneyInviteSquare = "MakeMoneyInviteSquare";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.make_money_layout);		

		Button btn = (Button)findViewById (R.id.btn_back);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();	
			}}
		);
		View root;
		// Clicking share or invite only starts the WeChat request; gold is granted later, when an
		// NC_INVITE_COMPLETED notification reaches inviteCompleteUpdate.
		root = findViewById(R.id.share_to_friends);
		root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickShare();
			}
		});
		root = findViewById(R.id.invite_friends);
		root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickInvite();
			}
		});
		root = findViewById(R.id.crazy_rating);
		root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickRating();
			}
		});
		root = findViewById(R.id.add_to_weixin);
		root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickAdd();
			}
		});
		
		root = findViewById(R.id.free_gold);
		root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickWall();
			}
		});
		// The free-gold row's visibility is decided once, here, from the remote config, whereas
		// updateGold decides the other rows again on every refresh.
		if(RemoteManager.sharedManager().marketOK()==false || RemoteManager.sharedManager().specialMarket()){
			root.setVisibility(View.GONE); 
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		AppDelegateBase.getApp().checkNewPoint();


		 // A new Observer is made on each resume and kept in _observerGoldUpdated so that onPause
		 // can pass the same instance to removeObserver.
		 NotificationCenter.defaultCenter().addObserver("NC_GOLD_UPDATED", _observerGoldUpdated = new Observer() { 
			   
		   public void update(Observable observable,  Object data) {
		    MakeMoneyActivity.this.updateGold();
		   }
		  }); 
		 
		// Calls the observer directly so the balance and task rows are drawn now instead of
		// waiting for the next notification.
		_observerGoldUpdated.update(null, null);


		 NotificationCenter.defaultCenter().addObserver("NC_INVITE_COMPLETED", inviteCompleteUpdate) ; 

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		 NotificationCenter.defaultCenter().removeObserver("NC_GOLD_UPDATED", _observerGoldUpdated);
		 NotificationCenter.defaultCenter().removeObserver("NC_INVITE_COMPLETED", inviteCompleteUpdate);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Grants one more friend invite reward. The stored count is parsed, and any failure (missing
	 * key or non-number) counts as 0, then it is incremented: a stored "2" becomes 3. The new
	 * count and the gold are committed only in the button handler, so cancelling the dialog awards
	 * nothing and leaves the count unchanged.
	 */
	public void onFriendInvited(){
		String str = UserDefaults.standardUserDefaults().objectForKey(MakeMoneyInviteFriend);
		int count = 0;
		try{
			count = Integer.parseInt(str);
		}catch (Throwable e) {
		}
		
		count++;
		final int countFinal = count;
		// Logs the count that is about to be committed, before the user confirms.
		Util.Statistic(AppDelegateBase.getApp(), "make_money", "action", "invite_friend", "invite_friend_count", ""+count);
		new AlertDialog.Builder(this)
	    .setMessage("分享成功，我们已经送出"+RemoteManager.sharedManager().inviteFriendPrice()+"金币，请查收:)")
		.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserDefaults.standardUserDefaults().setObject(MakeMoneyInviteFriend , ""+countFinal);
				AppDelegateBase.getApp().addGold(RemoteManager.sharedManager().inviteFriendPrice());

				// Other observers learn the new balance from the notification; the direct
				// updateGold call below redraws this screen as well.
				NotificationCenter.defaultCenter().postNotification("NC_GOLD_UPDATED", null);
				
				updateGold();
			
			}}
		).show();
	}
	
	/**
	 * One-time reward: if the key already holds "Y" it returns silently. The amount is a fixed 100
	 * rather than the remote inviteFriendPrice.
	 */
	public void onSquareInvited(){
		String str = UserDefaults.standardUserDefaults().objectForKey(MakeMoneyInviteSquare);
		if(str!=null && str.compareTo("Y")==0 )
			return;
		
		Util.Statistic(AppDelegateBase.getApp(), "make_money", "action", "invite_square");
		new AlertDialog.Builder(this)
	    .setMessage("分享成功，我们已经送出100金币，请查收:)")
		.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserDefaults.standardUserDefaults().setObject(MakeMoneyInviteSquare , "Y");
				AppDelegateBase.getApp().addGold(100);

				NotificationCenter.defaultCenter().postNotification("NC_GOLD_UPDATED", null);
				
				updateGold();
			
				
			}}
		).show();
	}
	
	/**
	 * Redraws the balance and each row's visibility from stored state. The friend row stays while
	 * the count is below the remote limit: with a limit of 3, a stored "3" hides it. The rating
	 * and share rows hide once they are flagged "Y".
	 */
	public void updateGold() {
		TextView textView = (TextView) findViewById(R.id.account_label);

		String str = getResources ().getString(R.string.money_account);
		
		// The money_account string is used as a format pattern and receives the gold value from
		// getGold.
		str = String.format(str, AppDelegateBase.getApp().getGold());
		textView.setText(str);

		final View inviteFriends = findViewById(R.id.invite_friends);
		str = UserDefaults.standardUserDefaults().objectForKey(MakeMoneyInviteFriend);
		int count = 0;
		try{
			// Same parsing rule as onFriendInvited: a missing or unparsable value counts as 0.
			count = Integer.parseInt(str);
		}catch (Throwable e) {
		}
		if(count < RemoteManager.sharedManager().inviteFriendLimits()){
			inviteFriends.setVisibility(View.VISIBLE);

			TextView tx = (TextView)findViewById(R.id.invite_friend_price);
			tx.setText("+"+RemoteManager.sharedManager().inviteFriendPrice());
		}

		else
			inviteFriends.setVisibility(View.GONE);

		final View crazy_rating = findViewById(R.id.crazy_rating);
		str = UserDefaults.standardUserDefaults().objectForKey(MakeMoneyRating);
		if(str!=null && str.compareTo("Y")==0 )
			crazy_rating.setVisibility(View.GONE);
		else 
			crazy_rating.setVisibility(View.VISIBLE);

		final View share_to_friends = findViewById(R.id.share_to_friends);
		str = UserDefaults.standardUserDefaults().objectForKey(MakeMoneyInviteSquare);
		if(str!=null && str.compareTo("Y")==0 )
			share_to_friends.setVisibility(View.GONE);
		else 
			share_to_friends.setVisibility(View.VISIBLE);

		final View add_to_weixin = findViewById(R.id.add_to_weixin);
		str = UserDefaults.standardUserDefaults().objectForKey(MakeMoneyAddToWeChat);
		// && binds tighter than ||, so the row hides when it is flagged "Y" or when the remote
		// config turns off this reward.
		if(str!=null && str.compareTo("Y")==0  || RemoteManager.sharedManager().earnFromAddingToWechat()==false)
			add_to_weixin.setVisibility(View.GONE);
		else 
			add_to_weixin.setVisibility(View.VISIBLE);
	}
	
	

	// Rewards the user depending on which kind of invite was completed
	private  Observer inviteCompleteUpdate  = new Observer() { 
	   
	   // The payload must be a HashMap with an "action" entry. "square" and "friend" go to their
	   // reward handlers; any other value is ignored.
	   public void update(Observable observable,  Object data) {
		   HashMap<String, String> map = (HashMap<String, String>)data;
		   if(map.get("action").compareTo("square")==0){
			   MakeMoneyActivity.this.onSquareInvited();
		   }
		   else if(map.get("action").compareTo("friend")==0){
			   MakeMoneyActivity.this.onFriendInvited();
		   }
	   }
	};

	/**
	 * Null until the first onResume, then replaced on each resume.
	 */
	private Observer _observerGoldUpdated;
	/**
	 * Opens this package's store page. The reward (flag "Y" and 50 gold) is granted as soon as the
	 * store activity starts, not after an actual rating. If no store app handles the intent, only
	 * a toast is shown and nothing is stored. The balance is not redrawn here; onResume redraws it
	 * when the user comes back.
	 */
	public void onClickRating() {

		boolean succ = true;
		try{
			startActivity (new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id="
					+ AppDelegateBase.getApp ().getPackageName ())));

			}
			catch(ActivityNotFoundException e){
				succ = false;
				Toast.makeText (this, "没有安装市场!", Toast.LENGTH_SHORT).show ();
				e.printStackTrace();
			}
		
			if(succ){
				UserDefaults.standardUserDefaults().setObject(MakeMoneyRating , "Y");
				AppDelegateBase.getApp().addGold(50);

				Util.Statistic(AppDelegateBase.getApp(), "make_money", "action", "rating");
			}
	}

	/**
	 * Differs from onClickShare only in the false flag passed to the WeChat request.
	 */
	public void onClickInvite() {
		WeixinManager.sharedManager().sendWebRequestToWeixi(false);
	}
	public void onClickShare() {
		WeixinManager.sharedManager().sendWebRequestToWeixi(true);
	}
	
	/**
	 * Only shows instructions; this method grants no reward.
	 */
	public void onClickAdd() {
		new AlertDialog.Builder(this)
	    .setMessage("您可以在微信聊天界面中，点击加号，把"+getString(R.string.app_name)+"添加到微信工具栏中，并成功启动一次，就能收到奖励哦！")
		.setNegativeButton("知道了", null).show();
	
	}

	public void onClickWall() {
		AppDelegateBase.getApp().doShowWall(this);
	
	}



}
