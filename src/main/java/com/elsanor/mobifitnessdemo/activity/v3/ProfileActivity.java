/*
 * Shows the customer's profile as one RecyclerView list that is rebuilt from a ProfileDataModel
 * each time the presenter delivers one. Loading starts on resume or on a swipe; onDataLoaded turns
 * the model into Row values, which RowsAdapter binds to either a header layout or an icon, text
 * and description layout. Each Row carries its click action as a Runnable, so tapping a row opens
 * another screen, shows the replenishment dialog or asks the presenter to log out. Replenishing
 * goes from the dialog through onPromptDialogPositive to the presenter, and its success triggers a
 * fresh load.
 */
package com.elsanor.mobifitnessdemo.activity.v3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpActivity;
import com.elsanor.mobifitnessdemo.activity.DebtManagementActivity;
import com.elsanor.mobifitnessdemo.activity.DepositDetailsActivity;
import com.elsanor.mobifitnessdemo.activity.PersonalInfoActivity;
import com.elsanor.mobifitnessdemo.activity.ServiceKitActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.ActiveService;
import com.elsanor.mobifitnessdemo.dialogs.PromptDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.ReplenishmentDialogFragment;
import com.elsanor.mobifitnessdemo.logic.ServiceKitLogic;
import com.elsanor.mobifitnessdemo.mvp.view.model.ProfileDataModel;
import com.elsanor.mobifitnessdemo.settings.AccountDeposit;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile for clubs with an integration: the customer and club, the account deposits, the debt,
 * the memberships, packages and services, and logout. Each row opens the screen that handles it.
 */
public class ProfileActivity extends BaseMvpActivity<ProfilePresenter> implements PromptDialogFragment.PromptDialogListener {

    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Created once and refilled in place by setRows, so the RecyclerView keeps the same adapter
     * across every reload.
     */
    private final RowsAdapter mAdapter = new RowsAdapter();

    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    /**
     * The base overload that takes the layout, the screen name and a flag is called instead of
     * onCreate(Bundle); the bound views are used only after that call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_profile_v3, "profile", true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setColorSchemeColors(Prefs.getColorSettings().getAccentColor());
        // The spinner started by the swipe is stopped in onDataLoaded, which runs for a null
        // result too.
        mSwipeRefreshLayout.setOnRefreshListener(() -> getPresenter().loadData());
        attachToPresenter();
    }

    @Override
    protected void loadDataOnResume() {
        // The spinner is shown before loading because onDataLoaded always turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        getPresenter().loadData();
    }

    /**
     * Null when nothing could be loaded yet; the error itself is shown by the presenter.
     */
    public void onDataLoaded(ProfileDataModel data) {
        mSwipeRefreshLayout.setRefreshing(false);
        // On null the rows from the previous load stay on screen.
        if (data == null) {
            return;
        }
        // Rebuilt from scratch on each load, in a fixed order: customer row, deposits section,
        // debt row, service sections, logout.
        List<Row> rows = new ArrayList<>();
        rows.add(Row.item(R.drawable.ic_account_white_24dp, data.getUserName(), data.getClubTitle(),
                () -> startActivityForResult(new Intent(this, PersonalInfoActivity.class), REQUEST_UPDATE_PROFILE)));

        // The deposits header, the deposit rows and the replenish row appear only with at least
        // one deposit.
        if (!data.getAccountDeposits().isEmpty()) {
            rows.add(Row.header(R.string.account_balance_title));
            for (AccountDeposit deposit : data.getAccountDeposits()) {
                rows.add(Row.item(R.drawable.ic_credit_card_grey600_24dp, deposit.getName(),
                        Utils.getHumanReadablePrice(deposit.getBalance()),
                        () -> startActivity(DepositDetailsActivity.createIntent(this, deposit))));
            }
            // With a debt the debts screen pays it; without one the amount is asked and paid for.
            rows.add(Row.item(R.drawable.ic_credit_card_grey600_24dp, getString(R.string.replenish), null,
                    data.getDebtSize() != null && data.getDebtSize() > 0 ? this::openDebts : this::askReplenishAmount));
        }
        // Independent of the deposits section: with deposits and a positive debt, both the
        // replenish row and this row open the debts screen.
        if (Config.showProfileDebtInfo() && data.getDebtSize() != null && data.getDebtSize() > 0) {
            rows.add(Row.item(R.drawable.ic_shopping_cart_black_24dp, getString(R.string.account_balance_debt_pay),
                    Utils.getHumanReadablePrice((float) data.getDebtSize()), this::openDebts));
        }

        // Starts as null so the first service always goes through the header check. Types other
        // than MEMBERSHIP and PACKAGE get no header and join the section above them; a type that
        // comes back after another gets its header again.
        ActiveService.ServiceType lastType = null;
        for (ActiveService service : data.getActiveServices()) {
            // Services arrive sorted by type, so each type gets one header.
            if (service.getType() != lastType) {
                lastType = service.getType();
                if (lastType == ActiveService.ServiceType.MEMBERSHIP) {
                    rows.add(Row.header(R.string.membership_activity_title));
                } else if (lastType == ActiveService.ServiceType.PACKAGE) {
                    rows.add(Row.header(R.string.service_package_activity_title));
                }
            }
            // A null status leaves the description null, which the adapter hides.
            String status = service.getStatus() != null ? ServiceKitLogic.getStatusToText(service) : null;
            boolean isMembership = service.getType() == ActiveService.ServiceType.MEMBERSHIP;
            // A positive status wins, giving the accent colour; otherwise a warning gives the
            // warning colour, and anything else the plain icon colour.
            int marker = ServiceKitLogic.isStatusPositive(service.getStatus())
                    ? Prefs.getColorSettings().getAccentColor()
                    : service.isWarning() ? Prefs.getColorSettings().getWarningColor() : Prefs.getColorSettings().getIconColor();
            // With service details switched off the action is null, and the adapter makes the row
            // unclickable.
            rows.add(Row.marked(marker, service.getTitle(), status, !Config.showServiceKitDetails() ? null
                    : () -> startActivity(ServiceKitActivity.createIntent(this, service.getId(), isMembership))));
        }

        rows.add(Row.item(R.drawable.ic_close_white_24dp, getString(R.string.profile_logout), null,
                () -> getPresenter().logout()));
        // Replaces every row in the list.
        mAdapter.setRows(rows);
    }

