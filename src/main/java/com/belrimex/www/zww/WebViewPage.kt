/*
 * Hosts a PageWebFragment that shows the URL from the launching Intent's "url" extra, and serves
 * as that fragment's callback listener. The fragment reports navigation events back here. Back
 * events close this activity. A main-page request opens MainActivity. A nested-page Bundle is
 * forwarded to PageActivity, started for a result. Several callbacks do nothing.
 */
package com.belrimex.www.zww

import android.content.Intent
import android.os.Bundle
import com.belrimex.www.BaseActivity
import com.belrimex.www.PermissionGrantListener
import com.belrimex.www.R
import com.belrimex.www.actmain.MainActivity
import com.belrimex.www.actpage.PageActivity
import com.belrimex.www.data.Constant
import com.belrimex.www.data.modelBean.ReturnedData
import com.belrimex.www.fragpageweb.PageWebFragment

class WebViewPage : BaseActivity(), PageWebFragment.OnFragmentPageWebListener {
    lateinit var url: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // The url must be set here before the fragment is built below, because newInstance
        // receives it.
        url = intent.getStringExtra("url")
        d("进入WebViewPage页面")
        val ft = supportFragmentManager?.beginTransaction()
        // The fragment is placed into the mainWebView container of activity_web.
        ft?.add(R.id.mainWebView, PageWebFragment.newInstance(url,true,"",true))
            ?.commit()
    }
    override fun onResponseReturnData(data: ReturnedData) {}
    override fun onBackMainPage(menuTabIndex: Int) {
        // This activity is not finished, and menuTabIndex is not passed on.
        startActivity(Intent(this,MainActivity::class.java))
    }
    override fun onBackButtonEvent(isGotoBrowser: Boolean) {
        d("onBackButtonEvent,isGotoBrowser:${isGotoBrowser}")
        // The activity closes whatever isGotoBrowser holds.
        finish()
    }

    override fun onBackDeltaEvent(delta: Int) {
        d("onBackDeltaEvent,delta:${delta}")
        // The activity closes after one step, whatever delta holds.
        finish()
    }

    override fun onBackAndRefreshToAct() {
        d("onBackAndRefreshToAct")
    }


    override fun onRequestNeedPermission(
        requestPermissions: Array<out String>,
        permissionGrantListener: PermissionGrantListener
    ) {}

    /**
     * fragment嵌套fragment，在PageActivity界面显示
     */
    override fun onFragmentPageWeb(xzBundle: Bundle) {
        val intent = Intent(this, PageActivity::class.java)
        intent.putExtra(Constant.XZ_PAGE_BUNDLE, xzBundle)
        startActivityForResult(intent, Constant.XZ_REQUEST_CODE)
        // Called right after starting PageActivity so its slide-in animation replaces the default
        // one.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out)
    }
    override fun onRemoveSpecifiedFragment(pages: Int) {}
    override fun onFragmentIntentMap(bundle: Bundle) {}
}
