/*
 * Converts the drawable the ImageView holds into a Bitmap, wraps it in a clamped BitmapShader and
 * paints one circle with it in place of ImageView's own drawing. The constructor, the four
 * overridden image setters and each size change go through updateBitmap, which rebuilds bitmap and
 * shader and invalidates; onDraw then fits the shader to the current size and padding.
 */
package com.belrimex.www.v5.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView that draws its picture cropped to the largest circle that fits inside its padding,
 * the picture scaled to fill the circle and centred.
 */
class CircleImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val shaderMatrix = Matrix()
    private var bitmap: Bitmap? = null
    private var shader: BitmapShader? = null

    init {
        // ImageView's constructor may set a drawable before this class's fields exist.
        updateBitmap()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateBitmap()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        updateBitmap()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        updateBitmap()
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        updateBitmap()
    }

    /**
     * Rebuilt on resize because a drawable without an intrinsic size is rasterized at the view's
     * width and height.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBitmap()
    }

    /**
     * super.onDraw is not called, so scaleType and the image matrix have no effect here.
     */
    override fun onDraw(canvas: Canvas) {
        val bm = bitmap ?: return
        val s = shader ?: return
        val left = paddingLeft
        val top = paddingTop
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        if (contentWidth <= 0 || contentHeight <= 0 || bm.width <= 0 || bm.height <= 0) {
            return
        }
        val radius = Math.min(contentWidth, contentHeight) / 2f
        val cx = left + contentWidth / 2f
        val cy = top + contentHeight / 2f
        // Cover scale: the larger ratio makes the bitmap's shorter side span the diameter; e.g. an
        // 80 px circle over a 200×100 bitmap gives max(0.4, 0.8) = 0.8, so the image is drawn
        // 160×80.
        val scale = Math.max(2 * radius / bm.width, 2 * radius / bm.height)
        shaderMatrix.reset()
        shaderMatrix.setScale(scale, scale)
        shaderMatrix.postTranslate(cx - bm.width * scale / 2f, cy - bm.height * scale / 2f)
        s.setLocalMatrix(shaderMatrix)
        bitmapPaint.shader = s
        canvas.drawCircle(cx, cy, radius, bitmapPaint)
    }

    /** Takes the picture to draw from the current drawable. */
    private fun updateBitmap() {
        bitmap = toBitmap(drawable)
        // The clamped edges never show, because the cover scale in onDraw keeps the whole circle
        // inside the image.
        shader = bitmap?.let { BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        invalidate()
    }

    private fun toBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        }
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }
        // Drawables with no intrinsic size, such as a ColorDrawable, are drawn at the view's size,
        // which is 0 before layout, so they yield no bitmap until a size change.
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else width
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else height
        if (w <= 0 || h <= 0) {
            return null
        }
        return try {
            val bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bm)
            val oldBounds = drawable.copyBounds()
            // The drawable's own bounds are put back afterwards, since ImageView keeps using the
            // same drawable.
            drawable.setBounds(0, 0, w, h)
            drawable.draw(canvas)
            drawable.bounds = oldBounds
            bm
        } catch (e: OutOfMemoryError) {
            null
        }
    }
}
