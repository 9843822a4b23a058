/*
 * A sound on/off toggle. Tapping the inner main layout flips mbOpen, plays a fade on the open or
 * shutdown view to match, and reports the new state to an optional listener. The state lives only
 * in mbOpen. ResetSound sets it back to open without touching views or animations.
 */
package com.bralefen.detail.Comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.CycleInterpolator;
import android.widget.RelativeLayout;

import com.bralefen.plugin.R;

public class SoundOpenView extends RelativeLayout implements
        View.OnClickListener {

    /**
     * Each view gets its own animation, and both are set up the same way.
     */
    AlphaAnimation mAnimation;
    AlphaAnimation mAnimation2;
    View mViewOpen;
    View mViewShutDown;

    boolean mbOpen = true;

    private LayoutInflater inflater;
    private Context mContext;

    public interface SoundSwitchListener {
        void onSoundSwitch(boolean bSoundOpen);
    }

    SoundSwitchListener mLisener;

    public SoundOpenView(Context context) {
        super(context);
        Init(context);
    }

    public SoundOpenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public SoundOpenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context);
    }

    /**
     * Only the flag changes, so the next tap switches to closed.
     */
    public void ResetSound() {
        mbOpen = true;
    }

    public void SetLisener(SoundSwitchListener li) {
        mLisener = li;
    }

    void Init(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.fragment_sound_open, this);

        mViewOpen = this.findViewById(R.id.btn_sound_open);
        mViewShutDown = this.findViewById(R.id.btn_sound_shutdown);
        // The click listener is on the inner layout rather than on this view, and onClick checks
        // for that id.
        this.findViewById(R.id.layout_sound_main).setOnClickListener(this);

        // The interpolator follows one sine period over 2000 ms. Alpha rises to 1 at 500 ms, falls
        // back to 0 at 1000 ms, and goes negative until 2000 ms. No fill-after is set, so the
        // view's normal alpha returns when the animation ends.
        mAnimation = new AlphaAnimation(0, 1);
        mAnimation.setInterpolator(new CycleInterpolator(1f));
        mAnimation.setDuration(2000);

        mAnimation2 = new AlphaAnimation(0, 1);
        mAnimation2.setInterpolator(new CycleInterpolator(1f));
        mAnimation2.setDuration(2000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sound_main:
                // The state flips first and the new value is then reported; for example, open
                // (true) becomes false, and the listener receives false.
                SetOpen(!mbOpen);
                if (mLisener != null) {
                    mLisener.onSoundSwitch(mbOpen);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Animations on both views are cleared before one starts, so a fade still running on the other
     * view stops. Visibility is never changed here.
     */
    private void SetOpen(boolean bOpen) {
        mbOpen = bOpen;
        if (mbOpen) {
            mViewShutDown.clearAnimation();
            mViewOpen.clearAnimation();
            mViewOpen.startAnimation(mAnimation);
        } else {
            mViewOpen.clearAnimation();
            mViewShutDown.clearAnimation();
            mViewShutDown.startAnimation(mAnimation2);
        }
    }

}
