/*
 * Binds each CellText to a row inflated from the given layout, which must contain iv_mark_pic and
 * tv_mark_content. CellTxtImg rows show their logo bitmap; other rows hide the image and centre
 * the text. Colour, pixel size, typeface and boldness all come from the cell.
 */
package com.syvilor.library.photoEdit.view;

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

import com.syvilor.library.R;
import com.syvilor.library.melbebex.cell.CellImg;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.CellTxtImg;

import java.util.List;

public class MarkTVIVAdapter extends ArrayAdapter<CellText> {
    private final int resourceId;

    public MarkTVIVAdapter(Context context, int resource, List<CellText> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses convertView when the list supplies one; otherwise it inflates without attaching,
        // since the ListView adds the row itself.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
        } else {
            view =convertView;
        }
        CellText cell = this.getItem(position);
        ImageView imageView =view.findViewById(R.id.iv_mark_pic);
        TextView textView =view.findViewById(R.id.tv_mark_content);
        if (cell instanceof CellTxtImg) {
            imageView.setVisibility(View.VISIBLE);
            CellImg img = ((CellTxtImg) cell).getLogo();
            imageView.setImageBitmap(img.getPngBitmap());
        } else {
            imageView.setVisibility(View.GONE);
            textView.setGravity(Gravity.CENTER);
        }
        // The colour filter tints the logo with the font colour, so the image and the text match.
        imageView.setColorFilter(cell.getFontColor());
        textView.setTextColor(cell.getFontColor());
        textView.setHintTextColor(cell.getFontColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cell.getFontSize());
        // The asset typeface, or the default when the style is empty, is combined with BOLD or
        // NORMAL according to isBold().
        textView.setTypeface(TextUtils.isEmpty(cell.getFontStyle())? Typeface.DEFAULT :Typeface.createFromAsset(getContext().getAssets(),cell.getFontStyle()), cell.isBold() ? Typeface.BOLD : Typeface.NORMAL);
        textView.setHint(cell.getHint());
        // The hint is set as well, so an empty content shows the hint in the same colour.
        textView.setText(cell.getContent());
        return view;
    }
}
