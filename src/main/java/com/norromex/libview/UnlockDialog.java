/*
 * Builds a dialog that offers to unlock an item for a gold price and returns it for the caller to
 * show. showDialog inflates the alert_unlock layout, creates an AlertDialog only when none is
 * held, writes the price and the current gold into the hint, and wires three buttons. Unlock tries
 * the purchase: on success it posts NC_GOLD_UPDATED, tells the listener and shows a toast; on
 * failure it asks whether to open the wall. The other buttons open the wall or just close. Each
 * button dismisses the dialog, and dismissing clears the held dialog.
 */
package com.norromex.libview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norromex.app.AppDelegateBase;
import com.norromex.utility.NotificationCenter;
import com.norromex.utility.R;

public class UnlockDialog {
	String _itemID;
	int _price;
	AppDelegateBase.PurchaseListener _listener;

	protected View _view;
	protected Dialog _dialog;
	protected TextView _hintView;
	protected Button _unlockButton;
	protected Button _moneyButton;
	protected Button _cancelButton;

	public UnlockDialog(String itemID, int price, AppDelegateBase.PurchaseListener listener) {
		_itemID = itemID;
		_price = price;
		_listener = listener;
		_dialog = null;
	}

	public Dialog showDialog(final Activity activity)
	{
		LayoutInflater inflater = LayoutInflater.from(activity);
		_view = inflater.inflate(R.layout.alert_unlock, null);

		if (_dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(_view);
			_dialog = builder.create();
			builder.setCancelable(true);
		}
		// Clearing _dialog on dismiss makes the next showDialog call build a new dialog.
		_dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
		    public void onDismiss(DialogInterface dialog){    
		    	_dialog = null;
		    }
		});

		_hintView = (TextView)_view.findViewById(R.id.hint);
		_unlockButton = (Button)_view.findViewById(R.id.btn_unlock);
		_moneyButton = (Button)_view.findViewById(R.id.btn_get_money);
		_cancelButton = (Button)_view.findViewById(R.id.btn_cancel);

		_dialog.setTitle(R.string.unlock);

		int gold = AppDelegateBase.getGold();
		// The unlock_hint string gets the price and then the gold as its two format arguments.
		String hint = String.format(activity.getResources().getString(R.string.unlock_hint), _price, gold);
		_hintView.setText(hint);

		_unlockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result of buyIt picks the branch; on success the gold notification is posted
				// before the listener is told.
				if (AppDelegateBase.buyIt(_itemID, _price)) {
					NotificationCenter.defaultCenter().postNotification("NC_GOLD_UPDATED", null);
					if (_listener != null) {
						_listener.onPurchased(_itemID);
					}

					Toast.makeText(activity, "解锁成功~", Toast.LENGTH_SHORT).show();
				} else {
					DialogInterface.OnClickListener confirmEvent = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							AppDelegateBase.getApp().showWall(activity);
						}
					};

					new AlertDialog.Builder(activity).setMessage(R.string.unlock_hint2)
							.setPositiveButton(R.string.to_get, confirmEvent).setNegativeButton(R.string.app_cancel, null)
							.show();
				}

				// Runs after either branch, so the unlock dialog also closes when the purchase
				// fails and the second prompt appears.
				_dialog.dismiss();
			}
		});

		_moneyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppDelegateBase.getApp().showWall(activity);
				_dialog.dismiss();
			}
		});

		_cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_dialog.dismiss();
			}
		});

		return _dialog;
	}
}
