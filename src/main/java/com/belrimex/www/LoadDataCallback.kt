package com.belrimex.www

import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.belrimex.www.zww.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import www.BottomBaseDataBean

/**
 * isRefresh replaces the list; otherwise the page is appended. refreshLayout is null-checked only
 * for the refresh path.
 */
class LoadDataCallback(val fragment: HomeContentFragment,val isRefresh: Boolean,val refreshLayout: SmartRefreshLayout?) : Callback<BottomBaseDataBean> {
    override fun onFailure(call: Call<BottomBaseDataBean>, t: Throwable) {
        t.printStackTrace()
        fragment.toast("数据异常")
        if (isRefresh) refreshLayout?.finishRefresh(false) else { fragment.page--; fragment.smartRefesh.finishLoadMore(false) }
    }

    override fun onResponse(call: Call<BottomBaseDataBean>, response: Response<BottomBaseDataBean>) {
        // A null body or data ends the refresh or load-more as failed.
        if (response.body()?.data == null) onFailure(call, IllegalStateException("HTTP " + response.code()))
        response?.body()?.data?.run {
            fragment.rvBottom.visibility = View.VISIBLE

            if (isRefresh) {
                fragment.bottomAdapter.setNewData(data)
                refreshLayout?.finishRefresh()
            } else if (data != null && data.size > 0) {
                fragment.bottomAdapter.addData(data)
                fragment.smartRefesh.finishLoadMore()
            } else {
                fragment.smartRefesh.finishLoadMoreWithNoMoreData()
            }
        }

    }
}
