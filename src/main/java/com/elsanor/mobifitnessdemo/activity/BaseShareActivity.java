/*
 * Base screen for composing and sending a share message, with an optional image, that subclasses
 * finish by implementing sending and a length limit. Callers build the launch extras with
 * getIntentExtras, and onCreate reads them back to pre-fill the message, cut to the limit, and to
 * show or hide the image. A text watcher and the menu keep the send item enabled only while the
 * trimmed message is non-empty. After a send, a subclass can call onPostSent, which checks the
 * message against a list of search strings and returns a boolean result before closing.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.GlideApp;
import com.elsanor.mobifitnessdemo.utils.SettingsWrapper;
import com.elsanor.mobifitnessdemo.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class BaseShareActivity<P extends BaseSharePresenter> extends BaseMvpActivity<P> {

    /**
     * Result extra key holding the boolean computed in onPostSent.
     */
    public static final String RESULT_SHOULD_GIVE_POINTS = "RESULT_SHOULD_GIVE_POINTS";
    /**
     * Extras key for the strings checked in onPostSent; when it is absent, getSearchListForPoints
     * uses the site URL instead.
     */
    protected static final String EXTRA_SEARCH_FOR_POINTS = "EXTRA_SEARCH_FOR_POINTS";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_IMAGE = "image";
    private static final String EXTRA_URL = "url";
    /**
     * Image URI read from the launch extras in onCreate; null when none was passed, and then the
     * image view is hidden.
     */
    protected Uri mImage;
    @BindView(R.id.image)
    ImageView mImageView;
    @BindView(R.id.message)
    TextView mMessageView;
    /**
     * Null until onCreateOptionsMenu runs, so updateSendButtonState skips its work before then.
     */
    private MenuItem mSendMenuItem;

    /**
     * Stores the list whenever it is non-null, including an empty one; an empty stored list
     * reaches onPostSent as an empty list and does not fall back to the site URL.
     */
    public static Bundle getIntentExtras(String message, String url, Uri image,
                                         ArrayList<String> searchForPoints) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_MESSAGE, message);
        extras.putParcelable(EXTRA_IMAGE, image);
        extras.putString(EXTRA_URL, url);
        if (null != searchForPoints) {
            extras.putStringArrayList(EXTRA_SEARCH_FOR_POINTS, searchForPoints);
        }
        return extras;
    }
    
    /**
     * Varargs form stores the strings only when at least one is given, so calling it with none
     * leaves the key absent and the site-URL fallback applies.
     */
    public static Bundle getIntentExtras(String message, String url, Uri image, String ...searchForPoints) {
        Bundle result = new Bundle();
        result.putString(EXTRA_MESSAGE, message);
        result.putParcelable(EXTRA_IMAGE, image);
        result.putString(EXTRA_URL, url);
        if (null != searchForPoints && searchForPoints.length > 0) {
            result.putStringArrayList(EXTRA_SEARCH_FOR_POINTS, new ArrayList<String>(Arrays.asList(searchForPoints)));
        }
        return result;
    }

    /**
     * The lint check is suppressed because this override calls the base class's four-argument
     * onCreate rather than the one-argument one.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_share, "none", false);

        // Runs before the text is set, so the watcher is already attached and sees the initial
        // setText below.
        initBehaviour();

        // Caps what the user can type at the subclass's limit.
        mMessageView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getMaxMessageLength())});

        String message = getIntent() == null ? null
                : getIntent().getStringExtra(EXTRA_MESSAGE);
        // A longer incoming message keeps only its first characters; with a limit of 140 and a
        // 200-character message, characters 0 to 139 remain.
        if (message != null && message.length() > getMaxMessageLength()) {
            message = message.substring(0, getMaxMessageLength());
        }
        mMessageView.setText(message);
        
        mImage = getIntent() == null ? null : getIntent().getParcelableExtra(EXTRA_IMAGE);
        if (mImage != null) {
            // skipMemoryCache(true) makes Glide load the URI again instead of reusing a bitmap
            // already held in its memory cache.
            GlideApp.with(this)
                    .load(mImage)
                    .skipMemoryCache(true)
                    .into(mImageView);
        } else {
            mImageView.setVisibility(View.GONE);
        }
        // Attached only after the views are filled in.
        attachToPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_activity_menu, menu);
        mSendMenuItem = menu.findItem(R.id.menu_send);
        // The item exists only from here on, so its enabled state is set now from the message
        // already in the view.
        updateSendButtonState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send) {
            sendMessage();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void initBehaviour() {
        mMessageView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateSendButtonState();
    }

    private void updateSendButtonState() {
        if (mSendMenuItem != null) {
            // Uses the trimmed text, so a message of only spaces leaves send disabled.
            mSendMenuItem.setEnabled(!getMessage().isEmpty());
        }
    }

    protected String getMessage() {
        return mMessageView.getText().toString().trim();
    }

    protected abstract void sendMessage();

    protected abstract int getMaxMessageLength();
    
    /**
     * The message is trimmed before the check, and setResult comes before finish so the caller
     * receives RESULT_OK with the flag.
     */
    protected void onPostSent() {
        final boolean shouldGivePoints =
                Utils.shouldGivePoints(getMessage(), getSearchListForPoints());
        setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_SHOULD_GIVE_POINTS, 
                shouldGivePoints));
        finish();
    }
    
    protected List<String> getSearchListForPoints() {
        final List<String> stringArrayListExtra = 
               getIntent().getStringArrayListExtra(EXTRA_SEARCH_FOR_POINTS);
        // With no list in the extras this is a one-element list holding the franchise site URL.
        return  stringArrayListExtra == null 
                ? Collections.singletonList(new SettingsWrapper(mFranchiseSettings).getSiteUrl())
                : stringArrayListExtra;
    }

    /**
     * Returns the URL extra when present, otherwise the franchise site URL, so the result is taken
     * from the settings whenever the intent, its extras or the key is missing.
     */
    protected String getUrlExtra() {
        boolean hasExtras = getIntent() != null && getIntent().getExtras() != null;
        String url = hasExtras ? getIntent().getExtras().getString(EXTRA_URL) : null;
        return url != null ? url : new SettingsWrapper(mFranchiseSettings).getSiteUrl();
    }
          
}
