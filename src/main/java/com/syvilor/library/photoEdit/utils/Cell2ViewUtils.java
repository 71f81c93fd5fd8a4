/*
 * Turns a MarkCell model into Android views in two ways: getChildViewFromCell builds a
 * display-only view (arc text, plain text with an optional icon, an image, or a list of info rows
 * that takes no touch input), while getEditViewFromCell picks the editor widget for the same cell.
 * Both methods dispatch on the cell's runtime class and, for text cells, on the integer from
 * getType(). Font styles are asset paths loaded with Typeface.createFromAsset, and font sizes are
 * applied in raw pixels. Either method returns null when no branch matches, so callers must handle
 * that.
 */
package com.syvilor.library.photoEdit.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvilor.library.R;
import com.syvilor.library.photoEdit.editview.CellChangeImageVIew;
import com.syvilor.library.photoEdit.editview.CellDateVIew;
import com.syvilor.library.photoEdit.editview.CellEditTextView;
import com.syvilor.library.photoEdit.editview.CellLocationView;
import com.syvilor.library.photoEdit.editview.CellTimeView;
import com.syvilor.library.photoEdit.editview.CellWXBView;
import com.syvilor.library.photoEdit.editview.base.CellEditBaseView;
import com.syvilor.library.photoEdit.view.CustomCirclePathView;
import com.syvilor.library.photoEdit.view.InterceptListView;
import com.syvilor.library.photoEdit.view.MarkTVIVAdapter;
import com.syvilor.library.melbebex.cell.CellChangeImage;
import com.syvilor.library.melbebex.cell.CellCircleText;
import com.syvilor.library.melbebex.cell.CellImg;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.CellWXB;
import com.syvilor.library.melbebex.cell.MarkCell;

import java.util.ArrayList;
import java.util.List;

public class Cell2ViewUtils {

