/*
 * Shows a plain list of strings as an alert dialog and reports the tapped row's position to the
 * listener supplied by BaseDialogFragment. The strings travel in the fragment arguments, put there
 * by OptionsDialogBuilder.setItems, so they survive recreation.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class OptionsDialog extends BaseDialogFragment<OptionsDialog.OptionsDialogListener> {

  private static final String PARAM_ITEMS = "items";

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final List<String> items = getArguments().getStringArrayList(PARAM_ITEMS);
    final ArrayAdapter<String> adapter =
            new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
    // which is the zero-based index into items. The listener may be null, and then a tap only
    // closes the dialog.
    return buildDialog().setAdapter(adapter, (dialog1, which) -> {
      final OptionsDialogListener listener = getListener();
      if (listener != null) {
        listener.onOptionSelected(which);
      }
    }).create();
  }


  @Override
  protected Class<OptionsDialogListener> getListenerClass() {
    return OptionsDialogListener.class;
  }

  public interface OptionsDialogListener {
    void onOptionSelected(int position);
  }

  public static class OptionsDialogBuilder extends BaseDialogBuilder<OptionsDialogBuilder> {

    public OptionsDialogBuilder(Context context) {
      super(context);
    }

    public OptionsDialogBuilder setItems(List<String> items) {
      // Copied into an ArrayList because the Bundle stores string lists only as ArrayList<String>.
      args.putStringArrayList(PARAM_ITEMS, new ArrayList<>(items));
      return this;
    }

    public OptionsDialog build() {
      return build(OptionsDialog.class);
    }
  }
}
