/*
 * Builds a custom action bar as a RelativeLayout: it inflates the include_actionbar layout, reads
 * the ActionBarView styled attributes for two icons, three texts and five visibility flags, and
 * applies them to the five child views. Both constructors route to initView, which is the only
 * place the lateinit view fields are assigned, so the click-listener setters rely on construction
 * having finished. The var fields are read only during initView; changing them later leaves the
 * views as they were.
 */
package com.belrimex.www.zww

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.belrimex.www.R

class IncludeActionbarView : RelativeLayout {

    lateinit var mContext: Context
    lateinit var ivLeft: ImageView
    lateinit var tvLeft: TextView
    lateinit var tvTitle: TextView
    lateinit var ivRight: ImageView
    lateinit var tvRight: TextView
    /**
     * Defaults used when no attribute overrides them; initView overwrites each of these from the
     * attribute set.
     */
    var leftIcon: Int = R.mipmap.back_icon
    var leftText: String = "返回"
    var tvTitleStr: String = ""
    var rightIcon: Int = R.drawable.next_icon
    var rightText: String = "返回"
    var bar_show_left_icon: Boolean = true
    var bar_show_left_text: Boolean = false
    var bar_show_title: Boolean = false
    var bar_show_right_icon: Boolean = false
    var bar_show_right_text: Boolean = false
    var attrs:AttributeSet? = null

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView(context, attributeSet)
    }

    private fun initView(context: Context, attributeSet: AttributeSet?) {
        mContext = context
        // A null attribute set, as from code, leaves every attribute at its default.
        this.attrs = attributeSet
        // With a non-null root, inflate attaches the layout to that fresh RelativeLayout and
        // returns it, so rootView is a wrapper holding the layout, and it stays detached until
        // addView at the end.
        var rootView = LayoutInflater.from(mContext).inflate(R.layout.include_actionbar, RelativeLayout(mContext))
        //布局属性
        val attr = mContext.obtainStyledAttributes(attrs, R.styleable.ActionBarView)
        leftIcon = attr.getResourceId(R.styleable.ActionBarView_bar_left_icon, R.mipmap.back_icon)
        // getString gives null for an unset attribute, so the elvis operator keeps the field's
        // initial text.
        leftText = attr.getString(R.styleable.ActionBarView_bar_left_text) ?: leftText
        tvTitleStr = attr.getString(R.styleable.ActionBarView_bar_title) ?: tvTitleStr
        rightIcon = attr.getResourceId(R.styleable.ActionBarView_bar_right_icon, R.drawable.next_icon)
        rightText = attr.getString(R.styleable.ActionBarView_bar_right_text) ?: rightText
        // These flag defaults mirror the field initializers: only the left icon shows unless the
        // XML says otherwise.
        bar_show_left_icon = attr.getBoolean(R.styleable.ActionBarView_bar_show_left_icon, true)
        bar_show_left_text = attr.getBoolean(R.styleable.ActionBarView_bar_show_left_text, false)
        bar_show_title = attr.getBoolean(R.styleable.ActionBarView_bar_show_title, false)
        bar_show_right_icon = attr.getBoolean(R.styleable.ActionBarView_bar_show_right_icon, false)
        bar_show_right_text = attr.getBoolean(R.styleable.ActionBarView_bar_show_right_text, false)
        // The TypedArray is returned to its pool here, so every value is read into fields before
        // this call.
        attr.recycle()

        //使用自定义属性
        ivLeft = rootView.findViewById<ImageView>(R.id.ivLeft).apply {
            setImageResource(leftIcon)
            // GONE rather than INVISIBLE, so hidden parts take no space in the layout.
            visibility = if (bar_show_left_icon) View.VISIBLE else View.GONE
        }
        tvLeft = rootView.findViewById<TextView>(R.id.tvLeft).apply {
            text = leftText
            visibility = if (bar_show_left_text) View.VISIBLE else View.GONE
        }

        tvTitle = rootView.findViewById<TextView>(R.id.tvTitle).apply {
            text = tvTitleStr
            visibility = if (bar_show_title) View.VISIBLE else View.GONE
        }

        ivRight = rootView.findViewById<ImageView>(R.id.ivRight).apply {
            setImageResource(rightIcon)
            visibility = if (bar_show_right_icon) View.VISIBLE else View.GONE
        }
        tvRight = rootView.findViewById<TextView>(R.id.tvRight).apply {
            text = rightText
            visibility = if (bar_show_right_text) View.VISIBLE else View.GONE
        }

        // Without this the wrapper built above is never attached and the bar draws nothing.
        addView(rootView)
    }

    /**
     * Each of these setters replaces any listener already set on its view.
     */
    fun setOnLeftIconClickListener(onClickListener: OnClickListener) {
        ivLeft.setOnClickListener(onClickListener)
    }

    fun setOnLeftTextClickListener(onClickListener: OnClickListener) {
        tvLeft.setOnClickListener(onClickListener)
    }

    fun setOnTitleClickListener(onClickListener: OnClickListener) {
        tvTitle.setOnClickListener(onClickListener)
    }

    fun setOnRightIconClickListener(onClickListener: OnClickListener) {
        ivRight.setOnClickListener(onClickListener)
    }

    fun setOnRightTextClickListener(onClickListener: OnClickListener) {
        tvRight.setOnClickListener(onClickListener)
    }


}
