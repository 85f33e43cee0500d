package com.belrimex.www.v5.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Fragment whose view is the layout setLayoutId() names, kept in rootView; init() runs each time
 * that view has been made.
 */
abstract class BaseFragment : Fragment() {
    lateinit var rootView: View

    abstract fun setLayoutId(): Int

    abstract fun init()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        // Attaching it here would add it twice.
        rootView = inflater.inflate(setLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init() runs after rootView is set, so subclasses can use rootView there. It runs again
        // each time the view is recreated.
        init()
    }
}
