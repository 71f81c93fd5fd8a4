// Stand-in for RxImagePicker's RxImagePickerLoader: draws a thumbnail of a file into the picker's cell.
package com.rx.img.display;

import android.widget.ImageView;

public interface RxImagePickerLoader {

    void displayImage(ImageView imageView, String path, int width, int height);
}
