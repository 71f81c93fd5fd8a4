// Stand-in for the media SDK's GL image view: shows the source bitmap (fit centre); the filter is kept
// but not applied.
package com.smit.mediaeditbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.smit.mediaeditbase.RenderFilter;

public class GPUImageView extends ImageView {

    private RenderFilter mFilter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setFilter(RenderFilter filter) {
        mFilter = filter;
    }

    public void destroy() {
        mFilter = null;
        setImageDrawable(null);
    }
}
