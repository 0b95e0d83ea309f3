/*
 * Base for the app's dialog fragments that recolours an AlertDialog's buttons with the accent
 * colours from Prefs. The accent colour is used when a button is enabled and the lighter accent100
 * colour when it is disabled. Styling runs on the first onResume only, once the buttons exist.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.content.res.ColorStateList;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.elsanor.mobifitnessdemo.utils.Prefs;

public class StyledAlertDialogFragment extends DialogFragment {

    private boolean styled;

    @Override
    public void onResume() {
        super.onResume();
        //Applying styles once when dialog is visible
        if (styled) return;
        // The flag is set before the type check, so a dialog that is not an AlertDialog is also
        // checked only once.
        styled = true;
        if (!(getDialog() instanceof AlertDialog)) return;
        AlertDialog dialog = (AlertDialog) getDialog();
        styleButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        styleButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        styleButton(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
    }

    private void styleButton(Button button) {
        // AlertDialog returns null for a button that was never configured, so that button is
        // skipped.
        if (button != null) {
            button.setTextColor(getColorStates());
        }
    }

    private ColorStateList getColorStates() {
        int accentColor = Prefs.getColorSettings().getAccentColor();
        int color100 = Prefs.getColorSettings().getAccent100Color();
        // The states pair with the colours by index: enabled maps to the accent colour and the
        // negated attribute, meaning not enabled, maps to accent100.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled}
        };
        int[] colors = new int[]{
                accentColor, color100
        };
        return new ColorStateList(states, colors);
    }
}
