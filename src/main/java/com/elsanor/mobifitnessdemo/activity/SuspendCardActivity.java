package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.network.json.SuspendCardFormJson;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import org.joda.time.format.DateTimeFormat;

public class SuspendCardActivity extends BaseCardActionActivity {

    @Override
    protected CardActionPresenter<SuspendCardActivity> createPresenter() {
        return new CardActionPresenter<>();
    }

    @Override
    protected void sendForm() {
        // "freeze" is the action name sent for suspending a card.
        getPresenter().sendForm("freeze", getBody());
    }

    private SuspendCardFormJson getBody() {
        SuspendCardFormJson bodyJson = new SuspendCardFormJson();
        bodyJson.card = mCard.getText().toString();
        bodyJson.phone = mPhone.getText().toString();
        bodyJson.name = mUserName.getText().toString();

        // shortDate uses the default locale's short pattern, so the sent format follows the device
        // locale.
        bodyJson.fromDate = mFromDate.toString(DateTimeFormat.shortDate());
        bodyJson.toDate = mToDate.toString(DateTimeFormat.shortDate());

        // The club comes from cached account settings, not from the form.
        bodyJson.clubId = AccountSettingsService.getInstance().getSettingsFromCache().getDefaultClubId();
        return bodyJson;
    }
}
