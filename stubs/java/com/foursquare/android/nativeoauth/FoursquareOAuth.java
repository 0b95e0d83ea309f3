// Stand-in for Foursquare native OAuth (com.foursquare.android.nativeoauth), which no registry
// serves: its intents carry actions of its own that no app handles, and the results are read from
// the extras "code" and "access_token" of the Intent handed back.
package com.foursquare.android.nativeoauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.foursquare.android.nativeoauth.model.AccessTokenResponse;
import com.foursquare.android.nativeoauth.model.AuthCodeResponse;

public class FoursquareOAuth {

    private static final String ACTION_CONNECT = "com.foursquare.android.nativeoauth.standin.CONNECT";
    private static final String ACTION_TOKEN_EXCHANGE = "com.foursquare.android.nativeoauth.standin.TOKEN_EXCHANGE";
    private static final String EXTRA_CLIENT_ID = "client_id";
    private static final String EXTRA_CLIENT_SECRET = "client_secret";
    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_ACCESS_TOKEN = "access_token";

    /**
     * The context goes unused in this stub, while the library uses it to look for the installed
     * Foursquare app.
     */
    public static Intent getConnectIntent(Context context, String clientId) {
        return new Intent(ACTION_CONNECT)
                .putExtra(EXTRA_CLIENT_ID, clientId);
    }

    public static AuthCodeResponse getAuthCodeFromResult(int resultCode, Intent data) {
        String code = getExtra(resultCode, data, EXTRA_CODE);
        return new AuthCodeResponse(code, code == null ? noResult(resultCode, EXTRA_CODE) : null);
    }

    public static Intent getTokenExchangeIntent(Context context, String clientId, String clientSecret, String code) {
        return new Intent(ACTION_TOKEN_EXCHANGE)
                .putExtra(EXTRA_CLIENT_ID, clientId)
                .putExtra(EXTRA_CLIENT_SECRET, clientSecret)
                .putExtra(EXTRA_CODE, code);
    }

    public static AccessTokenResponse getTokenFromResult(int resultCode, Intent data) {
        String token = getExtra(resultCode, data, EXTRA_ACCESS_TOKEN);
        return new AccessTokenResponse(token, token == null ? noResult(resultCode, EXTRA_ACCESS_TOKEN) : null);
    }

    private static String getExtra(int resultCode, Intent data, String key) {
        if (resultCode != Activity.RESULT_OK || data == null) return null;
        return data.getStringExtra(key);
    }

    /**
     * Every failure here is a plain Exception, unlike the library, which reports cancelling and
     * other failures as its own exception types such as FoursquareCancelException.
     */
    private static Exception noResult(int resultCode, String key) {
        return new Exception(resultCode == Activity.RESULT_OK
                ? "result has no " + key
                : "cancelled (result code " + resultCode + ")");
    }
}
