/*
 * Collects a feedback message, phone or email, an optional topic and an optional image, then
 * passes a FeedbackFormJson to FeedbackPresenter. The screen stays in the loading state until the
 * presenter calls onAccountSettingsLoaded, which fills in empty contact fields and the topic
 * spinner. The send menu item is enabled only while the rules checkbox is checked. The checkbox is
 * auto-checked and hidden when the franchise has no rules URL. The image comes from the camera or
 * a gallery pick and is kept across recreation in saved state. Sending an image re-encodes it as a
 * JPEG file first. onFormSent closes the screen after a short delay.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.FeedbackTopic;
import com.elsanor.mobifitnessdemo.api.network.json.FeedbackFormJson;
import com.elsanor.mobifitnessdemo.application.GlideApp;
import com.elsanor.mobifitnessdemo.dialogs.OptionsDialog;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.FileUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends BaseMvpActivity<FeedbackPresenter> implements OptionsDialog.OptionsDialogListener {

    /**
     * Extra key for text that pre-fills the message field.
     */
    private static final String PARAM_MESSAGE = "PARAM_MESSAGE";

    /**
     * Saved-state key for the attached image URI, so the attachment survives activity recreation.
     */
    private static final String STATE_IMAGE = "STATE_IMAGE";

    /**
     * These request codes tell apart the camera result, the gallery result and the camera
     * permission answer.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY_FILE = 2;
    private static final int REQUEST_PERMISSION_FOR_CAMERA = 3;

    @BindView(R.id.rulesLink)
    TextView mRulesLink;
    @BindView(R.id.acceptRulesCheckbox)
    CheckBox mAcceptRulesCheckbox;

    @BindView(R.id.email)
    EditText mEmailView;
    @BindView(R.id.spinner)
    AppSpinner mSpinner;

    @BindView(R.id.attachFileView)
    TextView attachFileView;

    @BindView(R.id.attachedFileNameView)
    TextView attachedFileNameView;

    @BindView(R.id.clearAttachedFileView)
    View clearAttachedFileView;

    @BindView(R.id.phone)
    EditText mPhoneView;

    @BindView(R.id.message)
    EditText mMessageView;

    @BindView(R.id.image)
    ImageView mImageView;
    private ViewStateSwitcher mStateSwitcher;

    private Uri mImageUri;

    public static Intent createIntent(Context context, String message) {
        return new Intent(context, FeedbackActivity.class)
            .putExtra(PARAM_MESSAGE, message);
    }

    @Override
    protected FeedbackPresenter createPresenter() {
        return new FeedbackPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_feedback, "none", false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

        String message = "";
        // getStringExtra can return null. TextUtils.isEmpty treats that the same as an empty
        // string.
        if (getIntent() != null) {
            message = getIntent().getStringExtra(PARAM_MESSAGE);
        }

        if (!TextUtils.isEmpty(message)) {
            mMessageView.setText(message);
            // Puts the cursor after the pre-filled text.
            mMessageView.setSelection(message.length());
        }

        if (savedInstanceState != null) {
            // The URI is restored before initImage, so the first preview already shows the saved
            // attachment.
            mImageUri = savedInstanceState.getParcelable(STATE_IMAGE);
        }

        initImage();

        // Each toggle refreshes the menu, and onPrepareOptionsMenu then enables or disables send.
        mAcceptRulesCheckbox.setOnCheckedChangeListener((b, i) -> updateButtonState());

        mStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
        // Loading stays visible until onAccountSettingsLoaded switches to the main content.
        mStateSwitcher.switchToLoading(false);

        mRulesLink.setPaintFlags(mRulesLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // With no rules URL there is nothing to accept. Checking the box here keeps send enabled
        // even though the box is hidden.
        if (mFranchiseSettings.getFranchise().getLoyaltyRulesUrl() == null) {
            mAcceptRulesCheckbox.setChecked(true);
            findViewById(R.id.acceptRulesContainer).setVisibility(View.GONE);
        }
        getPresenter().loadSettings();
    }

    private void updateButtonState() {
        invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_IMAGE, mImageUri);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the attach and clear views every time the screen resumes, including after a
        // restore.
        updateImageStatus();
    }

    private void initImage() {
        updateImage();
        // Tapping the preview opens a chooser built from the image_source array. The choice comes
        // back through onOptionSelected.
        mImageView.setOnClickListener(v -> new OptionsDialog.OptionsDialogBuilder(getActivity())
            .setItems(Arrays.asList(getResources().getStringArray(R.array.image_source)))
            .build().show(getSupportFragmentManager(), null));

    }

    private void updateImage() {
        if (mImageUri != null) {
            // An attached image is loaded at a square size taken from the
            // feedback_preview_image_size dimension. Without one, a placeholder icon tinted with
            // the configured icon colour is shown.
            int feedbackPreviewImageSize = getResources().getDimensionPixelSize(R.dimen.feedback_preview_image_size);
            GlideApp.with(this).load(mImageUri).override(feedbackPreviewImageSize, feedbackPreviewImageSize).into(mImageView);
        } else {
            Drawable drawable = ViewUtils.getTintedDrawable(this, R.drawable.ic_insert_photo_black_48dp, Prefs.getColorSettings().getIconColor());
            mImageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onOptionSelected(int optionId) {
        // Option index 0 opens the camera. Any other index opens the gallery.
        if (optionId == 0) {
            pickMediaFromCamera();
        } else {
            pickMediaFromGallery();
        }
    }

    @OnClick(R.id.rulesLink)
    public void onRulesLinkClick() {
        startLoyaltyRulesActivity();
    }

    private void pickMediaFromCamera() {
        // Without write-storage permission, the code asks for it and stops.
        // onRequestPermissionsResult calls this method again once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_FOR_CAMERA);
            return;
        }

        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to the temp image URI, and onActivityResult reads the same URI back on
        // success.
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getTempImageUri());
        takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePicture, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // It retries only when the first result is granted. A denial, or an empty result array,
        // does nothing.
        if (requestCode == REQUEST_PERMISSION_FOR_CAMERA && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickMediaFromCamera();
        }
    }

    private void pickMediaFromGallery() {
        // Asks any app that can open image content to return a URI.
        Intent pickFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
        pickFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
        pickFromGallery.setType("image/*");
        pickFromGallery.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(pickFromGallery, REQUEST_GALLERY_FILE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_button_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu, which keeps send in step with the checkbox.
        menu.findItem(R.id.menu_send).setEnabled(mAcceptRulesCheckbox.isChecked());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send) {
            onSendClick();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The returned Intent is not read here. The photo is the file behind the temp
                    // URI given at launch.
                    mImageUri = FileUtils.getTempImageUri();
                    updateImage();
                    updateImageStatus();
                }
                break;
            case REQUEST_GALLERY_FILE:
                // A gallery result without a URI leaves the current attachment unchanged.
                if (resultCode == RESULT_OK && data.getData() != null) {
                    mImageUri = data.getData();
                    updateImage();
                    updateImageStatus();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    private void updateImageStatus() {
        // The attach link and the file name with its clear button are shown alternately, depending
        // on whether a URI is set.
        boolean attached = mImageUri != null;
        attachFileView.setVisibility(attached ? View.GONE : View.VISIBLE);
        attachedFileNameView.setVisibility(attached ? View.VISIBLE : View.GONE);
        clearAttachedFileView.setVisibility(attached ? View.VISIBLE : View.GONE);
        if (attached) {
            String fileName = getFileName(mImageUri);
            attachedFileNameView.setText(fileName);
        }
    }

    private String getFileName(Uri uri) {
        return FileUtils.getFileName(uri);
    }

    @OnClick(R.id.clearAttachedFileView)
    void clearAttachedFile() {
        mImageUri = null;
        updateImage();
        updateImageStatus();
    }

    @OnClick(R.id.attachFileView)
    void chooseImage() {
        pickMediaFromGallery();
    }


    void onAccountSettingsLoaded(AccountSettings settings) {
        // Fields the user has already filled, for example text restored after recreation, are not
        // overwritten by account values.
        mStateSwitcher.switchToMain(true);

        if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
            mPhoneView.setText(settings.getPhone());
        }
        if (TextUtils.isEmpty(mEmailView.getText().toString())) {
            mEmailView.setText(settings.getCustomer().getEmail());
        }
        // Hiding the spinner also turns off the topic check in onSendClick.
        if (mFranchiseSettings.getFranchise().getFeedbackTopics() == null ||
            mFranchiseSettings.getFranchise().getFeedbackTopics().isEmpty()) {
            mSpinner.setVisibility(View.GONE);
        } else {
            mSpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, mFranchiseSettings.getFranchise().getFeedbackTopics()));
        }
    }

    /**
     * Checks run in order: topic, then phone or email, then message, stopping at the first failure
     * with a toast. Phone "" with email "a@b" passes the contact check.
     */
    private void onSendClick() {
        String text = mMessageView.getText().toString().trim();
        String phone = mPhoneView.getText().toString().trim();
        String email = mEmailView.getText().toString().trim();
        // While the spinner is shown, anything other than a FeedbackTopic, null included, blocks sending.
        boolean topicChosen = mSpinner.getVisibility() != View.VISIBLE
            || mSpinner.getSelectedItem() instanceof FeedbackTopic;

        if (!topicChosen) {
            Toast.makeText(this, R.string.feedback_choose_topic, Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.feedback_fill_phone_or_email, Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.feedback_message_is_required, Toast.LENGTH_LONG).show();
            return;
        }

        // Debug info is added only after validation, so an empty message is still refused.
        text = text + "\n\n" + getDebugInfo();

        AccountSettings accountSettings = AccountSettingsService.getInstance().getSettingsFromCache();
        FeedbackFormJson feedbackForm = new FeedbackFormJson(accountSettings.getUserName(), text,
            phone, email, (FeedbackTopic) mSpinner.getSelectedItem());
        sendForm(feedbackForm);
    }

    private void sendForm(FeedbackFormJson feedbackForm) {
        // Without an image the form goes straight to the presenter. With one, the bitmap is
        // decoded on the calling thread and written to a file on the io scheduler. Back on the
        // main thread, the file path is put on the form and it is sent.
        if (mImageUri == null) {
            getPresenter().sendForm(feedbackForm);
            return;
        }
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), mImageUri);
            writeImageToDisk(bitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(file -> {
                    feedbackForm.image = file.getPath();
                    getPresenter().sendForm(feedbackForm);
                })
                .doOnError(this::onError)
                .subscribe(ignored -> { }, throwable -> { });
        } catch (IOException e) {
            // A decoding failure goes to the same error handler as a failed write, and nothing is
            // sent.
            onError(e);
        }
    }

    private Observable<File> writeImageToDisk(Bitmap bitmap) {
        // Emits the file once and completes when JPEG compression at quality 70 succeeds. A false
        // result from compress, or an IOException, is sent as an error. try-with-resources closes
        // the stream in both cases.
        return Observable.create(subscriber -> {
            try {
                File file = FileUtils.getTempCacheImageFile();
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)) {
                        subscriber.onNext(file);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Exception("couldn't save bitmap to disk"));
                    }
                }
            } catch (IOException e) {
                subscriber.onError(e);
            }
        });
    }

    private String getDebugInfo() {
        // Fixed version and build strings are formatted, together with the device manufacturer and
        // model, into the feedback_debug_info resource.
        String version = "3.14 (1)";
        String build = "323.20181123";
        String device = Build.MANUFACTURER + " " + Build.MODEL;
        return getString(R.string.feedback_debug_info, version, build, device);
    }

    void onFormSent() {
        showSnackbar(R.string.on_feedback_sent);
        // Leaves the snackbar on screen for 2000 ms, then finishes with RESULT_OK.
        new Handler().postDelayed(() -> {
            setResult(RESULT_OK);
            finish();
        }, 2000);
    }
}
