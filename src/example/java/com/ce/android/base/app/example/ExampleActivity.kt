/*
 * Hosts a CustomAmountSelectionLayout above a TextView on one vertical screen. The layout gets
 * four preset tips, a US currency format and a listener that writes each reported amount into the
 * TextView. A local broadcast receiver is registered after the view is built and removed in
 * onDestroy. It shows a Toast whenever the layout announces its Done action.
 */
package com.ce.android.base.app.example

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ce.android.base.app.util.CustomAmountSelectionLayout
import java.text.NumberFormat
import java.util.Locale

/** A host screen: the control, the amount its listener gets, and a Toast on the keyboard's Done. */
class ExampleActivity : FragmentActivity() {

    /**
     * Registered only for DONE_BUTTON_CLICK; the amount itself arrives through the listener, not
     * through this intent.
     */
    private val doneReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Toast.makeText(context, "Done", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val selectedAmount = TextView(this)
        val amountSelection = CustomAmountSelectionLayout(this)
        // The two false flags keep the title row visible and leave every preset unselected until
        // the user picks one.
        amountSelection.setData(
            this,
            "Tip",
            "Custom",
            listOf("1", "2.5", "5", "10"),
            false,
            false,
            NumberFormat.getCurrencyInstance(Locale.US),
            object : CustomAmountSelectionLayout.CustomAmountSelectionListener {
                override fun selectedAmount(amount: String) {
                    selectedAmount.text = "Selected: $amount"
                }
            }
        )
        val screen = LinearLayout(this)
        screen.orientation = LinearLayout.VERTICAL
        screen.addView(amountSelection)
        screen.addView(selectedAmount)
        setContentView(screen)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(doneReceiver, IntentFilter(CustomAmountSelectionLayout.DONE_BUTTON_CLICK))
    }

    override fun onDestroy() {
        // Unregistering stops the process-wide LocalBroadcastManager from keeping this destroyed
        // activity reachable through its receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(doneReceiver)
        super.onDestroy()
    }
}
