// Stand-in for PickerView's IPickerViewData (not served by any registry): an option that names its own text in the picker.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
