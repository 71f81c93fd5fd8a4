/*
 * Holds a circular logo as PNG bytes, plus the logo and text sizes, on top of the text cell data.
 * setPngBitmap encodes a Bitmap to these bytes and getPngBitmap decodes them back.
 */
package ja.burhanrashid52.photoeditor.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class CellCircleText extends CellText implements Cloneable {
    private byte[] resource;//圆形logo二进制
    public float widthBit;//圆形logo宽
    public float heightBit;//圆形logo高
    public float widthText;//文字宽
    public float heightText;//文字高

    public byte[] getResource() {
        return resource;
    }

    public void setResource(byte[] resource) {
        this.resource = resource;
    }

    public Bitmap getPngBitmap() {
        // Decoding requests RGB_565, so any transparency stored in the PNG is not kept in the
        // returned Bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[12 * 1024];
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(resource, 0, resource.length, options);
    }

    public void setPngBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*100最高质量压缩*/, baos);
        resource = baos.toByteArray();
    }

    @Override
    public CellCircleText clone() {
        return (CellCircleText) super.clone();
    }
}
