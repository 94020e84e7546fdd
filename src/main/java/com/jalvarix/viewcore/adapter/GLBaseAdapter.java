/*
 * Default base for the GL list and spinner adapters: observer registration and change notices all
 * go through one DataSetObservable, and the other methods give fixed defaults (unstable ids, every
 * item enabled, one view type), so subclasses mainly supply getCount and getGLView.
 */
package com.jalvarix.viewcore.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.jalvarix.viewcore.view.GLGroupView;
import com.jalvarix.viewcore.view.GLRectView;

/**
 * 简单的适配器实现类
 * @see android.widget.BaseAdapter
 *
 */
public abstract class GLBaseAdapter implements GLListAdapter, GLSpinnerAdapter {
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    /**
     * 通知已更新整个数据区间。
     * 通过调用 {@link DataSetObserver#onChanged()}回调.
     */
    public void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }

    /**
     * 通过调用 {@link DataSetObserver#onInvalidated()}回调.
     */
    public void notifyDataSetInvalidated() {
        dataSetObservable.notifyInvalidated();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public GLRectView getDropDownView(int position, GLRectView convertView, GLGroupView parent) {
        // Drop-down rows are built by the same getGLView as normal rows, with position,
        // convertView and parent passed through unchanged.
        return getGLView(position, convertView, parent);
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Kept consistent with getItemViewType, which returns type 0 for every position.
     */
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Depends only on getCount, so a subclass's count alone decides emptiness.
        return getCount() == 0;
    }
}
