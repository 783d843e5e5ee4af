/*
 * Names the two text roles that CommonUtils.setTextViewStyle maps to platform appearances.
 */
package com.ce.android.base.app.util

class TextViewUtils {

    enum class TextViewTypes {
        TITLE, LABELS
    }
}
