/*
 * Settings row view. initView inflates R.layout.custome_setting into this RelativeLayout and keeps
 * references to its left icon, left and right labels, right arrow and bottom divider. init then
 * fills them from XML attributes. The left icon, right arrow and divider start hidden unless their
 * show_ flag is true. After construction, only the two labels can be changed, through setLeftText
 * and setRightText.
 */
package tino.library.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverio.spbj.R;

public class CustomSettingItem extends RelativeLayout {
    private static final String TAG = "CustomSettingItem";
    private ImageView csIvLeft;
    private TextView csTvLeft;
    private TextView csTvRight;
    private ImageView csIvRight;
    private View csLine;

    public CustomSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        // With a non-null root and no attach flag, inflate attaches the views to this and returns
        // this root, so findViewById on the result searches this view's children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.custome_setting, this);
        csIvLeft = (ImageView) inflate.findViewById(R.id.cs_iv_left);
        csTvLeft = (TextView) inflate.findViewById(R.id.cs_tv_left);
        csTvRight = (TextView) inflate.findViewById(R.id.cs_tv_right);
        csIvRight = (ImageView) inflate.findViewById(R.id.cs_iv_right);
        csLine = inflate.findViewById(R.id.cs_line);


        // init must run after the lookups above, since it writes into every child field.
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomSettingItem);
        // The left icon falls back to ic_back_black when cs_left_icon is absent, though it is only
        // visible if show_left_icon is true.
        int resourceId = typedArray.getResourceId(R.styleable.CustomSettingItem_cs_left_icon, R.drawable.ic_back_black);
        String left_text = typedArray.getString(R.styleable.CustomSettingItem_cs_left_text);
        String right_text = typedArray.getString(R.styleable.CustomSettingItem_cs_right_text);
        boolean show_bottom_line = typedArray.getBoolean(R.styleable.CustomSettingItem_show_bottom_line, false);
        boolean show_left_icon = typedArray.getBoolean(R.styleable.CustomSettingItem_show_left_icon, false);
        boolean show_right_arrow = typedArray.getBoolean(R.styleable.CustomSettingItem_show_right_arrow, false);
        Log.d(TAG, "init() called with: show_bottom_line = [" + show_bottom_line + "]");
        csTvLeft.setText(left_text);
        csTvRight.setText(right_text);
        csIvLeft.setImageResource(resourceId);
        // The right icon is always ic_right_arrow. Only its visibility comes from XML.
        csIvRight.setImageResource(R.drawable.ic_right_arrow);
        // GONE rather than INVISIBLE, so hidden parts take no space in the row.
        csLine.setVisibility(show_bottom_line ? View.VISIBLE : View.GONE);
        csIvLeft.setVisibility(show_left_icon ? View.VISIBLE : View.GONE);
        csIvRight.setVisibility(show_right_arrow ? View.VISIBLE : View.GONE);

    }


    public void setRightText(String rightText) {
        csTvRight.setText(rightText);

    }

    public void setLeftText(String leftText) {
        csTvLeft.setText(leftText);
    }
}
