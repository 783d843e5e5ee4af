/*
 * A tip-style amount picker that shows up to four preset amount buttons and a custom amount field,
 * highlights the chosen one and reports its value. The constructors inflate and wire the views.
 * setData stores the inputs and calls setupUI, which fills and reveals the buttons. A button
 * click, a Done press in the custom field or selectDefaultTip sets selectedPosition and runs
 * setSelection and selectionDone. selectionDone writes the amount into editTextAmount and passes
 * the raw string to the listener. setData must run before any of this, because activity, list and
 * listener are lateinit and only set there.
 */
package com.ce.android.base.app.util

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ce.android.base.app.R
import java.text.NumberFormat

class CustomAmountSelectionLayout : LinearLayout, View.OnClickListener {

    /**
     * Used only to hide the soft keyboard; a click before setData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: FragmentActivity
    private lateinit var name: String
    private var customTipLabelString: String = ""
    /**
     * Raw amount strings in button order: index i fills button i+1, entries past the fourth are
     * ignored, and each one must parse as a Double.
     */
    private lateinit var list: List<String>

    private lateinit var listener: CustomAmountSelectionListener

    private lateinit var titleLayout: LinearLayout
    private lateinit var textViewName:TextView
    private lateinit var amountLayout1:ConstraintLayout
    private lateinit var amountLayout2:ConstraintLayout
    private lateinit var amountLayout3:ConstraintLayout
    private lateinit var amountLayout4:ConstraintLayout
    private lateinit var textView1:TextView
    private lateinit var textView2:TextView
    private lateinit var textView3:TextView
    private lateinit var textView4:TextView
    private lateinit var textViewCustom:TextView
    private lateinit var editTextAmount:EditText
    private lateinit var editTextCustom:EditText
    private var hideTitles: Boolean = false
    private var selectDefaultTip: Boolean = false
    private var numberFormatter: NumberFormat? = null

    /**
     * 0 means the custom field is the source of the amount and 1 to 4 mean a preset button; it
     * starts at 0.
     */
    private var selectedPosition = 0

    interface CustomAmountSelectionListener {
        fun selectedAmount(amount: String)
    }

    constructor(context: Context) : super(context) {
        initializeCustomCheckoutLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initializeCustomCheckoutLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initializeCustomCheckoutLayout(context)
    }

    /**
     * Handles only the four preset labels: it dismisses the keyboard and swaps the custom editor
     * back to its label before restyling.
     */
    override fun onClick(view: View) {
        CommonUtils.hideSoftKeyboard(activity)
        textViewCustom.visibility = View.VISIBLE
        editTextCustom.visibility = View.GONE

        // Any other id leaves selectedPosition unchanged, so setSelection just reapplies the
        // current choice.
        when(view.id){
            R.id.text_view_layout_custom_amount_selection_1->{
                selectedPosition = 1
            }
            R.id.text_view_layout_custom_amount_selection_2->{
                selectedPosition = 2
            }
            R.id.text_view_layout_custom_amount_selection_3->{
                selectedPosition = 3
            }
            R.id.text_view_layout_custom_amount_selection_4->{
                selectedPosition = 4
            }
        }

        setSelection()

    }

    /**
     * Inflates with this as parent, looks up every child view, styles them, and hides all four
     * amount layouts until setupUI reveals as many as the list has entries.
     */
    private fun initializeCustomCheckoutLayout(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_custom_amount_selection, this)

        titleLayout = findViewById(R.id.title_layout)
        textViewName = findViewById(R.id.text_view_layout_custom_amount_selection_name)
        amountLayout1 = findViewById(R.id.amount_layout_1)
        amountLayout2 = findViewById(R.id.amount_layout_2)
        amountLayout3 = findViewById(R.id.amount_layout_3)
        amountLayout4 = findViewById(R.id.amount_layout_4)
        textView1 = findViewById(R.id.text_view_layout_custom_amount_selection_1)
        textView2 = findViewById(R.id.text_view_layout_custom_amount_selection_2)
        textView3 = findViewById(R.id.text_view_layout_custom_amount_selection_3)
        textView4 = findViewById(R.id.text_view_layout_custom_amount_selection_4)
        textViewCustom = findViewById(R.id.text_view_layout_custom_amount_selection_custom)
        editTextAmount= findViewById(R.id.edit_text_layout_custom_amount_selection_amount)
        editTextCustom = findViewById(R.id.edit_text_layout_custom_amount_selection_custom)

