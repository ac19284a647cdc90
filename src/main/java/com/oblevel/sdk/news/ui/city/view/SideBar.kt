package com.oblevel.sdk.news.ui.city.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.oblevel.sdk.news.R

class SideBar @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * 显示当前选中字母的TextView
     */
    private var mTextDialog: TextView? = null

    /**
     * 为SideBar设置显示字母的TextView
     *
     * @param textDialog TextView
     */
    fun setTextView(textDialog: TextView) {
        mTextDialog = textDialog
    }

    /**
     * 选中
     */
    private var choose = -1

    private var onTouchingLetterChangedListener: OnTouchingLetterChangedListener? = null

    private val paint = Paint()

    fun setOnTouchingLetterChangedListener(onTouchingLetterChangedListener: OnTouchingLetterChangedListener?) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener
    }

    /**
     * Shared by every SideBar. Both touch mapping and drawing size themselves from letters.
     */
    companion object {
        // 侧边栏显示的索引字母
        var letters = arrayOf(
            "定","A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T",
            "W",
            "X", "Y", "Z",
        )
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        val action = event.action //拿到手势事件
        val y = event.y //拿到触摸点的Y坐标
        val oldChoose = choose //记录上次触摸的字母的下标

        val listener = onTouchingLetterChangedListener

        // Maps the touch Y to the letters.size + 1 slots that onDraw lays the letters in, e.g.
        // height 480, 23 letters, y 100 gives (100 / 480 * 24).toInt() = 5, "E". toInt truncates
        // toward zero, so a Y just above the top still gives 0.
        val letterIndex = (y / height * (letters.size + 1)).toInt() //拿到当前点击处的字母索引


        // 非按下状态的时候 使SiderBar背景透明
        when (action) {
            // Releasing or a cancelled gesture clears choose to -1, so pressing the same letter
            // again fires the listener anew.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                setBackgroundResource(R.color.oblevel_transparent)
                choose = -1
                invalidate()
                if (mTextDialog != null) {
                    mTextDialog!!.visibility = INVISIBLE
                }
            }

            else -> {

                setBackgroundResource(R.drawable.oblevel_sidebar_background)

                // The listener and dialog fire only when the finger crosses into a different
                // letter, not on every move.
                if (oldChoose != letterIndex) {//和上一次触摸的字母是同一个字母就不处理
                    // Touches beyond the top or bottom are ignored, and choose keeps the last
                    // valid letter.
                    if (letterIndex >= 0 && letterIndex < letters.size) {
                        listener?.onTouchingLetterChanged(letters[letterIndex])

                        if (mTextDialog != null) {
                            mTextDialog!!.text = letters[letterIndex]
                            mTextDialog!!.visibility = VISIBLE
                        }

                        choose = letterIndex
                        invalidate()
                    }

                }
            }
        }
        // Consuming every event keeps the whole gesture, moves and the release, coming to this
        // view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val height = height//本身的高度
        val width = width//本身的宽度
        // Integer division over letters.size + 1 slots, e.g. height 480 and 23 letters gives 20 px.
        // Letter i has its baseline at 20 * (i + 1), the last at 460.
        val singleHeight = height / (letters.size + 1)//每个字母的高度


        for (i in letters.indices) {
            // Colour, antialias and size are set again on every pass because paint.reset() below
            // wipes them.
            paint.color = ContextCompat.getColor(context, R.color.oblevel_title)
            paint.isAntiAlias = true
            paint.textSize = 20f

            //选中的状态
            if (i == choose) {
                paint.color = ContextCompat.getColor(context, R.color.oblevel_primary)
                paint.isFakeBoldText = true
            }


            val xPos = width / 2 - paint.measureText(letters[i]) / 2
            val yPos = singleHeight * i + singleHeight

            canvas.drawText(letters[i], xPos, yPos.toFloat(), paint)
            // Reset keeps the selected letter's colour and bold from carrying over to the next
            // letter.
            paint.reset()   // 重置画笔
        }

    }

    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(s: String)
    }
}
