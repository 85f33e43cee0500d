package com.belrimex.www

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.binioter.guideview.Component

/**
 * Guide bubble with fit position 16, moved 120 left and 5 up by its negative offsets.
 */
class LiveShareGuideView : Component {
    lateinit var textView: TextView
    override fun getAnchor(): Int {
        return 2
    }

    override fun getFitPosition(): Int {
        return 16
    }

    override fun getXOffset(): Int {
        return -120
    }

    override fun getYOffset(): Int {
        return -5
    }

    override fun getView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.live_guide_view3, null)
        // textView stays unset until the guide library inflates this view, so reading it earlier
        // throws.
        textView = view.findViewById(R.id.tv_sub)
        return view
    }
}
