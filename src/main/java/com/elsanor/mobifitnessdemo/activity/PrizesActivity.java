/*
 * Shows the prizes of the user's default club in a list, each card with an image, a title, a cost
 * and either a request button or a shortfall message. onResume shows a loading state and asks
 * PrizesPresenter for settings and prizes. onSettingsLoaded stores the account settings, fills the
 * adapter and switches to the empty or main state. Tapping a row's button checks that a name and
 * phone are set, then opens a confirmation dialog carrying the prize id. A positive answer builds
 * a PrizeFormJson from the settings and hands it to the presenter, which calls onFormSent when the
 * request completes.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Prize;
import com.elsanor.mobifitnessdemo.api.network.json.PrizeFormJson;
import com.elsanor.mobifitnessdemo.application.GlideApp;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.ArrayList;
import java.util.List;

public class PrizesActivity extends BaseMvpActivity<PrizesPresenter> implements AlertDialogFragment.AlertDialogListener {

    /**
     * Bundle key under which the confirmation dialog carries the chosen prize's id back to
     * onPositiveButtonClicked.
     */
    private static final String PRIZE_ID = "id";

    @BindView(R.id.listView)
    ListView mListView;
    private PrizeAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;
    /**
     * Set by onSettingsLoaded and null until the first load arrives, which ViewHolder.onClick
     * checks before acting.
     */
    private AccountSettings mAccountSettings;

    @Override
    protected PrizesPresenter createPresenter() {
        return new PrizesPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_prizes, "none", true);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
        mAdapter = new PrizeAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(false);
        attachToPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen refreshes the balance and the
        // prizes.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSettings();
    }

    void onSettingsLoaded(AccountSettings accountSettings, List<Prize> prizes) {
        // Assigned before setItems so that getView, which reads the balance, never sees null
        // settings for a shown row.
        mAccountSettings = accountSettings;
        mAdapter.setItems(prizes);
        // An empty prize list shows the "empty" state instead of a blank list.
        String state = mAdapter.isEmpty() ? "empty" : "main";
        mViewStateSwitcher.switchToState(state, true);
    }

    private void showConfirmation(Prize prize) {
        Bundle params = new Bundle();
        params.putLong(PRIZE_ID, prize.getId());

        AlertDialogFragment confirmDialog = new AlertDialogFragment.AlertDialogBuilder(this)
                .setMessage(R.string.prize_confirmation_message)
                .setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.cancel)
                .setParams(params)
                .build();
        confirmDialog.show(getSupportFragmentManager(), null);
    }

    void onFormSent() {
        Snackbar.with(this).message(SpellingResHelper.getString(R.string.prize_request_sent_message)).show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle data) {
        // The dialog carries only the id, so the prize is looked up again. If the list was
        // reloaded without it in the meantime, nothing is sent.
        Prize prize = mAdapter.getItemById(data.getLong(PRIZE_ID));
        if (prize == null) {
            return;
        }
        PrizeFormJson form = new PrizeFormJson();
        form.card = mAccountSettings.getCard();
        form.phone = mAccountSettings.getPhone();
        form.name = mAccountSettings.getUserName();
        form.prize = prize.getId();
        form.clubId = mAccountSettings.getDefaultClubId();
        getPresenter().sendForm(form);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle data) {
    }

    private class PrizeAdapter extends ArrayAdapter<Prize> {
        private PrizeAdapter(Context context) {
            super(context, 0, new ArrayList<Prize>());
            // Notification is turned off so that clear and addAll in setItems cause one explicit
            // refresh instead of one per call.
            setNotifyOnChange(false);
            new ColorMatrix().setSaturation(0);
        }

        public void setItems(List<Prize> prizes) {
            clear();
            addAll(prizes);
            notifyDataSetChanged();
        }

        @Override
        public Prize getItem(int position) {
            Prize prize = super.getItem(position);
            // A null element is replaced with an empty Prize so that getView and getItemById can
            // dereference the result.
            return prize != null ? prize : new Prize();
        }

        /**
         * Searches the current items one by one and returns null when no prize has the id.
         */
        private Prize getItemById(long id) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getId() == id) {
                    return getItem(i);
                }
            }
            return null;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not selectable; the only interaction is the button inside each card.
            return false;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Prize prize = getItem(position);
            ViewHolder holder;
            // New rows are inflated once and keep their holder in the tag, and recycled rows reuse
            // that holder. For this reason both visibility branches below must set every field.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prize, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                ((CardView) convertView).setCardBackgroundColor(ThemeUtils.getPrizeCardBackground());
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The holder remembers its prize so that the button's onClick confirms the right one
            // after the row is recycled.
            holder.item = prize;
            boolean hasEnoughPoints = mAccountSettings.getBalance().getCredits() >= prize.getCredits();
            GlideApp.with(PrizesActivity.this.getActivity())
                    .load(prize.getImage())
                    .into(holder.image);
            holder.title.setText(prize.getTitle());
            // The credit count both picks the plural form and fills in the number.
            holder.points.setText(getContext().getResources().getQuantityString(R.plurals.points, prize.getCredits(), prize.getCredits()));
            if (!hasEnoughPoints) {
                holder.button.setVisibility(View.GONE);
                holder.notEnoughPoints.setVisibility(View.VISIBLE);
                // Shortfall, for example a 200-point prize with a balance of 120 gives 80, which
                // is then pluralized and placed in the message.
                int notEnough = prize.getCredits() - mAccountSettings.getBalance().getCredits();
                String pointsNotEnough = getContext().getResources()
                        .getQuantityString(R.plurals.points_not_enough, notEnough, notEnough);
                holder.notEnoughPoints.setText(getString(R.string.not_enough_points, pointsNotEnough));
            } else {
                holder.button.setVisibility(View.VISIBLE);
                holder.notEnoughPoints.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    class ViewHolder {
        Prize item;

        @BindView(R.id.image)
        ImageView image;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.points)
        TextView points;

        @BindView(R.id.button)
        TextView button;

        @BindView(R.id.notEnoughPoints)
        TextView notEnoughPoints;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.button)
        public void onClick() {
            // Taps that arrive before the settings have loaded are ignored.
            if (mAccountSettings == null) {
                return;
            }
            // A prize request needs both a name and a phone, so if either is empty a prompt
            // appears instead of the dialog.
            if (TextUtils.isEmpty(mAccountSettings.getUserName()) || TextUtils.isEmpty(mAccountSettings.getPhone())) {
                Toast.makeText(PrizesActivity.this, R.string.enter_your_name_and_phone, Toast.LENGTH_SHORT).show();
                return;
            }
            showConfirmation(item);
        }
    }
}
