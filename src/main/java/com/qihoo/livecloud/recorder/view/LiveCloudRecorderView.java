/*
 * A GLSurfaceView subclass for the recorder view. Both constructors only pass through to the
 * superclass and add no renderer setup of their own.
 */
package com.qihoo.livecloud.recorder.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class LiveCloudRecorderView extends GLSurfaceView {

    public LiveCloudRecorderView(Context context) {
        super(context);
    }
    
    public LiveCloudRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        
    }
}
