/*
 * Title bar view. initView inflates R.layout.custome_titlebar into this RelativeLayout and binds
 * the back icon, title, right text, right icon and divider. It forces the right text to white,
 * then init applies the ct_ XML attributes. Callers can later change the title and attach click
 * listeners to the back icon, right icon and right text. Each setter only forwards to its child
 * view.
 */
package tino.library.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverio.spbj.R;

public class CustomTitleBar extends RelativeLayout {
    private ImageView ivBack;
    private TextView tvTitle;

    private TextView tvMore;
    private ImageView ivMore;
    private View viewLine;

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.custome_titlebar, this);
        ivBack = (ImageView) inflate.findViewById(R.id.iv_back);
        tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
        tvMore = (TextView) inflate.findViewById(R.id.tv_more);
        ivMore = (ImageView) inflate.findViewById(R.id.iv_more);
        viewLine = (View) inflate.findViewById(R.id.view_line);

        // Set before init, and init never sets this view's colour, so the right text stays white
        // whatever the XML says.
        tvMore.setTextColor(Color.WHITE);

        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);

        // Both icons default to 0 when their attribute is absent. setImageResource(0) leaves that
        // ImageView without an image.
        int left_icon = typedArray.getResourceId(R.styleable.CustomTitleBar_ct_left_icon, 0);

        int right_icon = typedArray.getResourceId(R.styleable.CustomTitleBar_ct_right_icon, 0);

        String title = typedArray.getString(R.styleable.CustomTitleBar_ct_title);
        // The title colour falls back to black when ct_title_color is not given.
        int title_color = typedArray.getColor(R.styleable.CustomTitleBar_ct_title_color, Color.BLACK);
        String right_text = typedArray.getString(R.styleable.CustomTitleBar_ct_right_text);

        boolean show_bottom_line = typedArray.getBoolean(R.styleable.CustomTitleBar_ct_show_bottom_line, false);

        // Every attribute is copied into locals first, so the TypedArray is no longer needed after
        // this point.
        typedArray.recycle();
        tvTitle.setText(title);
        tvMore.setText(right_text);


        ivBack.setImageResource(left_icon);
        ivMore.setImageResource(right_icon);
        // GONE, so a hidden divider takes no layout space.
        viewLine.setVisibility(show_bottom_line ? View.VISIBLE : View.GONE);
        tvTitle.setTextColor(title_color);

    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * setOnClickListener also makes the target view clickable, so it starts receiving taps.
     */
    public void setLeftIconOnClickListener(OnClickListener onClickListener) {
        ivBack.setOnClickListener(onClickListener);
    }

    public void setRightIconOnClickListener(OnClickListener onClickListener) {
        ivMore.setOnClickListener(onClickListener);
    }

    public void setRightTextOnClickListener(OnClickListener onClickListener) {
        tvMore.setOnClickListener(onClickListener);
    }
}
