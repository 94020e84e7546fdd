package com.jalvarix.viewcore.adapter;

import com.jalvarix.viewcore.view.GLGroupView;
import com.jalvarix.viewcore.view.GLRectView;

/**
 * Adds the drop-down item view of a GL spinner, as android.widget.SpinnerAdapter does.
 */
public interface GLSpinnerAdapter {
    GLRectView getDropDownView(int position, GLRectView convertView, GLGroupView parent);
}
