// Stand-in for lzy ImagePicker's ImageItem (not served by any registry): one picked image file.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
