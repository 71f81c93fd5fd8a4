/*
 * Compound view. The constructor inflates R.layout.image_button_lr into this LinearLayout and
 * binds its img and text children. init then applies the cib_lr_text and cib_lr_image XML
 * attributes to them. The setters later update those two children directly.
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

public class CustomImageButton_LR extends LinearLayout {

    private Context mContext;
    private ImageView mImgView = null;
    private TextView mTextView = null;

    public CustomImageButton_LR(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the inflated views children of this layout, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.image_button_lr, this, true);
        mContext = context;

        mImgView = (ImageView) findViewById(R.id.img);
        mTextView = (TextView) findViewById(R.id.text);
        init(context, attrs);
    }

    /**
     * 初始化自定义控件，读取xml中定义的属性
     */
    public void init(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageButton_LR);
        String mText = typedArray.getString(R.styleable.CustomImageButton_LR_cib_lr_text);
        // If cib_lr_image is absent, the image falls back to ic_back_black. A missing text
        // attribute gives null, which shows as empty.
        int resourceId = typedArray.getResourceId(R.styleable.CustomImageButton_LR_cib_lr_image, R.drawable.ic_back_black);

        // Looked up again because init is public and may run outside the constructor.
        mImgView = (ImageView) findViewById(R.id.img);
        mTextView = (TextView) findViewById(R.id.text);
        mImgView.setImageResource(resourceId);
        mTextView.setText(mText);

        // Both values are already copied out, so the TypedArray can be released here and must not
        // be read afterwards.
        typedArray.recycle();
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
