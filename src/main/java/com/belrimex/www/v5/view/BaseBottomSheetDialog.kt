package com.belrimex.www.v5.view

import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.view.View
import android.view.ViewGroup

/**
 * Bottom-sheet dialog fragment whose sheet is getHeight() pixels tall and opens fully expanded at
 * that height.
 */
abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    /** The sheet's height in pixels. */
    abstract fun getHeight(): Int

    override fun onStart() {
        super.onStart()
        // The sheet is looked up after super.onStart() has shown the dialog. If the dialog is of
        // another type or has no sheet, the default size is kept.
        val sheet = (dialog as? BottomSheetDialog)
                ?.findViewById<View>(android.support.design.R.id.design_bottom_sheet) ?: return
        val height = getHeight()
        // A zero or negative height keeps the default sheet size.
        if (height <= 0) {
            return
        }
        val params = sheet.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        params.height = height
        sheet.layoutParams = params
        val behavior = BottomSheetBehavior.from(sheet)
        // The peek height equals the full height, so the collapsed and expanded states show the
        // same height.
        behavior.peekHeight = height
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
