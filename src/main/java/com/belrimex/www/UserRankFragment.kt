/*
 * Shows the user ranking screen by inflating its layout, with nothing bound or loaded in code.
 * Instances are created through the companion factory.
 */
package com.belrimex.www

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.trello.navi2.component.support.NaviFragment

class UserRankFragment:NaviFragment(){
    lateinit var rootView: View

    companion object {
        /**
         * Returns a new instance on each call, with no arguments set.
         */
        fun getInstance(): UserRankFragment {
            return UserRankFragment()
        }
    };


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.user_rank_fmt, container, false)
    }

}
