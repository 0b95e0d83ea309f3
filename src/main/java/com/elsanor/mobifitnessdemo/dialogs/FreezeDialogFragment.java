/*
 * Shows a dialog that asks how many days to freeze a service for, lists the choices from the
 * minimum to the allowed count, and passes the chosen count to a FreezePresenter built from the
 * service id in the arguments. The layout holds two frames: a question frame with the day list and
 * buttons, and a message frame shown while the request runs. onResume chooses between them from
 * the presenter's freezing flag, so a dialog rebuilt mid-request reopens on the message. When the
 * presenter reports back through onFreezeFinished, the result goes to the host activity's
 * FreezeCallback and the dialog closes.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.SelectingListView;

public class FreezeDialogFragment extends BaseMvpDialogFragment<FreezePresenter> {
  private static final String EXTRA_ID = "EXTRA_ID";
  private static final String EXTRA_MIN_COUNT = "EXTRA_MIN_COUNT";
  private static final String EXTRA_ALLOWED = "EXTRA_ALLOWED";

  @BindView(R.id.question_frame)
  View mQuestionFrame;

  @BindView(R.id.message_frame)
  View mMessageFrame;

  @BindView(R.id.list)
  SelectingListView mDaysListView;

  private FreezeCallback mListener;

  /**
   * The values go into the arguments Bundle so they survive the system recreating the fragment.
   * minCount becomes the lowest day choice and allowed the highest.
   */
  public static FreezeDialogFragment newInstance(String serviceId, int minCount, int allowed) {
    final Bundle args = new Bundle();
    args.putString(EXTRA_ID, serviceId);
    args.putInt(EXTRA_MIN_COUNT, minCount);
    args.putInt(EXTRA_ALLOWED, allowed);
    FreezeDialogFragment result = new FreezeDialogFragment();
    result.setArguments(args);
    return result;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement FreezeCallback; any other context makes attach fail with a
    // ClassCastException.
    try {
      mListener = (FreezeCallback) context;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement ReserveCallback interface");
    }
  }

  @Override
  public void onDetach() {
    // Cleared so that a result arriving after detach is skipped by the null check in
    // onFreezeFinished.
    mListener = null;
    super.onDetach();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog.Builder builder = buildDialog();
    @SuppressLint("InflateParams")
    final View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.fragment_dialog_freeze, null);
    // Binding must come before the frames and the day list are used below.
    ButterKnife.bind(this, dialogView);
    final int minDays = getArguments().getInt(EXTRA_MIN_COUNT);
    final int allowed = getArguments().getInt(EXTRA_ALLOWED);
    ((TextView) dialogView.findViewById(R.id.message)).setText(getActivity()
      .getString(R.string.freezing_instructions_template, allowed, minDays, Utils.getDays(getActivity(), minDays)));

    // On newer platforms the top and bottom shadow views get gradients running from the window
    // background colour to transparent, downward for the top and upward for the bottom.
    if (Config.hasJellyBean()) {
      final GradientDrawable topDrawable = new GradientDrawable();
      final GradientDrawable bottomDrawable = new GradientDrawable();
      topDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
      bottomDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
      topDrawable.setColors(new int[]{Prefs.getColorSettings().getWindowBackgroundColor(), Color.TRANSPARENT});
      bottomDrawable.setColors(new int[]{Prefs.getColorSettings().getWindowBackgroundColor(), Color.TRANSPARENT});
      topDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
      bottomDrawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
      ViewUtils.setBackground(dialogView.findViewById(R.id.top_shadow), topDrawable);
      ViewUtils.setBackground(dialogView.findViewById(R.id.bottom_shadow), bottomDrawable);
    }

    // The range includes both ends: minDays 3 and allowed 5 give the choices "3", "4" and "5". If
    // minDays is greater than allowed, the list is empty.
    mDaysListView.setVariants(Stream.rangeClosed(minDays, allowed).map(String::valueOf).collect(Collectors.toList()));

    builder.setView(dialogView);
    return builder.create();
  }

  @Override
  protected FreezePresenter createPresenter() {
    return new FreezePresenter(getServiceId());
  }

  private String getServiceId() {
    return getArguments().getString(EXTRA_ID);
  }


  @Override
  public void onResume() {
    super.onResume();
    final View targetView = getPresenter().isFreezing() ? mMessageFrame : mQuestionFrame;
    ViewUtils.showView(targetView, null);
  }

  /**
   * Called by the presenter with the outcome. The dialog is dismissed even when no listener is
   * attached.
   */
  public void onFreezeFinished(boolean success) {
    if (mListener != null) {
      mListener.onFreezeFinishedWithResult(success);
    }
    dismiss();
  }

  @OnClick(R.id.abort)
  public void onAbort(View view) {
    dismiss();
  }

  @OnClick(R.id.freeze)
  public void onFreeze(View view) {
    // The question frame is swapped for the message frame first, and the request starts in the
    // callback given to the swap. The selected item is cast to String because the variants were
    // built as strings.
    ViewUtils.switchViewsVisibility(mQuestionFrame, mMessageFrame, () -> {
      getPresenter().freeze((String) mDaysListView.getSelectedItem());
    });
  }


  public interface FreezeCallback {
    void onFreezeFinishedWithResult(boolean isSuccessful);
  }
}
