/*
 * Activity that only inflates the aaaaa layout on creation, adding nothing beyond its base class.
 */
package com.belrimex.www.zww

import android.os.Bundle
import com.belrimex.www.BaseActivity
import com.belrimex.www.R

class VAty : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aaaaa)

    }

}
