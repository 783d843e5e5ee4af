/*
 * Keeps an EditText showing a formatted amount: after each edit it keeps only the digits, reads
 * them as hundredths, writes the formatted text back and passes it to the listener.
 */
package com.ce.android.base.app.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.math.BigDecimal

/**
 * Rewrites the field as an amount in the given pattern after each change. Digits enter from the
 * right as cents: "$0.00" then "5" gives "$0.05".
 */
class NumberTextWatcher(
    private val editText: EditText,
    pattern: String,
    private val listener: NumberTextWatcherListener
) : TextWatcher {

    fun interface NumberTextWatcherListener {
        fun onAmountChanged(amount: String)
    }

    private val format = CommonUtils.getLocale(pattern)
    private var rewriting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // setText below fires afterTextChanged again, and this flag makes that nested call return.
        if (rewriting) return
        val digits = s.toString().filter { it.isDigit() }
        // Symbols and separators are dropped, so "$12.34" plus "5" gives 12345, read as 123.45; an
        // emptied field counts as 0.
        val amount = format.format(BigDecimal(digits.ifEmpty { "0" }).movePointLeft(2))
        rewriting = true
        editText.setText(amount)
        // Puts the cursor at the end so the next digit lands rightmost.
        editText.setSelection(amount.length)
        rewriting = false
        listener.onAmountChanged(amount)
    }
}
