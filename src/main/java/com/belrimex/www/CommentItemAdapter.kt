/*
 * Binds each BottomComment to a comm_item row. The avatar loads headpic, and a tap asks the owning
 * HomeContentFragment to open that commenter's user-detail web page by userid. Name, content and
 * timestap fill the three text views.
 */
package com.belrimex.www

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belrimex.www.v5.view.CircleImageView
import com.belrimex.www.zww.loadImage
import www.BottomComment

class CommentItemAdapter(private val fragment: HomeContentFragment) : BaseQuickAdapter<BottomComment, BaseViewHolder>(R.layout.comm_item) {
    override fun convert(helper: BaseViewHolder, item: BottomComment) {
        val img = helper!!.getView<CircleImageView>(R.id.civComm);
        img.loadImage(item.headpic)
        img.setOnClickListener {
            fragment.toWebPage("/pages/user/userDetail/userDetail?id=${item.userid}")
        };
        helper!!.setText(R.id.tvName, item.username)
                .setText(R.id.tvContent3, item.content)
                .setText(R.id.tvTine2, item.timestap);


    }
}
