/*
 * Fills one schedule row from a ScheduleItem and reacts to the row sliding open. setItem converts
 * the item into a view model through ScheduleUILogic, closes any revealed action buttons and
 * rebuilds the info icons. It then shows or hides each text line and styles the favourite button,
 * colour line and markers. The holder registers itself as the slide listener of its row and
 * forwards a reveal to its own listener. Subclasses can change the user-schedule display through
 * showInUserScheduleAsDelete and can refine setItem after calling it.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.logic.ScheduleUILogic;
import com.elsanor.mobifitnessdemo.mvp.view.model.ScheduleItemViewModel;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.ScheduleInfoGridLayout;
import com.elsanor.mobifitnessdemo.views.SlidingListItemLayout;

public class ScheduleItemViewHolder implements ScheduleViewHolder, SlidingListItemLayout.SlidingListItemListener {

    @BindView(R.id.content)
    View content;

    @BindView(R.id.time)
    TextView time;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.club)
    TextView club;

    @BindView(R.id.room)
    TextView room;

    @BindView(R.id.trainer)
    TextView trainer;

    @BindView(R.id.newWorkout)
    TextView newWorkout;

    @BindView(R.id.change)
    TextView change;

    @BindView(R.id.changeIcon)
    View changeIcon;

    @BindView(R.id.addToUserScheduleButton)
    ImageButton addToUserScheduleButton;

    @BindView(R.id.addToCalendarButton)
    ImageButton addToCalendarButton;

    @BindView(R.id.colorLine)
    View colorLine;

    @BindView(R.id.infoIconsGrid)
    ScheduleInfoGridLayout infoGridLayout;

    /**
     * View model of the item last passed to setItem; it is null before the first call.
     */
    protected ScheduleItemViewModel item;

    /**
     * Off unless setClubVisible is called; while off, setItem blanks the club title so that line
     * is hidden.
     */
    private boolean clubVisible = false;

    SlidingListItemLayout root;
    private ScheduleViewHolderListener listener;

    public ScheduleItemViewHolder(SlidingListItemLayout root, ScheduleViewHolderListener listener) {
        this.root = root;
        this.listener = listener;

        // Binding must come before the styling below, which uses the bound views.
        ButterKnife.bind(this, root);

        ViewUtils.setBackground(content, ViewUtils.makeTouchFeedbackDrawable(this.root.getContext(),
                Prefs.getColorSettings().getWindowBackgroundColor()));
        ViewUtils.setBackground(addToCalendarButton, ViewUtils.makeTouchFeedbackDrawable(this.root.getContext(),
                Prefs.getColorSettings().getAccent100Color()));

        this.root.setListener(this);

        // The colour line is hidden for good when the franchise is not coloured, even though
        // setItem still sets its colour.
        if (!FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().isColored()) {
            colorLine.setVisibility(View.GONE);
        }
    }

    public void setClubVisible(boolean clubVisible) {
        this.clubVisible = clubVisible;
    }

    public void setItem(ScheduleItem data) {
        // Closes the row first, because a recycled row may still have its buttons revealed from an
        // earlier item.
        item = ScheduleUILogic.getViewModelForData(data, showInUserScheduleAsDelete());
        hideActionButtons();
        // Icons are rebuilt each time, so a recycled row keeps none from the previous item; the
        // order of the checks below sets the icon order.
        infoGridLayout.removeAllViews();

        if (item.isCommercial()) {
            infoGridLayout.addInfoImage(ScheduleInfoGridLayout.InfoType.COMMERCIAL);
        }
        if (item.isPreEntry()) {
            infoGridLayout.addInfoImage(ScheduleInfoGridLayout.InfoType.PRE_ENTRY);
        }
        if (item.isTrial()) {
            infoGridLayout.addInfoImage(ScheduleInfoGridLayout.InfoType.FREE_TRIAL);
        }
        if (item.isPopular()) {
            infoGridLayout.addInfoImage(ScheduleInfoGridLayout.InfoType.POPULAR);
        }

        // Clearing the title on the view model makes applyText hide the club line.
        if (!clubVisible) {
            item.setClubTitle(null);
        }
        applyText(time, item.getTime());
        applyText(title, item.getTitle());
        applyText(club, item.getClubTitle());
        applyText(room, item.getRoom());
        applyText(trainer, item.getTrainer());
        applyText(change, item.getChange());

        if (FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().isAddToFavouritesEnabled()) {
            addToUserScheduleButton.setVisibility(View.VISIBLE);
            ViewUtils.setBackground(addToUserScheduleButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), item.getFavouriteColor()));
            addToUserScheduleButton.setImageDrawable(ViewUtils.getTintedDrawable(root.getContext(), item.getAddFavoriteIcon(), item.getAddFavoriteIconColor()));
        } else {
            addToUserScheduleButton.setVisibility(View.GONE);
        }

        colorLine.setBackgroundColor(item.getLineColor());
        newWorkout.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
        newWorkout.setText(SpellingResHelper.getString(R.string.new_workout));
        changeIcon.setVisibility(item.isChangeIconShown() ? View.VISIBLE : View.GONE);

    }

    /**
     * A null text hides the view and a non-null text shows it, so an empty string still shows an
     * empty line. A null view is skipped.
     */
    private void applyText(TextView view, String text) {
        if (view != null) {
            if (text != null) {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hideActionButtons() {
        root.animateContent(false);
    }

    @Override
    public void onActionButtonsRevealed() {
        // Without a listener, revealing the buttons has no further effect.
        if (listener != null) {
            listener.onActionButtonsRevealed(this);
        }
    }

    /**
     * Always false here; the value is passed to ScheduleUILogic when the view model is built.
     */
    protected boolean showInUserScheduleAsDelete() {
        return false;
    }
}
