/*
 * Shows one charge pack as a toggleable tile. setValue stores the ChargePackItem and shows its
 * amount and price. Each later click flips the checked flag, mirrors it into the view's selected
 * state, and reports the new state, the stored position and the item to the check listener.
 * setChecked changes the state without calling the listener, so a parent can clear other tiles
 * quietly.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.plugin.R;

public class ChargePackView extends RelativeLayout implements View.OnClickListener {

	private TextView mVirtualView;
	private TextView mRMBView;
	private boolean mChecked;
	private ChargePackOnCheckListener mOnCheckListener;
	private int mPosition;
	private ChargePackItem mChargeItem;

	public ChargePackView(Context context) {
		super(context);
		init(context);
	}

	public ChargePackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChargePackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View rootView = inflate(context, R.layout.charge_pack_view, this);
		rootView.setBackgroundResource(R.drawable.bg_charge);

		mVirtualView = (TextView) rootView.findViewById(R.id.charge_pack_value);
		mRMBView = (TextView) rootView.findViewById(R.id.charge_pack_rmb);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tile with no pack yet ignores clicks entirely, so no listener call carries a null
		// item.
		if(mChargeItem != null) {
			if (mChecked) {
				setChecked(false);
				if (mOnCheckListener != null) {
					mOnCheckListener.onPackChecked(false, v, mPosition,
							mChargeItem);
				}
			} else {
				setChecked(true);
				if (mOnCheckListener != null) {
					mOnCheckListener.onPackChecked(true, v, mPosition,
							mChargeItem);
				}
			}
		}
	}

	public void setOnCheckListener(ChargePackOnCheckListener onCheckListener) {
		mOnCheckListener = onCheckListener;
	}

	/**
	 * If this is never called, the listener receives position 0; the value is only echoed back and
	 * never used here.
	 */
	public void setPosition(int position) {
		mPosition = position;
	}

	public void setValue(ChargePackItem chargePackItem) {
		mChargeItem = chargePackItem;
		mVirtualView.setText(chargePackItem.amount + "豆");
		mRMBView.setText(chargePackItem.rmb + "元");
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		// Selected state is what state-list drawables respond to, so this makes the check visible
		// as well as recording it.
		setSelected(checked);
	}

	public boolean isChecked() {
		return mChecked;
	}
	
	public ChargePackItem getValue() {
		return mChargeItem;
	}
	
	public interface ChargePackOnCheckListener {
		public void onPackChecked(boolean checked, View view, int position,
				ChargePackItem pack);
	}

}
