/*
 * Binds each ImageBean to an item_grid cell that holds two image views and a play icon. Only one
 * image view is visible at a time. When mpd is true, the second view and the play icon are shown.
 * Otherwise the first view is shown alone. pic is loaded only into the visible view.
 */
package com.belrimex.www

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belrimex.www.v5.view.CircleImageView
import com.belrimex.www.zww.loadImage
import www.ImageBean

class GridItemAdapter : BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_grid) {

    override fun convert(helper: BaseViewHolder, item: ImageBean) {
        val img1 = helper!!.getView<CircleImageView>(R.id.itemCiv3)
        val img2 = helper!!.getView<CircleImageView>(R.id.itemCiv4)
        val ivPlay = helper!!.getView<ImageView>(R.id.ivPlay)

        ivPlay?.let {
            if (item.mpd) {
                ivPlay.visibility = View.VISIBLE;
                img2.visibility = View.VISIBLE;
                img1.visibility = View.GONE;
                img2.loadImage(item.pic)
            } else {
                ivPlay.visibility = View.GONE;
                img1.visibility = View.VISIBLE;
                img2.visibility = View.GONE;
                img1.loadImage(item.pic)
            }
        }
    }


}