    public void onLogoutSuccess() {
        // Presenter data is cleared before StartActivity is opened; CLEAR_TOP removes activities
        // above an existing StartActivity in the task.
        getPresenter().clearData();
        startActivity(new Intent(this, StartActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    private void openDebts() {
        startActivityForResult(DebtManagementActivity.createIntent(this), REQUEST_DEBT_MANAGER);
    }

    private void askReplenishAmount() {
        new ReplenishmentDialogFragment.ReplenishmentDialogBuilder(this)
                .setRequestCode(DIALOG_REPLENISH)
                .setMessage(R.string.enter_replenish_amount)
                .setPositiveButtonText(R.string.replenish)
                .setNegativeButtonText(R.string.cancel)
                .build()
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onPromptDialogPositive(int requestCode, String response, Bundle additionalData) {
        // Only this screen's replenish dialog is handled, and an empty answer does nothing.
        if (requestCode != DIALOG_REPLENISH || TextUtils.isEmpty(response)) {
            return;
        }
        try {
            // "150.5" sends 150.5; "0" or "-3" parses but is dropped without a message; "abc" or
            // "1,5" throws and shows the invalid-input snackbar.
            float amount = Float.parseFloat(response);
            if (amount > 0) {
                getPresenter().replenishBalance(amount);
            }
        } catch (NumberFormatException e) {
            showSnackbar(R.string.error_invalid_input);
        }
    }

    @Override
    public void onReplenishBalanceSuccess() {
        // Reloads so the new balance shows; the spinner is not switched on for this load.
        getPresenter().loadData();
    }

    /**
     * One line of the profile list: a section header or an item with an icon or a coloured dot.
     */
    private static class Row {
        /**
         * These values are also the view types returned by getItemViewType and checked in
         * onCreateViewHolder.
         */
        static final int TYPE_HEADER = 0;
        static final int TYPE_ITEM = 1;

        final int type;
        final int headerRes;
        final int iconRes;
        final Integer markerColor;
        final String text;
        final String desc;
        final Runnable action;

        /**
         * A header uses only headerRes; an item has an iconRes and a null markerColor; a marked
         * row has a colour and iconRes 0.
         */
        private Row(int type, int headerRes, int iconRes, Integer markerColor, String text, String desc, Runnable action) {
            this.type = type;
            this.headerRes = headerRes;
            this.iconRes = iconRes;
            this.markerColor = markerColor;
            this.text = text;
            this.desc = desc;
            this.action = action;
        }

        static Row header(int headerRes) {
            return new Row(TYPE_HEADER, headerRes, 0, null, null, null, null);
        }

        static Row item(int iconRes, String text, String desc, Runnable action) {
            return new Row(TYPE_ITEM, 0, iconRes, null, text, desc, action);
        }

        static Row marked(int color, String text, String desc, Runnable action) {
            return new Row(TYPE_ITEM, 0, 0, color, text, desc, action);
        }
    }

    private class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Row> mRows = new ArrayList<>();

        /**
         * The rows are copied into the adapter's own list, and the whole list is rebound.
         */
        void setRows(List<Row> rows) {
            mRows.clear();
            mRows.addAll(rows);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position).type;
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == Row.TYPE_HEADER ? R.layout.item_subheader_v3 : R.layout.item_icon_text_desc_v3;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // A plain holder is enough because child views are looked up at bind time.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Row row = mRows.get(position);
            View view = holder.itemView;
            if (row.type == Row.TYPE_HEADER) {
                ((TextView) view).setText(row.headerRes);
                return;
            }
            ImageView icon = view.findViewById(R.id.icon);
            // A marker colour takes priority, so a marked row shows the dot and never an icon.
            if (row.markerColor != null) {
                icon.setImageBitmap(makeDot(row.markerColor));
            } else {
                icon.setImageDrawable(ViewUtils.getTintedDrawable(view.getContext(), row.iconRes, Prefs.getColorSettings().getIconColor()));
            }
            ((TextView) view.findViewById(R.id.text)).setText(row.text);
            TextView desc = view.findViewById(R.id.desc);
            desc.setText(row.desc);
            // Hidden for a null or empty description, so a row without one shows only its text.
            desc.setVisibility(TextUtils.isEmpty(row.desc) ? View.GONE : View.VISIBLE);
            view.setOnClickListener(row.action == null ? null : v -> row.action.run());
            // Passing a null listener does not reset clickability, so a recycled view that was
            // clickable before must be switched off here.
            view.setClickable(row.action != null);
        }
    }

    /**
     * The same status dot as ViewUtils.addMarkedTextWithDescV3, for a colour value.
     */
    private static Bitmap makeDot(int color) {
        // A new 100 by 100 bitmap is drawn on every bind; the circle at its centre has radius 25,
        // so the dot spans half the bitmap's width.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(50, 50, 25, paint);
        return bitmap;
    }
}
