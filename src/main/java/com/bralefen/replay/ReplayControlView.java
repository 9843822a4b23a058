/*
 * Inflates replay_control and exposes its seek bar and position text view through getters, so
 * callers set the progress and the position text themselves.
 */
package com.bralefen.replay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralefen.plugin.R;

public class ReplayControlView extends RelativeLayout {

    private LayoutInflater mInflater ;
    private SeekBar mSeekBar;
    private TextView mProcess;

    public ReplayControlView(Context context) {
        super(context);
        init(context);
    }

    public ReplayControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReplayControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both children are looked up right after inflation, so the getters return them from
     * construction on.
     */
    private void init(Context context){
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.replay_control, this);
        mSeekBar = (SeekBar) findViewById(R.id.replay_progress);
        mProcess = (TextView) findViewById(R.id.replay_seek);
    }
    
    public SeekBar getSeekBar()
    {
    	return mSeekBar;
    }
    
    public TextView getProcessView()
    {
    	return mProcess;
    }
}