        CommonUtils.setTextViewStyle(
            context,
            textViewName,
            TextViewUtils.TextViewTypes.TITLE
        )
        CommonUtils.setTextViewStyle(
            context,
            textView1,
            TextViewUtils.TextViewTypes.LABELS
        )
        CommonUtils.setTextViewStyle(
            context,
            textView2,
            TextViewUtils.TextViewTypes.LABELS
        )
        CommonUtils.setTextViewStyle(
            context,
            textView3,
            TextViewUtils.TextViewTypes.LABELS
        )
        CommonUtils.setTextViewStyle(
            context,
            textView4,
            TextViewUtils.TextViewTypes.LABELS
        )
        CommonUtils.setTextViewStyle(
            context,
            textViewCustom,
            TextViewUtils.TextViewTypes.LABELS
        )
        CommonUtils.setTextViewStyle(
            context,
            editTextAmount,
            TextViewUtils.TextViewTypes.TITLE
        )
        CommonUtils.setTextViewStyle(
            context,
            editTextCustom,
            TextViewUtils.TextViewTypes.LABELS
        )

        amountLayout1.visibility = View.GONE
        amountLayout2.visibility = View.GONE
        amountLayout3.visibility = View.GONE
        amountLayout4.visibility = View.GONE

        textView1.setOnClickListener(this)
        textView2.setOnClickListener(this)
        textView3.setOnClickListener(this)
        textView4.setOnClickListener(this)

        // Both edit texts get a NumberTextWatcher with a "$,##0.00" pattern and an empty callback,
        // so typing formats the text but reports nothing by itself.
        editTextAmount.addTextChangedListener(
            NumberTextWatcher(editTextAmount, "$,##0.00", NumberTextWatcher.NumberTextWatcherListener {

            })
        )

        editTextCustom.addTextChangedListener(
            NumberTextWatcher(editTextCustom, "$,##0.00", NumberTextWatcher.NumberTextWatcherListener {

            })
        )


        // Done in the custom field hides the keyboard, commits the custom amount through
        // selectionDone and then sends DONE_BUTTON_CLICK over LocalBroadcastManager; returning
        // true consumes the action, while other actions return false and fall through to default
        // handling.
        editTextCustom.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(this)
                editTextCustom.clearFocus()
                // selectedPosition is still 0 from tapping the custom label, so selectionDone
                // reads the typed text rather than the list.
                selectionDone()

