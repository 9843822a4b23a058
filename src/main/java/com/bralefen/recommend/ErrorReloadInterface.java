/*
 * Declares a single callback for asking a view to reload.
 */
package com.bralefen.recommend;

public interface ErrorReloadInterface {

    public void reload();
}
