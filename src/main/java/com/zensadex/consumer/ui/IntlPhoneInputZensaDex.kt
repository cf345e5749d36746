package com.zensadex.consumer.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.zensadex.consumer.R

/**
 * Phone number input with a country code field. [text] gives the number in international form,
 * e.g. "+15551234567", or "" when no number was typed.
 */
class IntlPhoneInputZensaDex @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var defaultCountryCode = DEFAULT_COUNTRY_CODE

    init {
        View.inflate(context, R.layout.view_intl_phone_input, this)
        findViewById<EditText>(R.id.intlPhoneCountryCode).setText(defaultCountryCode)
    }

    /**
     * Sets the country code used when none is typed; null means "+1".
     */
    fun setEmptyDefault(value: String?) {
        defaultCountryCode = value ?: DEFAULT_COUNTRY_CODE
        findViewById<EditText>(R.id.intlPhoneCountryCode).setText(defaultCountryCode)
    }

    val text: String?
        get() {
            val number = findViewById<EditText>(R.id.intlPhoneNumber).text.toString().filter { it.isDigit() }
            if (number.isEmpty()) return ""
            val typedCode = findViewById<EditText>(R.id.intlPhoneCountryCode).text.toString().filter { it.isDigit() }
            val code = if (typedCode.isEmpty()) defaultCountryCode.filter { it.isDigit() } else typedCode
            return "+$code$number"
        }

    private companion object {
        const val DEFAULT_COUNTRY_CODE = "+1"
    }
}
