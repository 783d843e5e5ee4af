/*
 * Drives CustomAmountSelectionLayout under Robolectric through its views, its listener and its
 * Done broadcast. Each test calls setData with US currency formatting, then uses preset taps, the
 * custom label and editor actions. The tests check visibility, selection styling, soft keyboard
 * state, the amount field's text and the sequence of raw amounts the listener got. JUnit builds a
 * new instance for each test, so every test starts with a fresh activity, layout and empty amounts
 * list.
 */
package com.ce.android.base.app.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ce.android.base.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.NumberFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CustomAmountSelectionLayoutTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Set as content so the layout is attached to a window, which focus and the soft keyboard
     * need.
     */
    private val layout = CustomAmountSelectionLayout(activity).also { activity.setContentView(it) }
    /**
     * Every listener call is appended in order, so tests can check both how many reports were made
     * and their values.
     */
    private val amounts = mutableListOf<String>()
    private val presets = listOf(
        R.id.text_view_layout_custom_amount_selection_1,
        R.id.text_view_layout_custom_amount_selection_2,
        R.id.text_view_layout_custom_amount_selection_3,
        R.id.text_view_layout_custom_amount_selection_4
    ).map { layout.findViewById<TextView>(it) }
    private val customLabel = layout.findViewById<TextView>(R.id.text_view_layout_custom_amount_selection_custom)
    private val customField = layout.findViewById<EditText>(R.id.edit_text_layout_custom_amount_selection_custom)
    private val amountField = layout.findViewById<EditText>(R.id.edit_text_layout_custom_amount_selection_amount)
    /**
     * The shadow records soft input show and hide requests, so isSoftInputVisible reflects what
     * the layout asked for.
     */
    private val keyboard = shadowOf(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)

    private fun setData(list: List<String>, hideTitles: Boolean = false, selectDefaultTip: Boolean = false) =
        layout.setData(
            activity, "Tip", "Custom", list, hideTitles, selectDefaultTip, NumberFormat.getCurrencyInstance(Locale.US),
            object : CustomAmountSelectionLayout.CustomAmountSelectionListener {
                override fun selectedAmount(amount: String) {
                    amounts += amount
                }
            }
        )

    /**
     * Position is 1-based and 0 means no preset is selected. Drawables are compared by
     * constantState because each getDrawable call returns a new instance.
     */
    private fun assertSelected(position: Int) = presets.forEachIndexed { index, preset ->
        val selected = index + 1 == position
        val background = if (selected) R.drawable.cart_tip_selected_rounded_corners else R.drawable.cart_tip_rounded_background
        val color = if (selected) R.color.cart_tip_selected_text_color else R.color.cart_tip_unselected_text_color
        assertEquals(selected, preset.typeface?.style == Typeface.BOLD)
        assertEquals(ContextCompat.getColor(activity, color), preset.currentTextColor)
        assertEquals(ContextCompat.getDrawable(activity, background)!!.constantState, preset.background.constantState)
    }

    @Test
    fun showsTheTitleCustomLabelAndOneRowPerPreset() {
        setData(listOf("1", "2.5", "5"))

        assertEquals("Tip", layout.findViewById<TextView>(R.id.text_view_layout_custom_amount_selection_name).text.toString())
        assertEquals("Custom", customLabel.text.toString())
        assertEquals(listOf("$1.00", "$2.50", "$5.00"), presets.take(3).map { it.text.toString() })
        val rows = listOf(R.id.amount_layout_1, R.id.amount_layout_2, R.id.amount_layout_3, R.id.amount_layout_4)
        // Three presets fill rows 1 to 3, and the unused fourth row is GONE.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), rows.map { layout.findViewById<View>(it).visibility })
        assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.title_layout).visibility)
        // Without selectDefaultTip nothing is selected and the listener is never called.
        assertSelected(0)
        assertTrue(amounts.isEmpty())

        // A second setData on the same layout applies the new hideTitles flag.
        setData(listOf("1"), hideTitles = true)
        assertEquals(View.GONE, layout.findViewById<View>(R.id.title_layout).visibility)
    }

    @Test
    fun tapOnPresetClosesCustomEntryAndSelectsItAlone() {
        setData(listOf("1", "2.5", "5", "10"))
        // Opens custom entry first so the test can show that a preset tap hides the keyboard
        // again.
        customLabel.performClick()
        assertTrue(keyboard.isSoftInputVisible)

        presets[1].performClick()

        assertFalse(keyboard.isSoftInputVisible)
        assertEquals(View.VISIBLE, customLabel.visibility)
        assertEquals(View.GONE, customField.visibility)
        assertSelected(2)
        // The listener gets the preset string exactly as passed ("2.5"), while amountField shows
        // the formatted "$2.50".
        assertEquals(listOf("2.5"), amounts)
        assertEquals("$2.50", amountField.text.toString())
    }

    @Test
    fun customAmountIsFormattedAsTypedAndReportedOnDone() {
        // Each broadcast stores a copy of amounts as it is then, to show whether the listener ran
        // before the broadcast.
        val received = mutableListOf<List<String>>()
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received += amounts.toList()
            }
        }, IntentFilter(CustomAmountSelectionLayout.DONE_BUTTON_CLICK))
        setData(listOf("1", "2.5"), selectDefaultTip = true)
        // Drops the "1" reported by the default selection so later checks see only custom entry
        // reports.
        amounts.clear()

        customLabel.performClick()
        assertEquals(View.GONE, customLabel.visibility)
        assertEquals(View.VISIBLE, customField.visibility)
        assertEquals("$0.00", customField.text.toString())
        assertTrue(customField.isFocused)
        assertTrue(keyboard.isSoftInputVisible)
        // Opening custom entry clears the preset highlight without calling the listener, as the
        // empty check below confirms.
        assertSelected(0)

        "1234".forEach { customField.text.append(it) }
        assertEquals("$12.34", customField.text.toString())
        assertEquals(customField.text.length, customField.selectionStart)
        "56".forEach { customField.text.append(it) }
        // With six digits, 123456 becomes 1234.56 and gains a grouping comma.
        assertEquals("$1,234.56", customField.text.toString())

        // NEXT is not Done, so nothing is reported or broadcast.
        customField.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        // LocalBroadcastManager delivers through a main-looper handler, so the looper must be
        // idled before checking received.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(amounts.isEmpty() && received.isEmpty())

        customField.onEditorAction(EditorInfo.IME_ACTION_DONE)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(keyboard.isSoftInputVisible)
        // The reported amount has no currency symbol or grouping comma.
        assertEquals(listOf("1234.56"), amounts)
        assertEquals("$1,234.56", amountField.text.toString())
        // The snapshot already held the amount, so the listener runs before the Done broadcast is
        // delivered.
        assertEquals(listOf(listOf("1234.56")), received)

        customField.setText("")
        // Clearing the field is rewritten as zero, because no digits are treated as 0.
        assertEquals("$0.00", customField.text.toString())
        customField.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // No idle is needed because the listener is called synchronously on Done.
        assertEquals("0.00", amounts.last())
    }

    @Test
    fun defaultChoiceSelectsTheFirstPreset() {
        // The default choice is the first preset, reported as its raw string "1".
        setData(listOf("1", "2.5"), selectDefaultTip = true)
        assertSelected(1)
        assertEquals(listOf("1"), amounts)
        assertEquals("$1.00", amountField.text.toString())

        customLabel.performClick()
        // Runs while custom entry is open to show that it closes that entry and reports the first
        // preset again, even though it was already chosen.
        layout.selectDefaultTip()

        assertEquals(View.VISIBLE, customLabel.visibility)
        assertEquals(View.GONE, customField.visibility)
        assertSelected(1)
        assertEquals(listOf("1", "1"), amounts)
    }
}
