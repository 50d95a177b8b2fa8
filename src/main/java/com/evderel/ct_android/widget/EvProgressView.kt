package com.evderel.ct_android.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The signal level bar of the signal screens (`ev_progress`): a grey track filled up to
 * progress / max.
 */
class EvProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var progress = 0f
        private set
    var max = 100f
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setProgress(progress: Float, max: Float) {
        this.progress = progress
        this.max = max
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = Color.LTGRAY
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.color = Color.rgb(0x12, 0xAA, 0x3F)
        canvas.drawRect(0f, 0f, width * (progress / max).coerceIn(0f, 1f), height.toFloat(), paint)
    }
}
