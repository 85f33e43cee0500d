/*
 * One entry of a BottomData list; comments, infoData, ispraise, isfocus and praisenum are var, so
 * holders can change them in place.
 */
package www

data class BottomDataX(
        val _id: String,
        val addtime: String,
        val shopshortid: String,
        var comments: ArrayList<BottomComment>?,
        val content: String,
        val headpic: String,
        val shopid: String,
        var infoData: BottomInfoData?,
        val infoid: String,
        val ismy: Int,
        var ispraise: Int,
        var isfocus: Int?,
        val pics: List<String>?,
        var praisenum: Int,
        val type: String,
        val username: String,
        val videoFile: VideoFileBean?
)
