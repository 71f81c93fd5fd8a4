// Stand-in for the CGE library's recording camera view: the plain CameraGLSurfaceView stand-in.
package org.wysaid.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no recording methods, unlike the library's recording view.
 */
public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
