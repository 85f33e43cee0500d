/*
 * Describes a guide overlay component whose getters each return a constant anchor, fit position
 * and x/y offsets, and whose content is the home_guide_1111 layout, inflated without a parent.
 */
package com.belrimex.www.v5

import android.view.LayoutInflater
import android.view.View
import com.binioter.guideview.Component
import com.belrimex.www.R

class AlwasManageGuideView : Component {
    override fun getAnchor(): Int {
        return 4
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getXOffset(): Int {
        return 50
    }

    override fun getYOffset(): Int {
        return -150
    }

    override fun getView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.home_guide_1111, null)
    }
}
