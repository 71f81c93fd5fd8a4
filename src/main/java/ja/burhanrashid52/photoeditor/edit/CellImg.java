/*
 * Holds an image mark as PNG bytes and is created not editable. setPngBitmap encodes a Bitmap into
 * the bytes, and getPngBitmap decodes them again or returns null when none are stored.
 */
package ja.burhanrashid52.photoeditor.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class CellImg extends MarkCell implements Cloneable {
    private byte[] resource;

    public byte[] getResource() {
        return resource;
    }

    public void setResource(byte[] resource) {
        this.resource = resource;
    }

    public CellImg() {
        setEditAble(false);
    }

    public Bitmap getPngBitmap() {
        if (resource == null) {
            return null;
        }
        // Requests RGB_565, so the decoded Bitmap loses the PNG's alpha channel.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[12 * 1024];
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(resource, 0, resource.length, options);
    }

    /**
     * A null bitmap leaves the stored bytes unchanged. Otherwise the caller's bitmap is recycled
     * after encoding, so it must not be drawn or reused afterwards.
     */
    public void setPngBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*100最高质量压缩*/, baos);
        resource = baos.toByteArray();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    @Override
    public CellImg clone() {
        return (CellImg) super.clone();
    }
}
