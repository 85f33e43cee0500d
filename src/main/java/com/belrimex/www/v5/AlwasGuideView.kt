/*
 * Supplies the guide library with a constant anchor, fit position and offsets, plus the
 * home_guide_view layout; AlwasMsgMannagerActivity adds it to the guide shown on its first open.
 */
package com.belrimex.www.v5

import android.view.LayoutInflater
import android.view.View
import com.binioter.guideview.Component
import com.belrimex.www.R

class AlwasGuideView : Component {
    override fun getAnchor(): Int {
        return 2
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getXOffset(): Int {
        return 200
    }

    override fun getYOffset(): Int {
        return 400
    }
    override fun getView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.home_guide_view, null)
    }
}
