/*
 * Binds text cells to rows of the given layout. Each row shows the cell's text, or its hint, in
 * the cell's color, pixel size, font and weight. For text-with-logo cells the row also shows the
 * decoded logo, tinted in the same color. InterceptListView uses this adapter's getView to measure
 * row widths as well as to display rows.
 */
package ja.burhanrashid52.photoeditor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ja.burhanrashid52.photoeditor.R;
import ja.burhanrashid52.photoeditor.edit.CellText;
import ja.burhanrashid52.photoeditor.edit.CellTxtImg;

import java.util.List;

public class MarkTVIVAdapter extends ArrayAdapter {
    private final int resourceId;

    public MarkTVIVAdapter(Context context, int textViewResourceId, List<CellText> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. InterceptListView's width pass always passes
        // null, so each call from there inflates a new row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }
        CellText item = (CellText) getItem(position);
        ImageView ivPic = convertView.findViewById(R.id.iv_mark_pic);
        TextView tvContent = convertView.findViewById(R.id.tv_mark_content);
        if (item instanceof CellTxtImg) {
            ivPic.setVisibility(View.VISIBLE);
            // The logo is decoded from its stored PNG bytes on every bind.
            ivPic.setImageBitmap(((CellTxtImg) item).getLogo().getPngBitmap());
        } else {
            ivPic.setVisibility(View.GONE);
            tvContent.setGravity(Gravity.CENTER);
        }
        // The tint is applied even when the image is hidden, so the image already carries the
        // right color if a reused row later shows it.
        ivPic.setColorFilter(item.getFontColor());
        tvContent.setTextColor(item.getFontColor());
        tvContent.setHintTextColor(item.getFontColor());
        // Uses pixel units, so the cell's font size is not scaled as sp.
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getFontSize());
        tvContent.setTypeface(TextUtils.isEmpty(item.getFontStyle()) ? Typeface.DEFAULT :
                Typeface.createFromAsset(getContext().getAssets(), item.getFontStyle()));
        // The TextView shows the hint only while the content is empty, and the hint uses the same
        // color.
        tvContent.setHint(item.getHint());
        tvContent.setText(item.getContent());

        // Sets the final typeface. With no font asset, isBold chooses DEFAULT_BOLD or DEFAULT.
        // Otherwise the asset named by fontStyle is loaded, and the BOLD style is requested when
        // isBold, which Android can render as a synthetic bold if the font has no bold face.
        if (TextUtils.isEmpty(item.getFontStyle())) {
            if (item.isBold()) {
                tvContent.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                tvContent.setTypeface(Typeface.DEFAULT);
            }
        } else {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), item.getFontStyle());
            if (item.isBold()) {
                tvContent.setTypeface(tf, Typeface.BOLD);
            } else {
                tvContent.setTypeface(tf);
            }
        }
        return convertView;
    }

}
