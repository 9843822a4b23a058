/*
 * Lets the user type a bean count and shows the matching price. Each text change parses the
 * digits, divides them by rate, displays the result and stores both numbers for getChargeValue.
 * Tapping the view or its text field shows the cursor, marks the view selected and notifies the
 * ValueChangeListener. Tapping the outer view also focuses the field and opens the keyboard, and
 * Enter closes the keyboard again. showCursor(false) is the reset path: it clears the field, which
 * zeroes the stored values, and sets the price label back to zero.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.plugin.R;

public class ChargeView extends RelativeLayout {

	private EditText mVirtualView;
	private TextView mRMBView;
	private long mVirtualValue;
	private float mRMBValue;
	private ValueChangeListener mValueChangeListener;
	
	/**
	 * Beans per currency unit: typing 25 gives 25 / 10.0 = 2.5, shown with the unit suffix.
	 */
	private float rate = 10.0f;

	public ChargeView(Context context) {
		super(context);
		init(context);
	}

	public ChargeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChargeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View rootView = inflate(context, R.layout.charge_view, this);
		rootView.setBackgroundResource(R.drawable.bg_charge);

		mVirtualView = (EditText) rootView.findViewById(R.id.charge_value);
		mVirtualView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVirtualView.setCursorVisible(true);
				if(mValueChangeListener != null) {
					mValueChangeListener.onValueChanged();
				}
				// Tapping the field itself does not request the keyboard here, unlike the outer
				// handler below.
				setSelected(true);
			}
		});
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVirtualView.setCursorVisible(true);
				if(mValueChangeListener != null) {
					mValueChangeListener.onValueChanged();
				}
				setSelected(true);
				if(!mVirtualView.hasFocus()) {
					mVirtualView.requestFocus();
				}
				showImm(true);
			}
		});
		
		// The cursor stays hidden until a click handler or showCursor(true) turns it on.
		mVirtualView.setCursorVisible(false);
		mRMBView = (TextView) rootView.findViewById(R.id.charge_rmb);

		// Seven characters cap the typed count at 9999999, well inside long range for the parse in
		// the watcher.
		mVirtualView.setFilters(new InputFilter[] { new android.text.InputFilter.LengthFilter(7) });
		
		mVirtualView.addTextChangedListener(mRMBWatcher);

		mVirtualView.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter hides the keyboard and is consumed, so the field never handles that key
				// itself.
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					showImm(false);
					return true;
				}
				return false;
			}
		});
	}
	
	public void setValueChangeListener(ValueChangeListener valueChangeListener) {
		mValueChangeListener = valueChangeListener;
	}

	/**
	 * Returns the derived price, not the typed count, and 0 while the field is empty.
	 */
	public float getChargeValue() {
		return mRMBValue;
	}

	public void showCursor(boolean show) {
		if(mVirtualView != null) {
			mVirtualView.setCursorVisible(show);
		}
		setSelected(show);
		if(!show) {
			// Clearing the text runs the watcher, whose empty branch zeroes both stored values.
			mVirtualView.setText("");
			mRMBView.setText("0元");
		}
	}
	
	/*
	 * b 为 true 是打开键盘 ; 为false 是关闭键盘
	 */
	public void showImm(boolean b) {
		if (b) {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			// The keyboard is toggled only when the field already has focus, and toggleSoftInput
			// flips the current keyboard state rather than strictly opening it.
			if (mVirtualView.isFocused()) {
				imm.toggleSoftInput(0,  
						InputMethodManager.SHOW_FORCED);
				mVirtualView.invalidate();
			}
		} else {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mVirtualView.getWindowToken(), 0);
		}
	}

	private TextWatcher mRMBWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String value = s.toString();
			try {
				// Non-digit text makes parseLong throw; the catch then leaves the previous values
				// and label in place.
				if (!TextUtils.isEmpty(value)) {
					mVirtualValue = Long.parseLong(value);
					mRMBValue = mVirtualValue / rate;
					mRMBView.setText(mRMBValue + "元");
					if(mValueChangeListener != null) {
						mValueChangeListener.onValueChanged();
					}
				} else {
					// Emptying the field resets both values but, unlike the branch above, does not
					// notify the listener.
					mRMBValue = 0;
					mVirtualValue = 0;
					mRMBView.setText("0元");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
    public interface ValueChangeListener {
    	        public void onValueChanged();
    }


}