    /**
     * Builds a display view for the cell. The branches are tried in order, so a CellCircleText
     * never reaches the CellText branch, and a cell matching none of the four classes yields null.
     */
    public static View getChildViewFromCell(Context context, MarkCell markCell) {
        View childView = null;
        if (markCell instanceof CellCircleText) {
            CellCircleText cell = (CellCircleText) markCell;
            CustomCirclePathView circleView = new CustomCirclePathView(context);
            childView = circleView;
            circleView.setCircleBitmap(cell.getPngBitmap());
            circleView.setHint(cell.getHint());
            circleView.setText(cell.getContent());
            // These sizes drive CustomCirclePathView.onDraw: widthBit and heightBit size the
            // centred bitmap, and widthText sets the circle that the characters are laid around.
            circleView.widthBit = cell.widthBit;
            circleView.widthText = cell.widthText;
            circleView.heightBit = cell.heightBit;
            circleView.heightText = cell.heightText;
            circleView.setHintTextColor(cell.getFontColor());
            circleView.setTextColor(cell.getFontColor());
            // An empty or null font style falls back to the default typeface; otherwise the string
            // is read as an asset path.
            if (TextUtils.isEmpty(cell.getFontStyle())) {
                circleView.setTypeface(Typeface.DEFAULT);
            } else {
                circleView.setTypeface(Typeface.createFromAsset(context.getAssets(), cell.getFontStyle()));
            }
            circleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cell.getFontSize());
        } else if (markCell instanceof CellText) {
            CellText cell = (CellText) markCell;
            TextView textView = new TextView(context);
            childView = textView;
            if (TextUtils.isEmpty(cell.getFontStyle())) {
                textView.setTypeface(Typeface.DEFAULT);
            } else {
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), cell.getFontStyle()));
            }
            // location (1) and contact info types (7-10) get a leading icon
            if (cell.getType() == 1 || cell.getType() == 7
                    || cell.getType() == 8
                    || cell.getType() == 9
                    || cell.getType() == 10) {
                Drawable pic = null;
                switch (cell.getType()) {
                    case 1:
                        pic = ContextCompat.getDrawable(context, R.drawable.ic_info_location);
                        break;
                    case 7:
                        pic = ContextCompat.getDrawable(context, R.drawable.ic_info_wx);
                        break;
                    case 8:
                        pic = ContextCompat.getDrawable(context, R.drawable.ic_info_phone);
                        break;
                    case 9:
                        pic = ContextCompat.getDrawable(context, R.drawable.ic_info_qq);
                        break;
                    case 10:
                        pic = ContextCompat.getDrawable(context, R.drawable.ic_info_net);
                        break;
                }
                // The cast binds before the multiply, so the size is truncated first: a font size
                // of 15.7 gives a 30 by 30 icon. Bounds must be set here because
                // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws the drawable
                // at its current bounds.
                pic.setBounds(0, 0, (int) cell.getFontSize() * 2, (int) cell.getFontSize() * 2);
                textView.setCompoundDrawables(pic, null, null, null);
                // Integer division again: a font size of 31.0 leaves 15 pixels between the icon
                // and the text.
                textView.setCompoundDrawablePadding((int) cell.getFontSize() / 2);
            }
            // When content is empty, the hint is set as the text itself, so it is drawn with the
            // text colour set below.
            textView.setText(TextUtils.isEmpty(cell.getContent()) ? cell.getHint() : cell.getContent());
            textView.setIncludeFontPadding(false);
            // Turning off font padding and view padding keeps the view's bounds tight around the
            // glyphs.
            textView.setPadding(0, 0, 0, 0);
            textView.setHintTextColor(cell.getFontColor());
            textView.setTextColor(cell.getFontColor());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cell.getFontSize());
        } else if (markCell instanceof CellImg) {
            CellImg cell = (CellImg) markCell;
            ImageView imageView = new ImageView(context);
            childView = imageView;
            imageView.setImageBitmap(cell.getPngBitmap());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
        } else if (markCell instanceof CellWXB) {
            CellWXB cell = (CellWXB) markCell;
            // Only info cells whose isShow() is true become rows; the cell's own list is not
            // modified.
            List<CellText> cellTextList = new ArrayList<>();
            for (CellText text : cell.getInfoCells()) {
                if (text.isShow()) {
                    cellTextList.add(text);
                }
            }
            // InterceptListView widens itself to its widest row and takes no touches, so the list
            // behaves as a static block.
            InterceptListView listView = new InterceptListView(context);
            childView = listView;
            listView.setDividerHeight(0);
            listView.setVerticalScrollBarEnabled(false);
            listView.setHorizontalScrollBarEnabled(false);
            MarkTVIVAdapter adapter = new MarkTVIVAdapter(context, R.layout.view_item_tv_iv, cellTextList);
            listView.setAdapter(adapter);
        }
        return childView;
    }

    /**
     * Drops the first two characters, parses the rest as a hexadecimal code point and returns it
     * as a string: "0x1F600" becomes "1F600", parses to 128512, and yields a two-char surrogate
     * pair. If the hex cannot be parsed, the empty string is returned.
     */
    private static String convertEmoji(String oldemoji) {
        String newemoji = "";
        try {
            oldemoji = oldemoji.substring(2);
            int code = Integer.parseInt(oldemoji, 16);
            newemoji = new String(Character.toChars(code));
        } catch (NumberFormatException ignored) {

        }
        return newemoji;
    }

    /**
     * Picks the editor for a cell. The three checks are separate ifs, so a later match replaces an
     * earlier one, and CellWXB wins over CellText if a cell is both.
     */
    public static CellEditBaseView getEditViewFromCell(Context context, MarkCell markCell, ViewGroup parent) {
        CellEditBaseView view = null;
        if (markCell instanceof CellText) {
            CellText cell = (CellText) markCell;
            // Types 1, 2 and 3 get the location, time and date editors; types 0 and 4 to 10 share
            // the plain text editor; any other type leaves view null.
            switch (cell.getType()) {
                case 1:
                    view = new CellLocationView(context, cell);
                    break;
                case 2:
                    view = new CellTimeView(context, cell);
                    break;
                case 3:
                    view = new CellDateVIew(context, cell);
                    break;
                case 0:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    view = new CellEditTextView(context, cell);
                    break;
            }
        }
        if (markCell instanceof CellChangeImage) {
            CellChangeImage cell = (CellChangeImage) markCell;
            view = new CellChangeImageVIew(context, cell);
        }

        if (markCell instanceof CellWXB) {
            CellWXB cell = (CellWXB) markCell;
            view = new CellWXBView(context, cell);
        }
        return view;
    }
}
