/*
 * Compound view. The constructor inflates R.layout.image_text_button as children of this
 * LinearLayout and looks up its img and text children. init then applies the cib_text and
 * cib_image XML attributes to them. The three setters later change those same two child views
 * directly.
 */
package tino.library.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverio.spbj.R;

public class CustomImageButton extends LinearLayout {
    private Context mContext;
    private ImageView mImgView = null;
    private TextView mTextView = null;

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated views become children of this layout, so
        // findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.image_text_button, this, true);
        mContext = context;
        mImgView = (ImageView) findViewById(R.id.img);
        mTextView = (TextView) findViewById(R.id.text);
        init(context, attrs);
    }

    /**
     * 初始化自定义控件，读取xml中定义的属性
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageButton);
        String mText = typedArray.getString(R.styleable.CustomImageButton_cib_text);
        // Without cib_image the image falls back to ic_back_black. A missing cib_text yields null,
        // which the TextView shows as empty.
        int resourceId = typedArray.getResourceId(R.styleable.CustomImageButton_cib_image, R.drawable.ic_back_black);
        // init is public, so it looks the children up again instead of relying on the
        // constructor's lookup.
        mImgView = (ImageView) findViewById(R.id.img);
        mTextView = (TextView) findViewById(R.id.text);
        mImgView.setImageResource(resourceId);
        mTextView.setText(mText);
    }

    public void setImageResource(int res) {
        mImgView.setImageResource(res);
    }

    public void setText(String Text) {
        mTextView.setText(Text);
    }

    public void setTextSize(float Size) {
        mTextView.setTextSize(Size);
    }
}
