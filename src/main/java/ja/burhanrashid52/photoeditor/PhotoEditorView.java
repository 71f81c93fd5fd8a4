/*
 * Acts as the RelativeLayout container for the editor. It creates one transparent brush drawing
 * layer on construction and exposes it to PhotoEditor within the package. Every constructor runs
 * the same setup, so the brush layer always exists as the first child.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PhotoEditorView extends RelativeLayout {


    private BrushDrawingView mBrushDrawingView;

    public PhotoEditorView(Context context) {
        super(context);
        init(null);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    public PhotoEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * The attrs argument is accepted but not read. The brush layer spans the full width, wraps its
     * height and is centered.
     */
    private void init(AttributeSet attrs) {
        //Setup the Brush
        mBrushDrawingView = new BrushDrawingView(getContext());
        mBrushDrawingView.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams brushLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        brushLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Added before any overlay, so overlays added later draw above it.
        addView(mBrushDrawingView, brushLayoutParams);
    }

    //To Acess the Brush class in PhotoEditor class
    BrushDrawingView getBrushDrawingView() {
        return mBrushDrawingView;
    }
}
