/* Stand-in for Kongzue DialogV3's OnBackClickListener: told of the back key while a dialog shows; returning true consumes the key, false leaves it to the dialog's cancelable rule. */
package com.kongzue.dialog.interfaces;

public interface OnBackClickListener {
    boolean onBackClick();
}