                // notify receivers that the done action was pressed
                val intent = Intent(DONE_BUTTON_CLICK)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                true
            } else {
                false
            }
        }


        // Switching to custom entry sets position 0, prefills the editor from a string resource,
        // drops any preset highlight and opens the keyboard; no amount is reported until Done is
        // pressed.
        textViewCustom.setOnClickListener {
            textViewCustom.visibility = View.GONE
            editTextCustom.visibility = View.VISIBLE
            selectedPosition = 0
            editTextCustom.setText(R.string.order_cart_tip_hint_text)
            editTextCustom.requestFocus()
            clearSelection()

            showKeyboard(this, editTextCustom)

        }

        // Every preset starts in the unselected style.
        clearSelection()
    }

    /**
     * Call once after the view exists and before any user interaction, since it supplies the
     * lateinit state that clicks and selectionDone depend on.
     */
    fun setData(
        activity: FragmentActivity,
        name: String,
        customTipLabelString: String,
        list: List<String>,
        hideTitles: Boolean,
        selectDefaultTip: Boolean,
        formatter: NumberFormat,
        listener: CustomAmountSelectionListener
    ) {
        this.activity = activity
        this.name = name
        this.customTipLabelString = customTipLabelString
        this.list = list
        this.listener = listener
        this.hideTitles = hideTitles
        this.selectDefaultTip = selectDefaultTip
        this.numberFormatter = formatter

        setupUI()

    }

    private fun setupUI() {
        textViewName.text = name
        textViewCustom.text = customTipLabelString
        list.forEachIndexed { index, s ->
            when(index){
                0->{
                    amountLayout1.visibility = View.VISIBLE
                    textView1.text = numberFormatter?.format(s.toDouble())?:("$"+s)
                }
                1->{
                    amountLayout2.visibility = View.VISIBLE
                    textView2.text = numberFormatter?.format(s.toDouble())?:("$"+s)
                }
                2->{
                    amountLayout3.visibility = View.VISIBLE
                    textView3.text = numberFormatter?.format(s.toDouble())?:("$"+s)
                }
                3->{
                    amountLayout4.visibility = View.VISIBLE
                    textView4.text = numberFormatter?.format(s.toDouble())?:("$"+s)
                }
            }
        }

        if(hideTitles){
            titleLayout.visibility = View.GONE
        }

        // Preselecting the first button runs selectionDone, so the listener fires during setData
        // itself; an empty list would then throw on list[0].
        if(selectDefaultTip){
            selectedPosition = 1
            setSelection()
        }
    }

    /**
     * Resets font, colour and background of all four presets to the unselected look; setSelection
     * relies on this before highlighting one.
     */
    private fun clearSelection(){
        textView1.setTypeface(null, Typeface.NORMAL)
        textView2.setTypeface(null, Typeface.NORMAL)
        textView3.setTypeface(null, Typeface.NORMAL)
        textView4.setTypeface(null, Typeface.NORMAL)

        textView1.setTextColor(ContextCompat.getColor(context, R.color.cart_tip_unselected_text_color))
        textView2.setTextColor(ContextCompat.getColor(context, R.color.cart_tip_unselected_text_color))
        textView3.setTextColor(ContextCompat.getColor(context, R.color.cart_tip_unselected_text_color))
        textView4.setTextColor(ContextCompat.getColor(context, R.color.cart_tip_unselected_text_color))

        textView1.setBackgroundResource(R.drawable.cart_tip_rounded_background)
        textView2.setBackgroundResource(R.drawable.cart_tip_rounded_background)
        textView3.setBackgroundResource(R.drawable.cart_tip_rounded_background)
        textView4.setBackgroundResource(R.drawable.cart_tip_rounded_background)
    }

    /**
     * Clears every preset, then highlights only the one matching selectedPosition; position 0
     * leaves all four plain.
     */
    private fun setSelection(){
        clearSelection()
        when(selectedPosition){
            1->{
                textView1.setTypeface(null, Typeface.BOLD)
                textView1.setTextColor(ContextCompat.getColor(context, R.color.cart_tip_selected_text_color))
                textView1.setBackgroundResource(R.drawable.cart_tip_selected_rounded_corners)
            }
            2->{
                textView2.setTypeface(null, Typeface.BOLD)
                textView2.setTextColor(ContextCompat.getColor(context, R.color.cart_tip_selected_text_color))
                textView2.setBackgroundResource(R.drawable.cart_tip_selected_rounded_corners)
            }
            3->{
                textView3.setTypeface(null, Typeface.BOLD)
                textView3.setTextColor(ContextCompat.getColor(context, R.color.cart_tip_selected_text_color))
                textView3.setBackgroundResource(R.drawable.cart_tip_selected_rounded_corners)
            }
            4->{
                textView4.setTypeface(null, Typeface.BOLD)
                textView4.setTextColor(ContextCompat.getColor(context, R.color.cart_tip_selected_text_color))
                textView4.setBackgroundResource(R.drawable.cart_tip_selected_rounded_corners)
            }
        }

        // Every selection change reports an amount, including the first one made by setupUI.
        selectionDone()
    }

    private fun selectionDone(){
        var amount = ""

        if(selectedPosition>0){
            // Positions are 1-based, so they map to list indexes by subtracting one.
            amount = list[selectedPosition-1]
        } else {
            amount = editTextCustom.text.toString().replace("$", "").replace(",","")
        }

        editTextAmount.setText(CommonUtils.getLocale("#0.00").format(amount.toDouble()))

        // The listener gets the unformatted amount string, not the text written into
        // editTextAmount.
        listener.selectedAmount(amount)

    }

    /**
     * Flags 0 requests the keyboard with no extra show options.
     */
    private fun showKeyboard(view: View, editText: EditText) {
        val inputService = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputService.showSoftInput(editText, 0)
    }

    /**
     * Uses this layout's window token, which the custom editor shares, so the keyboard closes for
     * the whole window.
     */
    private fun hideKeyboard(view: View) {
        val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Public reset to the first preset: it closes the custom editor and acts like a tap on button
     * 1, so it needs setData to have run and a non-empty list.
     */
    fun selectDefaultTip() {
        CommonUtils.hideSoftKeyboard(activity)
        textViewCustom.visibility = View.VISIBLE
        editTextCustom.visibility = View.GONE

        selectedPosition = 1

        setSelection()
    }

    companion object {
        /**
         * Action string of the local broadcast sent when Done is pressed in the custom field;
         * receivers register for this action to react.
         */
        const val DONE_BUTTON_CLICK = "on_done_button_click"
    }


}
