package com.bralefen.redpacket;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.Comment.GiftListView;

/**
 * Shows and hides the send-red-packet dialog for one feed. Only one such dialog exists at a time,
 * found by SendRedPacketDialogFragment.TAG.
 */
public class RedPacketManager {

	private FragmentActivity context;
	private String feedId;
	private int watchersCount;
	private String auchorUserId;

	private GiftListView.SendGiftSuccessCallBack mSendGiftSuccessCallBack = null;

	public RedPacketManager(FragmentActivity context, String feedId) {
		this.context = context;
		this.feedId = feedId;
	}

	public void setSendGiftSuccessCallBack(GiftListView.SendGiftSuccessCallBack sendGiftSuccessCallBack) {
		this.mSendGiftSuccessCallBack = sendGiftSuccessCallBack;
	}

	/**
	 * The count is copied into the dialog's arguments when it is shown, so set it before calling a
	 * show method.
	 */
	public void setCurrentWatcherCount(int count) {
		this.watchersCount = count;
	}

	public void setAnchorUid(String anchorUid) {
		this.auchorUserId = anchorUid;
	}

	/**
	 * 显示发群红包
	 * @param type
     */
	public void showSendGroupRedPacketDialog(int type) {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.  We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		Fragment prev = context.getSupportFragmentManager().findFragmentByTag(SendRedPacketDialogFragment.TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		SendRedPacketDialogFragment popup;
		// Type 2 opens the group-only dialog, addressed to AuchorBean.createFromUser(). Any other
		// type passes a null receiver.
		if (type == 2) {
			popup =  SendRedPacketDialogFragment.newInstance(type, feedId, AuchorBean.createFromUser(), watchersCount);
		} else {
			popup = SendRedPacketDialogFragment.newInstance(type, feedId, null, watchersCount);
		}

		// The callback is a plain field, not an argument, so it is set before show() commits the
		// transaction.
		popup.setSendGiftSuccessCallBack(mSendGiftSuccessCallBack);
		popup.show(ft, SendRedPacketDialogFragment.TAG);
	}

	/**
	 * 显示发单人红包
	 * @param mReceiverGiftAuchor
	 * @param type
	 */
	public void showSendRedPacketDialog(AuchorBean mReceiverGiftAuchor, int type) {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.  We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		Fragment prev = context.getSupportFragmentManager().findFragmentByTag(SendRedPacketDialogFragment.TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		SendRedPacketDialogFragment popup = SendRedPacketDialogFragment.newInstance(type, feedId, mReceiverGiftAuchor, watchersCount);
		popup.setSendGiftSuccessCallBack(mSendGiftSuccessCallBack);
		popup.show(ft, SendRedPacketDialogFragment.TAG);
	}

	public void hiddenSendRedPacketDialog() {
		Fragment prev = context.getSupportFragmentManager().findFragmentByTag(SendRedPacketDialogFragment.TAG);
		if (prev != null) {
			// Failures are only logged. A dismiss after the activity has saved its state then does
			// not crash.
			if (prev instanceof DialogFragment) {
				try {
					((DialogFragment) prev).dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
