/* Stand-in for Kongzue DialogV3's DialogSettings: the global defaults the stand-in dialogs read when they are built. */
package com.kongzue.dialog.util;

public class DialogSettings {
    public enum STYLE { STYLE_MATERIAL, STYLE_KONGZUE, STYLE_IOS }

    public enum THEME { LIGHT, DARK }

    /** STYLE_IOS centres texts and splits the buttons evenly; the others align them to the start and end. */
    public static STYLE style = STYLE.STYLE_MATERIAL;
    public static THEME theme = THEME.LIGHT;
    /** Theme of the wait box. */
    public static THEME tipTheme = THEME.DARK;
    /** Whether message, custom, share and full-screen dialogs close on back or a tap outside. */
    public static boolean cancelable = true;
    /** The same for the wait box. */
    public static boolean cancelableTipDialog = false;
    public static boolean DEBUGMODE = false;
    /** Whether a dialog holding an input field opens the keyboard when it shows. */
    public static boolean autoShowInputKeyboard = true;

    /** Closes every dialog still showing, as the library empties its queue. */
    public static void init() {
        BaseDialog.dismissAll();
    }
}
