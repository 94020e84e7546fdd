/*
 * Single-method callback handing an implementer two strings, one named url.
 */
package com.rensadex.thome.Utils;

public interface ListViewItemOnClickListener {
    void setString(String str, String url);
}
