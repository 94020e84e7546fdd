/*
 * Callbacks for surface creation and resize, and before and after each draw.
 */
package com.jalvarix.viewcore.interfaces;

public interface GLRenderListener {
    void onBeforeDraw(boolean clear);

    void onAfterDraw(boolean clear);

    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);
}
