/*
 * Turns the app's error throwables into user-facing text. showMessageForError shows toasts for
 * ApiException and MobiException, getErrorMessageText returns a string for those and for Twitter
 * exceptions, and the is... predicates classify an error by its ApiErrorType or by its raw
 * errorCode string. ApiException messages come from string resources chosen by errorType and read
 * through SpellingResHelper, while MobiException carries its own description and code. Any other
 * throwable shows no toast, counts as neither blocking nor denied, and gets the generic
 * unknown-error text.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.widget.Toast;

import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.MobiException;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterException;

public class ErrorUtils {

    public static void showMessageForError(Context context, Throwable error) {
        if (error instanceof ApiException) {
            ApiException apiException = (ApiException) error;
            // WRONG_FRANCHISE_CODE errors return here before anything is built, so no toast
            // appears for them.
            if (isNeedIgnore(apiException)) {
                return;
            }

            // With no per-field info, one short toast is built from the errorType's resource text
            // and the errorCode. Otherwise each errorInfo entry gets its own long toast with that
            // entry's value and the same code, and errorType is not consulted.
            if (apiException.errorInfo.isEmpty()) {
                int errorMessage = getErrorMessage(apiException.errorType);

                if (errorMessage != 0) {
                    String description = SpellingResHelper.getString(errorMessage);
                    Toast.makeText(context,
                            context.getString(R.string.error_description_with_code_template, description, apiException.errorCode),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Stream.of(apiException.errorInfo.entrySet()).forEach(errorInfo -> {
                    Toast.makeText(context,
                            context.getString(R.string.error_description_with_code_template, errorInfo.getValue(), apiException.errorCode),
                            Toast.LENGTH_LONG)
                            .show();
                });
            }
        } else if (error instanceof MobiException) {
            MobiException mobiException = (MobiException) error;

            // MobiException uses the local template, filled with its own description and code
            // rather than a resource lookup.
            Toast.makeText(context,
                    context.getString(R.string.error_local_description_with_code_template, mobiException.getDescription(), mobiException.getCode()),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Only WRONG_FRANCHISE_CODE is suppressed. Calling equals on the constant means a null
     * errorType yields false instead of throwing.
     */
    private static boolean isNeedIgnore(ApiException error) {
        ApiErrorType type = error.errorType;

        return ApiErrorType.WRONG_FRANCHISE_CODE.equals(type);
    }

    /**
     * Returns true only for an ApiException whose errorType is PAYMENT_REQUIRED. Every other
     * ApiException, any MobiException and any other throwable give false.
     */
    public static boolean isErrorBlocking(Throwable error) {
        if (error instanceof ApiException) {
            ApiException apiException = (ApiException) error;
            ApiErrorType type = apiException.errorType;

            if (ApiErrorType.PAYMENT_REQUIRED.equals(type)) {
                return true;
            }
        } else if (error instanceof MobiException) {
            return false;
        }

        return false;
    }

    /**
     * Checks the raw errorCode string (the body's code: 1000 for a disabled application, as
     * isErrorBlocking reads it); a null code gives false.
     */
    public static boolean isAccessDenied(Throwable error) {
        if (error instanceof ApiException) {
            ApiException apiException = (ApiException) error;
            String errorCode = apiException.errorCode;

            if ("1000".equals(errorCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when an ApiException's raw errorCode string is exactly "3001". The literal-first
     * equals gives false for a null code, and errorType is ignored here.
     */
    public static boolean isReserveNeedDebit(Throwable error) {
        if (error instanceof ApiException) {
            ApiException apiException = (ApiException) error;
            String errorCode = apiException.errorCode;

            if ("3001".equals(errorCode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps each listed ApiErrorType to a string resource id. Any type not listed, such as
     * UNKNOWN_ERROR, falls to default and yields R.string.unknown_error.
     */
    private static int getErrorMessage(ApiErrorType errorType) {
        switch (errorType) {
            case COULD_NOT_PARSE_RESPONSE:
                return R.string.error_server;
            case TRY_LATER:
                return R.string.error_try_later;
            case INVALID_FORM:
                return R.string.error_invalid_input;
            case INCORRECT_PASSWORD:
                return R.string.error_incorrect_password;
            case PHONE_NO_SET:
                return R.string.error_phone_not_set;
            case INVALID_PHONE:
                return R.string.error_invalid_phone;
            case CARD_NOT_SET:
                return R.string.error_card_number_not_set;
            case PASSWORD_NOT_SET:
                return R.string.error_password_not_set;
            case PHONE_CONNECTED_TO_ANOTHER_CARD:
                return R.string.error_phone_is_connected_to_another_card;
            case EXCEEDED_MAX_REGISTRATION_ATTEMPTS:
                return R.string.error_exceeded_max_registration_attempts_number;
            case CARD_IS_BLOCKED:
                return R.string.login_card_is_blocked;
            case FILE_COMPRESS_ERROR:
                return R.string.toast_compress_image_failure_message;
            case FILE_SAVE_ERROR:
                return R.string.toast_compress_image_error_message;
            case CARD_CONNECTED_TO_ANOTHER_PHONE:
                return R.string.error_card_connected_to_another_phone;
            case APPLICATION_DISABLED:
                return R.string.application_disabled_contact_administrator;
            case EXTERNAL_ERROR:
                return R.string.error_of_external_system;
            case NO_NETWORK:
                return R.string.error_no_network;
            default:
                return R.string.unknown_error;
        }
    }

    private static int getErrorMessageResId(ApiException e) {
        return getErrorMessage(e.errorType);
    }

    /**
     * Only TwitterApiException carries an API error code to map; any other TwitterException gets
     * the generic social-post error.
     */
    private static int getErrorMessage(TwitterException exception) {
        if(exception instanceof TwitterApiException) {
            return getErrorMessage((TwitterApiException) exception);
        }

        return R.string.social_post_unknown_error;
    }

    // Twitter API error codes
    private static int getErrorMessage(TwitterApiException exception) {
        // Each listed Twitter API code maps to its own resource; any other code, for example 200,
        // falls to social_post_unknown_error.
        int errorCode = exception.getErrorCode();

        switch (errorCode) {
            case 187:
                return R.string.twitter_api_error_status_is_a_duplicate;
            case 185:
                return R.string.twitter_api_error_user_is_over_daily_status_update_limit;
            case 89:
                return R.string.twitter_api_error_access_token_invalid;
            case 215:
                return R.string.twitter_api_error_not_auth;
            case 220:
                return R.string.twitter_api_error_access_denied;
            default:
                return R.string.social_post_unknown_error;
        }
    }

    /**
     * TwitterException is tested first. MobiException returns its description directly, skipping
     * SpellingResHelper, and any other throwable is looked up as UNKNOWN_ERROR, which the switch's
     * default turns into R.string.unknown_error.
     */
    public static String getErrorMessageText(Throwable error) {
        int messageResId;

        if (error instanceof TwitterException) {
            messageResId = getErrorMessage((TwitterException) error);
        } else if (error instanceof ApiException) {
            messageResId = getErrorMessageResId((ApiException) error);
        } else if (error instanceof MobiException) {
            return ((MobiException) error).getDescription();
        } else {
            messageResId = getErrorMessage(ApiErrorType.UNKNOWN_ERROR);
        }

        // Every resource-id path ends here, so all returned text except a MobiException
        // description is read through SpellingResHelper.
        return SpellingResHelper.getString(messageResId);
    }
}
