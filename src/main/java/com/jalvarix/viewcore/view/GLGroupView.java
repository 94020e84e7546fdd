/*
 * Surface creation, drawing and release run on the group itself first, then on each child in list
 * order. An invisible group skips drawing its whole subtree.
 */
package com.jalvarix.viewcore.view;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A GLRectView holding other views, drawn after it in the order they were added.
 */
public class GLGroupView extends GLRectView {
    /**
     * CopyOnWriteArrayList lets addView run on another thread while a loop iterates, since each
     * loop walks a snapshot.
     */
    private final List<GLRectView> children = new CopyOnWriteArrayList<GLRectView>();

    public GLGroupView(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    public void addView(GLRectView child) {
        children.add(child);
    }

    @Override
    public void onSurfaceCreated() {
        super.onSurfaceCreated();
        for (GLRectView child : children) {
            child.onSurfaceCreated();
        }
    }

    @Override
    public void draw(int eye) {
        if (!visible) {
            return;
        }
        super.draw(eye);
        for (GLRectView child : children) {
            child.draw(eye);
        }
    }

    @Override
    public void release() {
        super.release();
        for (GLRectView child : children) {
            child.release();
        }
    }
}
