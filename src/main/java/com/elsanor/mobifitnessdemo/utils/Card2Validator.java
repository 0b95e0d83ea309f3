/*
 * Limits an EditText to "PF" followed by digits, or by a prefix of "VIP" and then digits. The
 * filter builds the text an edit would produce and cancels the edit by returning the replaced
 * text. setText skips the filter through the forcingText flag.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class Card2Validator {

    private EditText editText;
    private boolean forcingText;

    public Card2Validator(EditText editText) {
        this.editText = editText;
        // Replaces any filters already on the field, such as a length limit.
        editText.setFilters(new InputFilter[] {new Card2InputFilter()});
        // Each focus gain or loss puts the cursor at the end of the text.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            editText.setSelection(editText.getText().length());
        });
    }

    public void setText(String text) {
        // setText runs the filter synchronously, so the flag only needs to be raised around this
        // call.
        forcingText = true;
        editText.setText(text);
        editText.setSelection(text.length());
        forcingText = false;
    }

    private class Card2InputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (forcingText) {
                return null;
            }
            String destText = dest.toString();
            String previousSubstring = destText.subSequence(dstart, dend).toString();
            String newSubstring = source.subSequence(start, end).toString();
            // For example, dest "PF12" with "3" inserted at position 4 gives "PF123", which is
            // allowed.
            String newString = destText.substring(0, dstart) + newSubstring + destText.substring(dend);
            if (!newString.startsWith("PF")) {
                // Returning the old span keeps the text as it was. Because of this, typing "P"
                // into an empty field is rejected, so the "PF" prefix has to be set with setText.
                return previousSubstring;
            }
            String substring = newString.substring(2);
            // Also matches an empty rest, so "PF" on its own is accepted.
            if (substring.matches("[0-9]*")) {
                return null;
            }
            if (substring.length() == 1) {
                return substring.equals("V") ? null : previousSubstring;
            }
            if (substring.length() == 2) {
                return substring.equals("VI") ? null : previousSubstring;
            }
            if (substring.length() == 3) {
                return substring.equals("VIP") ? null : previousSubstring;
            }
            // For example, "PFVIP42" passes, while "PFVIX" was already rejected by the length-3
            // check.
            if (substring.startsWith("VIP")) {
                return substring.substring(3).matches("[0-9]*") ? null : previousSubstring;
            }
            return previousSubstring;
        }
    }
}
