/*
 * Tracks one open page for page reporting, using static state shared by all callers. Every method
 * synchronizes on the class, so start and end calls see consistent currentPage and isOpen.
 */
package com.bralefen.statistics;

import android.content.Context;

public class FragmentTracer {

    public static boolean isOpen = false;
    public static String currentPage = null;

    public static synchronized void onPageStart(Context context, Class fancy) {
        if (fancy != null)
            onPageStart(context, fancy.getName());
    }

    public static synchronized void onPageStart(Context context, String pageId) {
        // A null id, or a repeated start of the page already open, returns early and sends
        // nothing.
        if (pageId == null || (isOpen && pageId.equals(currentPage))) {
            return;
        }
        // a different page was still open: close it before starting the new one
        if (isOpen && currentPage != null && !currentPage.equals(pageId)) {
            EventAgentWrapper.onPageEnd(context, currentPage);
        }
        EventAgentWrapper.onPagestart(context, pageId);
        currentPage = pageId;
        isOpen = true;
    }

    public static synchronized void onPageEnd(Context context, Class fancy) {
        if (fancy != null)
            onPageEnd(context, fancy.getName());
    }

    public static synchronized void onPageEnd(Context context, String pageId) {
        // Ends only the page that is currently open. A null, mismatched or repeated end is
        // ignored.
        if (pageId == null || !isOpen || !pageId.equals(currentPage)) {
            return;
        }
        EventAgentWrapper.onPageEnd(context, pageId);
        isOpen = false;
        currentPage = null;
    }

    public static synchronized void endCurrent(Context context) {
        onPageEnd(context, currentPage);
    }
}
