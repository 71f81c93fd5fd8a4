/*
 * An editor panel that shows a cell's picture and lets the user replace it. A tap on the image
 * opens the media selector from the hosting activity. The first file returned is decoded, shown,
 * re-encoded as JPEG bytes and stored on the cell. The cell is then passed to the base class's
 * editor callback.
 */
package com.syvilor.library.photoEdit.editview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cmcy.medialib.utils.MediaSelector;
import com.syvilor.library.R;
import com.syvilor.library.photoEdit.editview.base.CellEditBaseView;
import com.syvilor.library.melbebex.cell.CellChangeImage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CellChangeImageVIew extends CellEditBaseView {
    private static final String TAG = "CellWXBView";
    private Context mContext;
    private LinearLayout sewLlAll;
    private ImageView seciIvImageView;
    /**
     * Is null when the view comes from the AttributeSet constructor, and then no starting picture
     * is shown.
     */
    private CellChangeImage markCell;

    public CellChangeImageVIew(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CellChangeImageVIew(Context context, CellChangeImage markCell) {
        super(context);
        this.mContext = context;
        this.markCell = markCell;
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout directly inside this view.
        View inflate = LayoutInflater.from(context).inflate(R.layout.svg_edit_change_img, this);
        sewLlAll = (LinearLayout) inflate.findViewById(R.id.sew_ll_all);
        seciIvImageView = (ImageView) inflate.findViewById(R.id.seci_iv_ImageView);
        initData();
        initEvent();

    }

    private void initData() {
        if (markCell != null) {
            seciIvImageView.setImageBitmap(markCell.getPngBitmap());
        }
    }


    private void initEvent() {
        seciIvImageView.setOnClickListener(view -> {
            // The selector is started from the context cast to AppCompatActivity, so the view must
            // be created with such an activity.
            MediaSelector
                    .get((AppCompatActivity) mContext)
                    .showCamera(true)
                    .setSelectMode(0)
                    .setMediaType(1)
                    .setListener(list -> {
                        try {
                            // Only the first returned file is read. decodeStream gives null when
                            // the file is not a decodable image, and then the image and the cell
                            // are left as they were.
                            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(list.get(0)));
                            if (bitmap == null) {
                                return;
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Quality 100 is the highest JPEG setting, and the cell stores these
                            // encoded bytes rather than the Bitmap itself.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] byteArray = baos.toByteArray();
                            seciIvImageView.setImageBitmap(bitmap);
                            // When no callback is set, the new picture is shown on screen but the
                            // cell keeps its old resource.
                            if (cellEditorCallBack != null) {
                                markCell.setResource(byteArray);
                                cellEditorCallBack.onDone(markCell);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    })
                    .jump();
        });
    }

    /**
     * Turns an encoded image byte array back into a Bitmap. It returns null for an empty array,
     * and BitmapFactory also returns null for bytes it cannot decode. The array must not be null.
     */
    public Bitmap bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }
}
