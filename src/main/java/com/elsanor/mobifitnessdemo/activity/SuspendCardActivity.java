/*
 * Card-freeze form screen. On send, it copies the card number, phone, name, date range and default
 * club id into a SuspendCardFormJson and submits it through CardActionPresenter under the "freeze"
 * action.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.network.json.SuspendCardFormJson;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

public class SuspendCardActivity extends BaseCardActionActivity {

    @Override
    protected CardActionPresenter<SuspendCardActivity> createPresenter() {
        return new CardActionPresenter<>();
    }

    @Override
    protected void sendForm() {
        getPresenter().sendForm("freeze", getBody());
    }

    private SuspendCardFormJson getBody() {
        SuspendCardFormJson bodyJson = new SuspendCardFormJson();
        bodyJson.card = mCard.getText().toString();
        bodyJson.phone = mPhone.getText().toString();
        bodyJson.name = mUserName.getText().toString();

        // The server's date format, whatever the device locale.
        bodyJson.fromDate = TimeUtils.getSimpleDateServerFormat(mFromDate);
        bodyJson.toDate = TimeUtils.getSimpleDateServerFormat(mToDate);

        // The club comes from the cached account settings, not from the form, and is null when no
        // default club is set.
        bodyJson.clubId = AccountSettingsService.getInstance().getSettingsFromCache().getDefaultClubId();
        return bodyJson;
    }
}
