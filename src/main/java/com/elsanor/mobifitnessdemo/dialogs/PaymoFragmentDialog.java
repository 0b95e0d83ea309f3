/*
 * Opens a payment page in a full-screen WebView dialog and turns the pages it reaches into a
 * success or failure result for a ResultCallbackDelegate supplied by the caller. newInstance packs
 * the purchase details into a Parcelable argument and files the callback in a static map under the
 * fragment's random uuid. The fragment reads the details back in onCreate, builds the WebView in
 * onCreateView and loads the payment link in onViewCreated. CustomWebViewClient checks each
 * finished page's URL against a success pattern and a failure pattern and runs the matching
 * handler. That handler looks up the callback by uuid, calls it and dismisses the dialog;
 * onDestroy removes the map entry.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elsanor.mobifitnessdemo.database.PurchaseDetails;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaymoFragmentDialog extends DialogFragment {

    private static final String ARG_PURCHASE = "purchase_details";
    /**
     * Any URL containing "mobifitness" with "success" somewhere after it counts as a paid result.
     */
    private static final String PATTERN_SUCCESS = "^.*mobifitness.*success.*$";
    /**
     * Any URL containing "mobifitness" with "fail" somewhere after it counts as a failed payment.
     */
    private static final String PATTERN_FAIL = "^.*mobifitness.*fail.*$";
    /**
     * The map is static because the callback cannot be stored in the arguments Bundle. It is keyed
     * by uuid, filled in newInstance and emptied in onDestroy. 100 is only the starting capacity,
     * not a limit.
     */
    private static final Map<String, ResultCallbackDelegate> callbackMap = new HashMap<>(100); // by uuid

    private PurchaseDetailsParcelable purchaseDetails;
    private WebView webView;
    /**
     * A new uuid is created for every instance, including one the system rebuilds from saved
     * state. Only the instance made by newInstance finds its callback in the map.
     */
    private final String uuid = UUID.randomUUID().toString();

    /**
     * callback may be null; then nothing is stored and a result only dismisses the dialog. A null
     * purchaseDetails is wrapped as well, and the wrapper copies its fields from new
     * PurchaseDetails(null).
     */
    public static PaymoFragmentDialog newInstance(final PurchaseDetails purchaseDetails, final ResultCallbackDelegate callback) {
        final Bundle args = new Bundle();
        PurchaseDetailsParcelable purchaseDetailsParcelable = new PurchaseDetailsParcelable(purchaseDetails);
        args.putParcelable(ARG_PURCHASE, purchaseDetailsParcelable);

        final PaymoFragmentDialog fragment = new PaymoFragmentDialog();
        fragment.setArguments(args);

        if (callback != null) {
            callbackMap.put(fragment.getUUID(), callback);
        }

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After removal, a result still on its way finds no delegate and only dismisses the
        // dialog.
        callbackMap.remove(getUUID());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is made to fill the screen with no margins, no title and a white background.
        // requestFeature is called here, before the dialog gets its content, because Android
        // rejects it once content has been set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams window_params = dialog.getWindow().getAttributes();
            window_params.width   = WindowManager.LayoutParams.MATCH_PARENT;
            window_params.height  = WindowManager.LayoutParams.MATCH_PARENT;
            window_params.horizontalMargin  = 0;
            window_params.verticalMargin    = 0;
            window_params.horizontalWeight  = 1;
            window_params.verticalWeight    = 1;
            window_params.gravity = Gravity.FILL;

            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setAttributes(window_params);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }


        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArgs();
    }

    private void initArgs() {
        final Bundle args = getArguments();
        if (args == null) { return; }

        purchaseDetails = args.getParcelable(ARG_PURCHASE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The WebView is built in code rather than inflated, sized MATCH_PARENT in both directions
        // so it fills the full-screen window.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        this.webView = new WebView(getContext());
        this.webView.setLayoutParams(lp);
        return this.webView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initWeb has already called loadUrl with the link before this check. A missing or empty
        // link then reports failure, which dismisses the dialog.
        initWeb();

        if (purchaseDetails == null || TextUtils.isEmpty(purchaseDetails.getPaymentLink())) {
            onPaymoFailure();
        }
    }

    private void initWeb() {
        final WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage, the database and the app cache are turned on for the payment
        // page. File and content access is allowed, but pages loaded from file URLs may not read
        // other origins.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // The handlers are method references back to this fragment. The payment link is added to
        // the ignore set, so the first page finishing to load is never taken as a result, even if
        // the link itself matches a pattern.
        final CustomWebViewClient webViewClient = new CustomWebViewClient(this::onPaymoSuccess, this::onPaymoFailure);
        webViewClient.setPatternSuccess(PATTERN_SUCCESS);
        webViewClient.setPatternFail(PATTERN_FAIL);
        webViewClient.addIgnoreUrl(purchaseDetails.getPaymentLink());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new CustomMyWebChromeClient());
        webView.loadUrl(purchaseDetails.getPaymentLink());

    }

    /**
     * Waits two seconds off the main thread, then calls the delegate's onSuccess and dismisses on
     * the main thread. dismissAllowingStateLoss is used because the result can arrive after the
     * activity has saved its state.
     */
    private void onPaymoSuccess() {
        LogHelper.d("Paymo", "-=* payment success *=-");
        Observable.just(true)
                .observeOn(Schedulers.io())
                .delay(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    final ResultCallbackDelegate delegate = callbackMap.get(PaymoFragmentDialog.this.getUUID());
                    if (delegate != null) {
                        delegate.onSuccess();
                    }

                    PaymoFragmentDialog.this.dismissAllowingStateLoss();
                });

    }

    /**
     * Follows the same path as success but without the delay. It is also reached directly from
     * onViewCreated when there is no payment link.
     */
    private void onPaymoFailure() {
        Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    final ResultCallbackDelegate delegate = callbackMap.get(PaymoFragmentDialog.this.getUUID());
                    if (delegate != null) {
                        delegate.onFailure();
                    }
                    PaymoFragmentDialog.this.dismissAllowingStateLoss();
                });
    }

    public String getUUID() {
        return this.uuid;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's history and page state are saved into the fragment's bundle so
        // onViewStateRestored can hand them back.
        this.webView.saveState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        this.webView.restoreState(savedInstanceState);
    }


    /**
     * Carries a copy of PurchaseDetails through the fragment arguments. Every field except sum is
     * final and is set once by one of the three constructors.
     */
    private static class PurchaseDetailsParcelable implements Parcelable {
        private final boolean error;

        private final String transactionId;
        private final String paymentLink;
        private final String hash;
        private final String title;
        private final String description;
        private final String clearPrice;
        private final String commission;
        private final String commissionAbsolute;
        private final String receipt;
        private final String email;
        private final String phone;
        private final String purchaseApiKey;
        private final String clientId;
        private final String errorReason;
        private String sum;

        public PurchaseDetailsParcelable(final PurchaseDetails purchaseDetails) {
            PurchaseDetails temp = purchaseDetails;
            // A null input is replaced by new PurchaseDetails(null) so the getter calls below have
            // an object to read.
            if (temp == null) { temp = new PurchaseDetails(null); }

            this.transactionId = temp.getTransactionId();
            this.paymentLink = temp.getPaymentLink();
            this.hash = temp.getHash();
            this.title = temp.getTitle();
            this.description = temp.getDescription();
            this.clearPrice = temp.getClearPrice();
            this.commission = temp.getCommission();
            this.commissionAbsolute = temp.getCommissionAbsolute();
            this.receipt = temp.getReceipt();
            this.email = temp.getEmail();
            this.phone = temp.getPhone();
            this.purchaseApiKey = temp.getPurchaseApiKey();
            this.clientId = temp.getClientId();
            this.errorReason = temp.getErrorReason();
            this.error = temp.isError();

            this.sum = temp.getSum();
        }

        /**
         * Marks an error, with every string left null, sum included.
         */
        public PurchaseDetailsParcelable() {
            this.error = true;
            this.errorReason = null;
            this.transactionId = null;
            this.paymentLink = null;
            this.hash = null;
            this.title = null;
            this.description = null;
            this.clearPrice = null;
            this.commission = null;
            this.commissionAbsolute = null;
            this.receipt = null;
            this.email = null;
            this.phone = null;
            this.purchaseApiKey = null;
            this.clientId = null;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, and the boolean travels
         * as a byte where any nonzero value means true. A new field must go at the same position
         * in both methods.
         */
        protected PurchaseDetailsParcelable(Parcel in) {
            this.transactionId = in.readString();
            this.paymentLink = in.readString();
            this.hash = in.readString();
            this.title = in.readString();
            this.description = in.readString();
            this.clearPrice = in.readString();
            this.commission = in.readString();
            this.commissionAbsolute = in.readString();
            this.receipt = in.readString();
            this.email = in.readString();
            this.phone = in.readString();
            this.purchaseApiKey = in.readString();
            this.clientId = in.readString();
            this.errorReason = in.readString();
            this.error = in.readByte() != 0;

            this.sum = in.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.transactionId);
            parcel.writeString(this.paymentLink);
            parcel.writeString(this.hash);
            parcel.writeString(this.title);
            parcel.writeString(this.description);
            parcel.writeString(this.clearPrice);
            parcel.writeString(this.commission);
            parcel.writeString(this.commissionAbsolute);
            parcel.writeString(this.receipt);
            parcel.writeString(this.email);
            parcel.writeString(this.phone);
            parcel.writeString(this.purchaseApiKey);
            parcel.writeString(this.clientId);
            parcel.writeString(this.errorReason);
            parcel.writeByte((byte) (this.error ? 1 : 0));

            parcel.writeString(this.sum);
        }

        @Override
        public int describeContents() { return 0; }

        public String getTransactionId() { return transactionId; }
        public String getHash() { return hash; }
        public String getTitle() { return title; }
        public String getDescription() { return description; }
        public String getSum() { return sum; }
        /**
         * Stores the text of Float.toString, so 12.5f becomes "12.5". A null argument throws
         * NullPointerException.
         */
        public void setSum(Float sum) { this.sum = sum.toString(); }
        public String getEmail() { return email; }
        public String getPhone() { return phone; }
        public String getPurchaseApiKey() { return purchaseApiKey; }
        public String getClientId() { return clientId; }
        public String getClearPrice() { return clearPrice; }
        public String getCommission() { return commission; }
        public String getCommissionAbsolute() { return commissionAbsolute; }
        public String getReceipt() { return receipt; }

        @Override
        public String toString() {
            // paymentLink and receipt are left out of this text.
            return "PurchaseDetails{" +
                    "transactionId='" + transactionId + '\'' +
                    ", hash='" + hash + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", clearPrice='" + clearPrice + '\'' +
                    ", commission='" + commission + '\'' +
                    ", commissionAbsolute='" + commissionAbsolute + '\'' +
                    ", email='" + email + '\'' +
                    ", phone='" + phone + '\'' +
                    ", purchaseApiKey='" + purchaseApiKey + '\'' +
                    ", clientId='" + clientId + '\'' +
                    ", sum='" + sum + '\'' +
                    ", error='" + error + '\'' +
                    ", errorReason='" + errorReason + '\'' +
                    '}';
        }

        public boolean isError() { return error; }
        public String getErrorReason() { return errorReason; }
        public String getPaymentLink() { return paymentLink; }

        /**
         * Android uses this creator to rebuild the object when it reads the fragment arguments
         * back.
         */
        public static final Creator<PurchaseDetailsParcelable> CREATOR = new Creator<PurchaseDetailsParcelable>() {
            @Override
            public PurchaseDetailsParcelable createFromParcel(Parcel in) {
                return new PurchaseDetailsParcelable(in);
            }

            @Override
            public PurchaseDetailsParcelable[] newArray(int size) {
                return new PurchaseDetailsParcelable[size];
            }
        };
    }

    /**
     * Each override only passes the call to WebChromeClient, so the behaviour matches the default
     * client.
     */
    private static class CustomMyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Finished-page URLs decide the result. The ignore set and the patterns are filled through
     * setters after construction, and a pattern check never matches until its pattern is set.
     */
    private static class CustomWebViewClient extends WebViewClient {
        private Runnable onSuccess;
        private Runnable onFailure;
        private Pattern patternSuccess;
        private Pattern patternFail;
        private Set<String> ignoreUrls;

        public CustomWebViewClient(Runnable onSuccess, Runnable onFailure) {
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
            // 50 is a starting capacity, not a limit.
            this.ignoreUrls = new HashSet<>(50);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogHelper.d("WebView", "started: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogHelper.d("WebView", "finished: " + url);
            super.onPageFinished(view, url);
            // The decision is made when a page finishes loading, not when it starts. Each finish
            // with a matching URL runs its handler again.
            interceptedRequest(url);
        }

        /**
         * Order matters: an ignored URL wins first, then success, then failure. For example, a URL
         * containing "mobifitness", then "success", then "fail" matches both patterns and is
         * reported only as success.
         */
        private boolean interceptedRequest(final String url) {
            if (isIgnoredUrl(url)) { return false; }

            if (isSuccessMatch(url)) {
                this.onSuccess.run();
                return true;
            }

            if (isFailureMatch(url)) {
                this.onFailure.run();
                return true;
            }

            return false;
        }

        private boolean isIgnoredUrl(final String url) {
            // A null URL is treated as ignored, so the pattern matchers never receive null.
            if (url == null) { return true; }
            return this.ignoreUrls.contains(url);
        }

        private boolean isSuccessMatch(String url) {
            if (this.onSuccess == null) { return false; }
            if (this.patternSuccess == null) { return false; }
            // matches() requires the whole URL to fit the pattern. The leading and trailing .*
            // turn this into a test that the words appear in order anywhere in the URL.
            return this.patternSuccess.matcher(url).matches();
        }

        private boolean isFailureMatch(String url) {
            if (this.onFailure == null) { return false; }
            if (this.patternFail == null) { return false; }
            return this.patternFail.matcher(url).matches();
        }

        public void setPatternSuccess(String pattern) {
            this.patternSuccess = Pattern.compile(pattern);
        }

        public void setPatternFail(String pattern) {
            this.patternFail = Pattern.compile(pattern);
        }

        public void addIgnoreUrl(String url) {
            if (url == null) { return; }
            this.ignoreUrls.add(url);
        }
    }

    /**
     * Both methods are called on the main thread, once for each finished page with a matching URL,
     * as long as the fragment's map entry still exists.
     */
    public interface ResultCallbackDelegate {
        void onSuccess();
        void onFailure();
    }
}
