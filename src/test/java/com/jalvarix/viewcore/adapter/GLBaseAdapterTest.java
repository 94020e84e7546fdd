/*
 * Checks GLBaseAdapter's base behaviour through an anonymous subclass backed by a list: isEmpty
 * follows getCount, notifyDataSetChanged calls a registered DataSetObserver once, and
 * getDropDownView hands back the view getGLView returns.
 */
package com.jalvarix.viewcore.adapter;

import android.database.DataSetObserver;

import com.jalvarix.viewcore.view.GLGroupView;
import com.jalvarix.viewcore.view.GLRectView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GLBaseAdapterTest {

    @Test
    public void dropDownReusesItemViewsAndObserversHearChanges() {
        final List<GLRectView> items = new ArrayList<GLRectView>();
        GLBaseAdapter adapter = new GLBaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public GLRectView getGLView(int position, GLRectView convertView, GLGroupView parent) {
                return items.get(position);
            }
        };
        // A one-element array lets the anonymous observer count into a final local.
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        assertTrue(adapter.isEmpty());
        items.add(new GLRectView(0f, 0f, 0.5f, 0.5f));
        // The list changed silently; only this call lets the observer hear about it.
        adapter.notifyDataSetChanged();
        assertEquals(1, changes[0]);
        assertFalse(adapter.isEmpty());
        // The dropdown returns the very item view, even when given a null convertView.
        assertSame(items.get(0), adapter.getDropDownView(0, null, new GLGroupView(0f, 0f, 1f, 1f)));
    }
}
