/*
 * Fills the fragment's bottomLikeAdapter with one page of liked items and closes the matching
 * refresh or load-more state. A refresh replaces the list and finishes refreshLayout. A load-more
 * appends the page through the fragment's smartRefesh, and an empty page marks that there is no
 * more data. On failure, a load-more steps fragment.page back by one.
 */
package com.belrimex.www

import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.belrimex.www.zww.log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import www.MyLikeBaseBean

class LoadLikeCallback(val isRefresh: Boolean, val fragment: HomeContentFragment, val refreshLayout: SmartRefreshLayout?) : Callback<MyLikeBaseBean> {
    override fun onFailure(call: Call<MyLikeBaseBean>, t: Throwable) {
        t.printStackTrace()
        if (isRefresh) refreshLayout?.finishRefresh(false) else { fragment.page--; fragment.smartRefesh.finishLoadMore(false) }
    }

    override fun onResponse(call: Call<MyLikeBaseBean>, response: Response<MyLikeBaseBean>) {
        response?.body()?.data?.run {

            if (isRefresh) {

                fragment.bottomLikeAdapter.setNewData(data)
                refreshLayout?.finishRefresh()
            } else {
                if (data != null && data.size > 0) {
                    fragment.bottomLikeAdapter.addData(data)
                    fragment.smartRefesh.finishLoadMore()
                } else {
                    fragment.smartRefesh.finishLoadMoreWithNoMoreData()
                }
                log("=======关闭")
            }
            // The list is made visible only after a page with non-null data arrives, whether the
            // call was a refresh or a load-more.
            fragment.rvBottom.visibility = View.VISIBLE

        }

    }
}
