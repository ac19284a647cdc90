/*
 * A vertical, centred, white block built in code: a square image 72 dp wide, a text padded by a
 * quarter of that above and below, and a button. changeErrorView sets all three and makes the view
 * visible. The other change methods pass fixed resources for location and network messages. Hiding
 * the view is left to the caller, through its visibility.
 */
package com.oblevel.sdk.news.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.oblevel.sdk.news.R

/**
 * A message over a list: an image, a text and maybe a button. Each change shows it.
 */
class HintView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val image = ImageView(context)
    private val text = TextView(context)
    private val button = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        // 72 dp in pixels. At density 3 it is 216 px, and the text's padding is 54 px.
        val size = (72 * resources.displayMetrics.density).toInt()
        addView(image, LayoutParams(size, size))
        text.gravity = Gravity.CENTER
        text.setPadding(0, size / 4, 0, size / 4)
        addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(button, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun changeErrorView(@StringRes textRes: Int, @DrawableRes imageRes: Int, @StringRes buttonRes: Int?, listener: OnClickListener?) {
        image.setImageResource(imageRes)
        text.setText(textRes)
        // The button shows only with both a label and a listener. If either is missing, the button
        // is hidden, so a message without an action shows no button.
        if (buttonRes != null && listener != null) {
            button.setText(buttonRes)
            button.setOnClickListener(listener)
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.GONE
        }
        visibility = View.VISIBLE
    }

    fun changeToLocationErrorView(listener: OnClickListener) =
        changeErrorView(R.string.oblevel_location_failed, R.mipmap.oblevel_location, R.string.oblevel_choose_city, listener)

    /**
     * Passes no button, so only the image and the given text show.
     */
    fun changeToLocationStartView(@StringRes textRes: Int) =
        changeErrorView(textRes, R.mipmap.oblevel_location, null, null)

    fun changeToNetworkErrorView(listener: OnClickListener) =
        changeErrorView(R.string.oblevel_network_error, R.mipmap.oblevel_network_error, R.string.oblevel_retry, listener)
}
