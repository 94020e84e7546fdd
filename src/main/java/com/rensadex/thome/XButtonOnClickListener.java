/*
 * Click callback that XButton calls on release for its clickable types, passing itself.
 */
package com.rensadex.thome;

import android.view.View;

public interface XButtonOnClickListener {
    public void onClick(View button);
}
