/*
 * Lets a host supply the selection checkbox and toggle its panel.
 */
package com.mitara.notes.selectphoto;

import android.widget.CheckBox;

public interface CheckBoxHolder {
    CheckBox getCheckBox();
    void setPanelVisible(boolean isVisible);
    void setChecked(boolean isChecked);
}
