// Stand-in for lzy ImagePicker's SuperCheckBox (not served by any registry): a plain CheckBox.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SuperCheckBox extends CheckBox {
    public SuperCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
