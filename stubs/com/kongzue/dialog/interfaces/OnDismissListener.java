/* Stand-in for Kongzue DialogV3's OnDismissListener: told once a dialog has closed, however it closed. */
package com.kongzue.dialog.interfaces;

public interface OnDismissListener {
    void onDismiss();
}
