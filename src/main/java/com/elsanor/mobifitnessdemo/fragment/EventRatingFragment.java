/*
 * A screen for rating a past event with either a 0 to 10 NPS scale or stars, chosen by the rating
 * system's type, plus an optional comment. getInstance stores the event's id, title, assistant and
 * start date as string arguments. onViewCreated picks the rating system, shows the matching rating
 * view and builds a title with the event title and assistant in bold. A global layout listener
 * hides the logo and spacer views when the screen is shorter than 350dp, for example while the
 * keyboard is open. The host reads the result through getRate and getComment, and rate changes
 * invalidate the activity's options menu.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.RatingSystem;
import com.elsanor.mobifitnessdemo.database.HistoryEventRating;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.views.RateNpsView;
import com.elsanor.mobifitnessdemo.views.RatingChangedListener;
import com.elsanor.mobifitnessdemo.views.RatingView;
import com.elsanor.mobifitnessdemo.views.StarsLargeView;

import java.util.List;

import org.joda.time.DateTime;

public class EventRatingFragment extends Fragment {

    /**
     * Argument keys for the values copied out of HistoryEventRating; only the title, assistant and
     * date are read in this class.
     */
    private static final String PARAM_ID = "PARAM_ID";
    private static final String PARAM_EVENT = "PARAM_EVENT";
    private static final String PARAM_ASSISTANT = "PARAM_ASSISTANT";
    private static final String PARAM_DATE = "PARAM_DATE";
    @BindViews({R.id.space1, R.id.space2}) List<View> spaceViews;

    @BindView(R.id.rating_stars) StarsLargeView mStarsView;
    @BindView(R.id.rating_nps) RateNpsView mNpsView;
    @BindView(R.id.rating_comment) EditText mCommentEditText;
    @BindView(R.id.logo) View mLogo;
    @BindView(R.id.rating_title) TextView mTitleTextView;
    @BindView(R.id.lowest_mark_desc) TextView mLowestTextView;
    @BindView(R.id.highest_mark_desc) TextView mHighestTextView;


    private FranchiseSettings mFranchiseSettings;

    private RatingSystem mRatingSystem;

    /**
     * Held in a field so the same listener instance can be removed in onDestroyView.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::onLayoutChanged;

    public static EventRatingFragment getInstance(HistoryEventRating historyEventRating) {
        EventRatingFragment fragment = new EventRatingFragment();

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_ID, historyEventRating.getId());
        bundle.putString(PARAM_EVENT, historyEventRating.getEventTitle());
        bundle.putString(PARAM_ASSISTANT, historyEventRating.getEventAssistant());
        bundle.putString(PARAM_DATE, historyEventRating.getStartDate());
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * Each rate change rebuilds the activity's options menu, so menu items that depend on a chosen
     * rate can update.
     */
    RatingChangedListener mRatingChangedListener = rate -> {
        getActivity().invalidateOptionsMenu();
    };

    public EventRatingFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per fragment creation from the cached franchise settings; it is used in
        // onViewCreated unless the stub flag is set.
        mFranchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_rating, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        view.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

        // When the stub flag is set, a stub rating system replaces the franchise's configured one.
        if (DatabaseUtils.getNeedToShowRatingStub()) {
            mRatingSystem = DatabaseUtils.getRatingSystemStub();
        } else {
            mRatingSystem = mFranchiseSettings.getFranchise().getRatingSystem();
        }
        // Any type other than "nps", including null, falls back to stars.
        boolean isNpsSystem = "nps".equals(mRatingSystem.getType());

        if (isNpsSystem) {
            if (!TextUtils.isEmpty(mRatingSystem.getLowestDesc())) {
                // The lowest and highest descriptions are set only when non-empty, so the layout's
                // own text stays otherwise.
                mLowestTextView.setText(getDecodedNewline(mRatingSystem.getLowestDesc()));
            }
            if (!TextUtils.isEmpty(mRatingSystem.getHighestDesc())) {
                mHighestTextView.setText(getDecodedNewline(mRatingSystem.getHighestDesc()));
            }
        } else {
            view.findViewById(R.id.mark_desc_frame).setVisibility(View.GONE);
        }

        mStarsView.setVisibility(!isNpsSystem ? View.VISIBLE : View.GONE);
        mNpsView.setVisibility(isNpsSystem ? View.VISIBLE : View.GONE);
        mStarsView.setListener(mRatingChangedListener);
        // Only the visible rating view is set to wait for a click; the hidden one is configured
        // the same way but stays inactive.
        mStarsView.setWaitingClick(!isNpsSystem);
        mNpsView.setListener(mRatingChangedListener);
        mNpsView.setWaitingClick(isNpsSystem);

        String eventTitle = getArguments().getString(PARAM_EVENT);
        // Missing arguments become empty strings, which also turns off the bold span and the
        // assistant line below.
        eventTitle = (eventTitle == null) ? "" : eventTitle;

        String eventAssistant = getArguments().getString(PARAM_ASSISTANT);
        eventAssistant = (eventAssistant == null) ? "" : eventAssistant;

        DateTime startTime = TimeUtils.getDateTimeFromDateString(getArguments().getString(PARAM_DATE));
        if (startTime == null) {
            // An unparsable or missing date falls back to the current time, so the title always
            // has a day and time.
            startTime = DateTime.now();
        }

        String title = getString(R.string.event_rating_title_only_template, eventTitle,
                TimeUtils.getDayMonth(startTime), TimeUtils.getTimeAs24Hours(startTime));
        if (!eventAssistant.isEmpty()) {
            // The assistant line is appended after a comma and line break only when an assistant
            // name exists.
            title += ",\n" + SpellingResHelper.getString(R.string.event_rating_title_template, eventAssistant);
        }

        SpannableStringBuilder span = new SpannableStringBuilder(title);
        if (!eventTitle.isEmpty()) {
            // The bold span starts at the first occurrence of the text in the title. If the
            // template places matching text earlier, that earlier match is bolded.
            int startSpan = title.indexOf(eventTitle);
            int endSpan = startSpan + eventTitle.length();
            span.setSpan(new StyleSpan(Typeface.BOLD), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!eventAssistant.isEmpty()) {
            int startSpan = title.indexOf(eventAssistant);
            int endSpan = startSpan + eventAssistant.length();
            span.setSpan(new StyleSpan(Typeface.BOLD), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTitleTextView.setText(span);

        //clear editable state
        mCommentEditText.setText(null);
        // A rate of -1 clears any selection, so the views start unrated each time the view is
        // created.
        mStarsView.setRate(-1);
        mNpsView.setRate(-1);
        mCommentEditText.clearFocus();
    }

    private String getDecodedNewline(String txt) {
        String txtDecoded = (txt == null) ? null
                : txt.replace("\\n", "\n");
        return txtDecoded;
    }

    private void onLayoutChanged() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        // Converts 350dp to pixels. At density 2.0 the threshold is 700px, so a root view 650px
        // high hides the logo.
        int minimalSize = (int) (350 * getResources().getDisplayMetrics().density); //350dp
        boolean needShowLogo = (rootView.getHeight() >= minimalSize);
        int showOrHide = (needShowLogo) ? View.VISIBLE : View.GONE;
        // Returns early when the logo already has the target visibility, so the requestLayout
        // below does not set off a new layout pass on each callback.
        if (mLogo.getVisibility() == showOrHide) {
            return;
        }

        mLogo.setVisibility(showOrHide);
        // The spacer views follow the logo's visibility, so they collapse and reappear together.
        Stream.of(spaceViews).forEach(spaceView -> spaceView.setVisibility(showOrHide));
        rootView.requestLayout();
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null) {
            // The listener is removed before the view is torn down so it does not keep this
            // fragment attached to the old view tree.
            view.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        }
        super.onDestroyView();
    }

    public void onKeyboardStateChanged(boolean isKeyboardShowed) {

    }

    public String getComment() {
        return mCommentEditText.getText().toString();
    }

    public int getRate() {
        // Needs mRatingSystem, which is set only in onViewCreated; the value comes from whichever
        // view matches the system type.
        return getRatingView().getSelectedRate();
    }

    private RatingView getRatingView() {
        boolean isNpsSystem = "nps".equals(mRatingSystem.getType());
        return (isNpsSystem) ? mNpsView : mStarsView;
    }
}
