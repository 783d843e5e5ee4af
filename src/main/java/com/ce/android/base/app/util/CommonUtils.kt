/*
 * Small static helpers for the amount controls: hiding the soft keyboard, applying one of two
 * platform text appearances, and building number formats with Locale.US symbols.
 */
package com.ce.android.base.app.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object CommonUtils {

    fun hideSoftKeyboard(activity: Activity) {
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view's token identifies the whole activity window, so no focused view is
        // needed.
        inputManager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * The deprecated two-argument setTextAppearance works on every API level, and the exhaustive
     * when forces each new TextViewTypes value to get a style here.
     */
    @Suppress("DEPRECATION")
    fun setTextViewStyle(context: Context, textView: TextView, type: TextViewUtils.TextViewTypes) {
        val style = when (type) {
            TextViewUtils.TextViewTypes.TITLE -> android.R.style.TextAppearance_Medium
            TextViewUtils.TextViewTypes.LABELS -> android.R.style.TextAppearance_Small
        }
        textView.setTextAppearance(context, style)
    }

    /**
     * US symbols whatever the device's locale, as the formatted amounts are parsed back with
     * toDouble().
     */
    fun getLocale(pattern: String): DecimalFormat {
        return DecimalFormat(pattern, DecimalFormatSymbols(Locale.US))
    }
}
