/*
 * Shows one payment method as an icon, a name and a radio image. The constructor takes the name,
 * icon and initial checked state from the PayChargeType styled attributes, and setName can replace
 * the name and icon later. A click only ever checks the view: it marks the radio selected and
 * passes the view and its type code to the listener. Clicking an already checked view does
 * nothing. Unchecking happens only through check(false), so keeping a single method chosen across
 * several views needs the listener to clear the others.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.plugin.R;

public class ChargeTypeView extends RelativeLayout implements View.OnClickListener {

	private ImageView iconView;
	private ImageView radioView;
	private TextView nameView;
	private ChargeTypeOnCheckListener checkListener;
	private boolean checked = false;
	private int iconRes = R.drawable.ic_pay_wechat;
	
	/**
	 * Code passed to the listener on click; nothing else here reads it.
	 */
	private int type = 2;

	public ChargeTypeView(Context context) {
		this(context, null);
	}

	public ChargeTypeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChargeTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// init must run first, because the attribute values below are pushed into the views it
		// looks up.
		init(context);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PayChargeType);

		// Attribute indices as read here: 0 is the name, 1 is the icon resource (keeping the
		// field's default drawable when absent), and 2 is the initial checked flag.
		iconRes = typedArray.getResourceId(1, iconRes);
		
		String name = typedArray.getString(0);

		checked = typedArray.getBoolean(2, checked);
		
		iconView.setImageResource(iconRes);
		nameView.setText(name);
		radioView.setSelected(checked);

		typedArray.recycle();
	}

	private void init(Context context) {
		View rootView = inflate(context, R.layout.charge_type_layout, this);
		rootView.setBackgroundResource(R.drawable.charge_type_bg);

		setOnClickListener(this);
		iconView = (ImageView) rootView
				.findViewById(R.id.charge_type_icon);
		radioView = (ImageView) rootView
				.findViewById(R.id.charge_type_radio);
		nameView = (TextView) rootView
				.findViewById(R.id.charge_type_name);
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setOnCheckListener(ChargeTypeOnCheckListener checkListener) {
		this.checkListener = checkListener;
	}

	public void setName(String name, int iconRes) {
		if (iconView != null && nameView != null) {
			iconView.setImageResource(iconRes);
			nameView.setText(name);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(!checked) {
			checked = true;
			radioView.setSelected(true);
			if (checkListener != null) {
				checkListener.onChargeTypeCheck(v, type);
			}
		}
	}
	
	/**
	 * Unlike onClick, this sets the state either way and never notifies the listener.
	 */
	public void check(boolean check) {
		if(radioView != null) {
			radioView.setSelected(check);
			checked = check;
		}
	}
	
	public boolean isChecked() {
		return checked;
	}

	public interface ChargeTypeOnCheckListener {
		void onChargeTypeCheck(View v, int type);
	}
}
