package com.belrimex.www

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.binioter.guideview.Component

/**
 * Guide bubble with anchor 2 and fit position 32, raised 5 pixels by its negative y offset.
 */
class LiveBottomGuideView : Component {
    lateinit var textView: TextView
    override fun getAnchor(): Int {
        return 2
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getXOffset(): Int {
        return 0
    }

    override fun getYOffset(): Int {
        return -5
    }

    override fun getView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.live_guide_view2, null)
        // textView stays unset until the guide library inflates this view, so reading it earlier
        // throws.
        textView = view.findViewById(R.id.tv_sub)
        return view
    }
}
