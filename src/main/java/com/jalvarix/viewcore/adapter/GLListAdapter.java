package com.jalvarix.viewcore.adapter;

import android.database.DataSetObserver;

import com.jalvarix.viewcore.view.GLGroupView;
import com.jalvarix.viewcore.view.GLRectView;

/**
 * Feeds a GL list with item views, as android.widget.ListAdapter does for widgets.
 */
public interface GLListAdapter {
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    int getCount();

    GLRectView getGLView(int position, GLRectView convertView, GLGroupView parent);

    boolean isEmpty();

    boolean areAllItemsEnabled();

    boolean isEnabled(int position);
}
