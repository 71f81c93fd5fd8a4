// Stand-in for RxImagePicker's Image bean: one picked file.
package com.rx.img.bean;

import java.io.Serializable;

public class Image implements Serializable {

    public String path;

    public Image(String path) {
        this.path = path;
    }
}
