/*
 * A signature pad that turns touch input into a smoothed Path, shown live over an offscreen ARGB
 * bitmap. When the finger lifts, the path is drawn permanently into that bitmap through its own
 * Canvas, and the listener is told. The bitmap and canvas exist only after onSizeChanged, so
 * layout must come before onDraw or touchUp. clear fills the bitmap white and notifies the
 * listener, while drawBitmap paints a given image at the origin and does not invalidate.
 */
package com.mirabex.mirabex.tasks.executing.single.fragments.sign

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class MyView(var ctx: Context, var attr: AttributeSet) : View(ctx, attr) {

    /**
     * Rebuilt by initPaint at construction, in clear and in drawBitmap as a black, 20px,
     * round-capped, anti-aliased stroke.
     */
    private lateinit var paint: Paint
    /**
     * Offscreen surface that holds finished strokes; null until onSizeChanged creates it together
     * with its canvas.
     */
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private var bitmapPaint = Paint(Paint.DITHER_FLAG)
    /**
     * Last accepted touch point; it is the control point of the next quadratic segment.
     */
    private var lastX = 0f
    private var lastY = 0f
    private val path = Path()
    var listener: SignListener? = null

    init {
        initPaint()
    }

    private fun initPaint() {
        paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        paint.color = Color.BLACK
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = 20f
    }

    private fun touchMove(x: Float, y: Float) {
        val dX = Math.abs(x - lastX)
        val dY = Math.abs(y - lastY)
        // Moves under 4px on both axes are ignored. Example: last (10,10), move to (12,13) is
        // dropped; move to (10,15) gives dY=5, so quadTo uses control (10,10) and end (10,12.5).
        if (dX >= 4f || dY >= 4f) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
            lastX = x
            lastY = y
        }
    }

    private fun touchDown(x: Float, y: Float) {
        // Discards any stroke still in progress before starting a new one.
        path.reset()
        path.moveTo(x, y)
        lastX = x
        lastY = y
    }

    private fun touchUp() {
        // lineTo covers the gap from the last midpoint to the last accepted point. The path is
        // then baked into the bitmap and reset so onDraw does not draw it twice.
        path.lineTo(lastX, lastY)
        canvas!!.drawPath(path, paint)
        path.reset()
    }

    fun clear() {
        initPaint()
        path.reset()
        bitmapPaint = Paint(Paint.DITHER_FLAG)
        canvas?.drawBitmap(bitmap!!, 0f, 0f, bitmapPaint)
        // Filling the offscreen canvas white erases every baked stroke.
        canvas?.drawColor(Color.WHITE)
        invalidate()
        listener?.onSignChanged()
    }

    fun drawBitmap(bitmap: Bitmap) {
        initPaint()
        path.reset()
        canvas?.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
    }

    /**
     * The stored bitmap is drawn first and the in-progress path on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawBitmap(bitmap!!, 0f, 0f, bitmapPaint)
        canvas.drawPath(path, paint)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // A fresh, transparent bitmap is made on every size change, so earlier strokes are lost.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap!!)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When disabled, the event is not consumed and nothing is drawn.
        if (!this.isEnabled) {
            return false
        }
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDown(x, y)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                touchMove(x, y)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                touchUp()
                invalidate()
                listener?.onSignChanged()
            }
        }
        // Returning true after DOWN keeps MOVE and UP events coming; other actions such as CANCEL
        // change nothing.
        return true
    }

    /**
     * Called after each finished stroke and after clear.
     */
    public interface SignListener {
        fun onSignChanged()
    }

}
