/*
 * Stand-in for the CountryCodePicker view (its served versions need androidx.recyclerview, not
 * served here): shows "+<country code>" of the device locale's country, through libphonenumber.
 */
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class CountryCodePicker extends TextView {

    public enum PhoneNumberType {
        MOBILE
    }

    /**
     * The region and code are read once from the device locale and never change here, unlike the
     * library's picker, which lets the user choose another country.
     */
    private final String region;
    private final int countryCode;
    private PhoneNumberType hintType;
    private EditText carrierNumberEditText;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        region = context.getResources().getConfiguration().locale.getCountry();
        countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        setText("+" + countryCode);
    }

    public void setHintExampleNumberType(PhoneNumberType type) {
        hintType = type;
    }

    public void registerCarrierNumberEditText(EditText editText) {
        carrierNumberEditText = editText;
        if (hintType != null) {
            Phonenumber.PhoneNumber example = PhoneNumberUtil.getInstance().getExampleNumberForType(region,
                    PhoneNumberUtil.PhoneNumberType.valueOf(hintType.name()));
            if (example != null) {
                editText.setHint(PhoneNumberUtil.getInstance().getNationalSignificantNumber(example));
            }
        }
    }

    public String getFullNumber() {
        return countryCode + carrierNumberEditText.getText().toString().replaceAll("[^0-9]", "");
    }
}
