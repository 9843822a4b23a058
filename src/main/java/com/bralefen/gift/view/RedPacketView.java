/*
 * Red packet badge that inflates its layout into itself and shows a whole-number amount. As the
 * number gets longer, the text shrinks and moves up from the bottom so up to four digits fit the
 * same background.
 */
package com.bralefen.gift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.plugin.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

public class RedPacketView extends RelativeLayout {
    TextView textView;
    ImageView imageBackground;

    Context mContext;

    public RedPacketView(Context context){
        this(context, null);
    }

    public RedPacketView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Attaching to this view makes the layout's children its own, so the findViewById calls
        // below find them.
        inflater.inflate(R.layout.red_packet_anim, this, true);
        imageBackground = (ImageView) findViewById(R.id.background_image);
        textView = (TextView) findViewById(R.id.redpacket_amount);
        LivingLog.d("redpacket-hj","RedPacketView: "+( textView==null));
    }

    /**
     * Clamps the amount to 1 through 9999, so 0 or a negative shows 1 and 12000 shows 9999,
     * keeping at most four digits.
     */
    public void setAmount(int amountInt){
        //设置边界值
        if(amountInt<=0){
            amountInt = 1;
        }else if(amountInt>9999){
            amountInt = 9999;
        }
        int textSize = 10;
        int bottomMargins = 3;
        String amountString = String.valueOf(amountInt);
        int amountLength = amountString.length();
        // Size in sp and margin in dp step with the digit count: 250 has three digits, so 12sp
        // text sits 5dp above the bottom; the defaults match the four-digit case.
        if(amountLength==1){
            textSize = 16;
            bottomMargins = 3;
        }else if(amountLength==2){
            textSize = 14;
            bottomMargins = 4;
        }else if(amountLength==3){
            textSize = 12;
            bottomMargins = 5;
        }else if(amountLength==4) {
            textSize = 10;
            bottomMargins = 6;
        }
        textView.setTextSize(textSize);
        // The cast assumes the text view sits directly in a RelativeLayout parent.
        LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
        if(layoutParams!=null){
            layoutParams.setMargins(0, 0, 0, DisplayUtils.dip2px(bottomMargins));
            textView.setLayoutParams(layoutParams);
        }
        textView.setText(String.valueOf(amountInt));
    }

}
