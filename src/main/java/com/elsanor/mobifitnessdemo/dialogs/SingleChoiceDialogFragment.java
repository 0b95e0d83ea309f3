/*
 * Shows a list of strings with one item preselected. Tapping an item sends its position, together
 * with the caller's dialog id, to the hosting activity and then closes the dialog. newInstance()
 * places the id, a copy of the items and the preselected index into the fragment arguments, and
 * onCreateDialog() reads them back. The host activity must implement
 * OnSingleChoiceDialogResultListener, because it is cast to that interface when an item is tapped.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialogFragment extends StyledAlertDialogFragment {
    private static final String PARAM_DIALOG_ID = "PARAM_DIALOG_ID";
    private static final String PARAM_ITEMS = "PARAM_ITEMS";
    private static final String PARAM_SELECTED_ITEM = "PARAM_SELECTED_ITEM";

    public static SingleChoiceDialogFragment newInstance(int dialogId, List<String> items, int selectedItem) {
        Bundle args = new Bundle();
        args.putInt(PARAM_DIALOG_ID, dialogId);
        // Bundle stores string lists only as ArrayList, so any List is copied into one.
        args.putStringArrayList(PARAM_ITEMS, new ArrayList<>(items));
        args.putInt(PARAM_SELECTED_ITEM, selectedItem);
        SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        ArrayList<String> items = getArguments().getStringArrayList(PARAM_ITEMS);
        int selectedItem = getArguments().getInt(PARAM_SELECTED_ITEM);

        SingleChoiceDialogFragment singleChoiceDialogFragment = this;

        // There is no confirm step: a tap reports the position and dismisses the dialog at once.
        builder.setSingleChoiceItems(new ArrayAdapter<String>(getActivity(),R.layout.single_choice_dialog_item,items),selectedItem, (dialogInterface, position) -> {
            LogHelper.i("-tag-", "clicked " + position);
            ((OnSingleChoiceDialogResultListener) singleChoiceDialogFragment.getActivity())
                    .onSingleChoiceDialogResult(
                            singleChoiceDialogFragment.getArguments().getInt(PARAM_DIALOG_ID),
                            position);
            singleChoiceDialogFragment.dismiss();
        });
        // Cancel only dismisses, so the listener is never called on this path.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> singleChoiceDialogFragment.dismiss());

        return builder.create();
    }

    public interface OnSingleChoiceDialogResultListener {
        void onSingleChoiceDialogResult(int dialogId, int position);
    }
}
