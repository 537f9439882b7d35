/*
 * A LinearLayout that inflates update_content_layout into itself and fills one text slot with the
 * update description. setContentText does the same thing as setDescription.
 */
package com.ss.android.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UpdateContentLinearLayout extends LinearLayout {

    private TextView descriptionView;

    public UpdateContentLinearLayout(Context context) {
        this(context, null);
    }

    public UpdateContentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this layout as the root adds the inflated children to it directly, so
        // initViews can look up the description view straight after.
        LayoutInflater.from(context).inflate(R.layout.update_content_layout, this);
        initViews();
    }

    private void initViews() {
        descriptionView = (TextView) findViewById(R.id.update_check_description);
    }

    public void setDescription(String description) {
        // Null or empty text is ignored, and the view keeps whatever it already shows.
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        }
    }

    public void setContentText(String text) {
        setDescription(text);
    }
}
