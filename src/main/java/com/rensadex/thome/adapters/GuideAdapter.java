/*
 * Pages a fixed list of ready-made views: each position adds its view to the pager and hands back
 * that same view as the page key.
 */
package com.rensadex.thome.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页ViewPager的适配器，每页一个View。
 */
public class GuideAdapter extends PagerAdapter {
    private List<View> list;

    public GuideAdapter(List<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view on destroy is what lets the same view be added again later, since a
        // view that still has a parent cannot be added twice.
        container.removeView((View) object);
    }
}
