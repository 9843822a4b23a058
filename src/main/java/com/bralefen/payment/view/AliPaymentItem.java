/*
 * Shows one charge pack as a clickable row. setValue fills in the amount, the price and optional
 * gift text from a ChargePackItem. Each click on the row hands that stored item and the row itself
 * to a BuiltInPaymentClickListener, if one is set.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.plugin.R;

public class AliPaymentItem extends RelativeLayout implements View.OnClickListener {

	private TextView mVirtualView;
	private TextView mRMBView;
	private TextView mGiftView;
	private BuiltInPaymentClickListener mBuiltInListener;
	
	private ChargePackItem mChargeItem;
	
	public AliPaymentItem(Context context) {
		super(context);
		init();
	}

	public AliPaymentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// inflate with this as the root attaches the layout to this view and returns this view. So
		// the layout params below are set on the item itself.
		View rootView = inflate(getContext(), R.layout.ali_payment_item, this);
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(params);
		
		mVirtualView = (TextView) rootView.findViewById(R.id.payment_item_virtual_value);
		mRMBView = (TextView) rootView.findViewById(R.id.payment_item_value);
		mGiftView = (TextView) rootView.findViewById(R.id.payment_item_gift);
		
		setClickable(true);
		setFocusable(true);
		setOnClickListener(this);
	}
	
	/**
	 * Call this before clicks matter: until it runs, mChargeItem is null and onClick passes null
	 * to the listener. The price gets a currency prefix and the amount a fixed unit suffix.
	 */
	public void setValue(ChargePackItem chargePackItem) {
		mChargeItem = chargePackItem;
		mVirtualView.setText(chargePackItem.amount + " 个花椒豆");
		mRMBView.setText("¥ " + chargePackItem.rmb);
		if(!TextUtils.isEmpty(chargePackItem.pack_desc)) {
			mGiftView.setText(chargePackItem.pack_desc);
			mGiftView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the gift line's space in the layout when the pack
			// has no description.
			mGiftView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setBuiltInListener(BuiltInPaymentClickListener listener) {
		mBuiltInListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		if(mBuiltInListener != null) {
			mBuiltInListener.onBuiltInClick(mChargeItem, this);
		}
	}

	public interface BuiltInPaymentClickListener {
		public void onBuiltInClick(ChargePackItem chargeItem, AliPaymentItem view);
	}
	
}
