/*
 * FileProvider subclass with no added behaviour, inheriting everything.
 */
package com.rensadex.thome.Utils;

import android.support.v4.content.FileProvider;

public class UtilsProvider extends FileProvider {
}
