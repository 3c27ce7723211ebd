/*
 * Main screen with a photo tab and a text tab, each a fragment placed in R.id.content and switched
 * by hiding and showing. The activity is the FragmentDelegate for both fragments. choosePhoto
 * starts an image picker, onActivityResult turns the result into a file path and passes it to
 * SendPhotoFragment.readyToSend, and onClickShare opens a menu that sends the image or text to
 * WeChat chat or Moments. A config-updated callback adds the ad banner for unpaid users and
 * refreshes the recommendation area.
 */
package com.norromex.iphone6;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norromex.app.AdableFragmentActivity;
import com.norromex.app.AppDelegateBase;
import com.norromex.libview.MMAlert;
import com.norromex.utility.WeChat.WeixinManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AdableFragmentActivity implements FragmentDelegate {
	/**
	 * Request code that choosePhoto uses for both picker intents; it is the only code
	 * onActivityResult acts on.
	 */
	public static final int PICK_PICTURE = 1;
	public static final int BEAUTYFY_FINISH = 2;
	public static final int CAMERA_PIC = 3;
	ImageView tabPhotoImg;
    ImageView tabTextImg;

    /**
     * Each fragment stays null until its tab is first selected, and once created it is never
     * removed.
     */
    SendPhotoFragment sendPhotoFragment = null;
    SendTextFragment sendTextFragment = null;
    FragmentManager fragmentManager = getFragmentManager(); 
    @Override
	public void onSetContentView() {
		setContentView(R.layout.activity_main);
		_root = findViewById(R.id.rootView);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppDelegate.getApp().onActivityCreated(this);
		
		
		View root = findViewById(R.id.tab_photo_panel); 		
		root.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setTabSelection(0);			 
			}}
		);		
		root = findViewById(R.id.tab_text_panel);
		root.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setTabSelection(1);
			}}
		);
		Button backBtn = (Button) findViewById(R.id.btn_back);
		// The back button is shown only when the inherited mFromWeixin flag is set.
		backBtn.setVisibility( mFromWeixin ? View.VISIBLE : View.INVISIBLE );
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}
		});
		 tabPhotoImg = (ImageView) findViewById(R.id.tab_photo_img);
	     tabTextImg = (ImageView) findViewById(R.id.tab_text_img);
		// Selecting tab 0 here creates sendPhotoFragment before any picker result can arrive.
		setTabSelection(0);
		

		
	}
	
	 /**
	  * Resets both tab icons, hides every existing fragment, then in one transaction adds the
	  * chosen fragment the first time or shows it later, so each fragment keeps its state across
	  * tab switches. An index other than 0 or 1 leaves both fragments hidden.
	  */
	 private void setTabSelection(int index) {
		 
	        clearSelection();
	        FragmentTransaction transaction = fragmentManager.beginTransaction();
	        hideFragments(transaction);
	        switch (index) {
	            case 0: 
	                if (sendPhotoFragment == null) {
	                	sendPhotoFragment = new SendPhotoFragment();
	                	// The delegate is set before the fragment is added, so the fragment can
	                	// call choosePhoto or onClickShare as soon as it is displayed.
	                	sendPhotoFragment.delegate = this;
	                    transaction.add(R.id.content, sendPhotoFragment);
	                } else {
	                    transaction.show(sendPhotoFragment);
	                }
	                tabPhotoImg.setBackgroundResource(R.drawable.tab_photo_selected);
	                break;
	                
	            case 1: 
	                if (sendTextFragment == null) {
	                	sendTextFragment = new SendTextFragment();
	                	sendTextFragment.delegate = this;
	                    transaction.add(R.id.content, sendTextFragment);
	                } else {
	                    transaction.show(sendTextFragment);
	                }
	                tabTextImg.setBackgroundResource(R.drawable.tab_text_selected);
	                break;
	        }
	        transaction.commit();
	    }
	 public void hideFragments(FragmentTransaction transaction) {
	        if (sendPhotoFragment != null) {
	            transaction.hide(sendPhotoFragment);
	        }
	        if (sendTextFragment != null) {
	            transaction.hide(sendTextFragment);
	        }
	    }
	 private void clearSelection() {
			tabPhotoImg.setBackgroundResource(R.drawable.tab_photo_normal);
	
			tabTextImg.setBackgroundResource(R.drawable.tab_text_normal);
	    }

	
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	      if (resultCode == RESULT_OK) {
	    	  // Cancelled results and results for other request codes are ignored.
	    	  if (requestCode != PICK_PICTURE) {
	                return;
	         }
	    	  
	    	  	
	    	  	
	    	  	String selectedImagePath = null;
		         try{
		         	Uri selectedImageUri = data.getData();
		             String[] projection = { MediaStore.MediaColumns.DATA };
		     		Cursor cursor = managedQuery(selectedImageUri, projection, null, null,  null);
		     		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		     		cursor.moveToFirst();
		     		
		     		selectedImagePath = cursor.getString(column_index);

		         }catch (Throwable  e) {
		        	 // Fall back to a plain file:// URI
		        	 selectedImagePath = data.getDataString();
		        	 String prefix = "file://";
		        	 if(selectedImagePath!=null && selectedImagePath.startsWith(prefix))
		        		 selectedImagePath = selectedImagePath.substring(prefix.length());
		        	 else
		        		 selectedImagePath = null;
				}

		         if(selectedImagePath==null)
		        	 Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
		         else{
		        	 // sendPhotoFragment cannot be null here, because onCreate always creates it
		        	 // through setTabSelection(0).
		        	 sendPhotoFragment.readyToSend(selectedImagePath);
		         }
	      }
	      
	  }
	  	  @Override
	  public void choosePhoto(){
			try {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_PICTURE);
			} catch (Exception e) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, PICK_PICTURE);
			}
	}
	@Override
	public void onClickShare(final String text, final String filePath) {
		
		final List<String> itemsList = new ArrayList<String>();
		final List<Operator> callbackList = new ArrayList<Operator>();
		
		itemsList.add("微信好友");
		callbackList.add(new Operator() {			
			@Override
			public void work() {
				if(filePath!=null)
					WeixinManager.sharedManager().sendImgToWeixin(filePath, false);
				else
					WeixinManager.sharedManager().sendTextToWeixin(text, false);

			}
		});
		itemsList.add("微信朋友圈");
		callbackList.add(new Operator() {			
			@Override
			public void work() {
				if(filePath!=null)
					WeixinManager.sharedManager().sendImgToWeixin(filePath, true);
				else
					WeixinManager.sharedManager().sendTextToWeixin(text, true);

			}
		});
		String[] items = new String[itemsList.size()];
		itemsList.toArray(items);
		MMAlert.showAlert(this, "分享到", items,
				null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// An index at or beyond the number of actions does nothing.
						if (whichButton < callbackList.size()) {
							callbackList.get(whichButton).work();
						}
						
						
					}
				});
	}
	@Override
	public void updateGold() {
		
	}
	@Override
	public void yuyiOnlineDataUpdated() {
		
	}
	@Override
	public void yuyiConfigUpdated() {
		if(AppDelegateBase.hasPaid()==false){
			RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adBanner);
			View emptyViewToExpand = findViewById(R.id.adBannerSpace);
			showBanner(adContainer, emptyViewToExpand, null);
		}
		ViewGroup recommand_root = (ViewGroup)findViewById(R.id.recommand_root);
		AppDelegateBase.refreshRecommandApp(recommand_root);
	}

	// One entry of the share menu
	interface Operator {
		/**
		 * One share-menu action, run when its matching label is chosen.
		 */
		void work();
	}

}
