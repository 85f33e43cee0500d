package com.belrimex.www.actsplash;

import org.json.JSONObject;

/**
 * Keeps in memory what the splash fetched: the app configuration (its "nav" builds the main
 * screen's tabs) and the per-page toolbar settings keyed by page path. Both are written on a
 * background thread and read on the main thread; each stays null until the splash has set it.
 */
public class ToolBarAndMenuTabUtils {

    /**
     * volatile so the main thread sees the objects written on a background thread without other
     * locking.
     */
    private static volatile JSONObject menuObj;
    private static volatile JSONObject toolBarObj;

    private ToolBarAndMenuTabUtils() {
    }

    public static void setMenuObj(JSONObject menu) {
        menuObj = menu;
    }

    public static JSONObject getMenuObj() {
        return menuObj;
    }

    public static void setToolBarObj(JSONObject toolBar) {
        toolBarObj = toolBar;
    }

    public static JSONObject getToolBarObj() {
        return toolBarObj;
    }
}
