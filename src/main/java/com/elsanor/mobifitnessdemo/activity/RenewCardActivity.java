/*
 * Card-renewal version of the card action screen. It hides the suspension-related minimum-days and
 * period views and sends the shared form under the action name "prolongate". The body takes the
 * card, phone and name from the screen's text fields and the default club id from the cached
 * account settings.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.json.CardActionFormJson;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

public class RenewCardActivity extends BaseCardActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.minSuspendDays) .setVisibility(View.GONE);
        findViewById(R.id.periodLabel)    .setVisibility(View.GONE);
        findViewById(R.id.periodContainer).setVisibility(View.GONE);
    }

    @Override
    protected CardActionPresenter<RenewCardActivity> createPresenter() {
        return new CardActionPresenter<>();
    }

    @Override
    protected void sendForm() {
        // A new body is built on every send, so it reflects the current text of the fields.
        getPresenter().sendForm("prolongate", getBody());
    }

    private CardActionFormJson getBody() {
        final CardActionFormJson result = new CardActionFormJson();
        result.card = mCard.getText().toString();
        result.phone = mPhone.getText().toString();
        result.name = mUserName.getText().toString();
        result.clubId = AccountSettingsService.getInstance().getSettingsFromCache().getDefaultClubId();
        return result;
    }

}
