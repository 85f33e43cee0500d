/*
 * Describes a guide-overlay component whose view is inflated from live_guide_view, placed by fixed
 * anchor and fit-position codes with a 20-unit vertical offset; textView is assigned only once
 * getView has run.
 */
package com.belrimex.www

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.binioter.guideview.Component

class AlwasLiveGuideView : Component {
    lateinit var textView: TextView
    override fun getAnchor(): Int {
        return 4
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getXOffset(): Int {
        return 0
    }

    override fun getYOffset(): Int {
        return 20
    }

    override fun getView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.live_guide_view, null)
        textView = view.findViewById(R.id.tv_sub)
        return view
    }
}
