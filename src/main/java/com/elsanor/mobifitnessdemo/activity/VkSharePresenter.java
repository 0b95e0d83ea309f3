/*
 * Shares a message to the user's VK wall, optionally with a photo and an article link. sendMessage
 * stores the text and sets the busy flag. With an image it first copies the bytes to a temp file
 * off the main thread, then uploads that file as a wall photo, and only then calls makePost.
 * Without an image it calls makePost at once. Each path ends by clearing the busy flag and
 * reporting to the view: success, an error, or a request to authorize.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.utils.FileUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VkSharePresenter extends BaseSharePresenter<VkShareActivity> {
    static final String TAG = LogHelper.getTag(VkSharePresenter.class);

    /**
     * VK API error code that makes a failed wall post ask the view to re-authorize instead of
     * showing the error.
     */
    private static final int ERROR_AUTHORIZATION_FAILED = 5;

    /**
     * Text from the latest sendMessage call. It is read by makePost only after any photo upload
     * has finished, so a second call made before then replaces the text of the first.
     */
    private String mMessage;

    public void sendMessage(String message, Uri imageUri, String articleUrl) {
        mMessage = message;
        // Every later path clears this flag: a failed read, a failed upload, or a wall post that
        // completes or fails.
        setExecutingRequest(true);

        // An image goes upload first, then post. Without one, only a valid article link is
        // attached, and an empty attachments list still posts the bare message.
        if (imageUri != null) {
            uploadPhoto(imageUri, articleUrl);
        } else {
            VKAttachments attachments = new VKAttachments();
            if (isValidUrl(articleUrl)) {
                attachments.add(new VKApiLink(articleUrl));
            }
            makePost(attachments);
        }
    }

    /**
     * Accepts a non-empty string whose parsed URI has a host with no Cyrillic letters. A string
     * without a scheme, such as a bare path, has a null host and is rejected, so no link is
     * attached.
     */
    private boolean isValidUrl(String articleUrl) {
        if (!TextUtils.isEmpty(articleUrl)) {
            Uri uri = Uri.parse(articleUrl);
            return uri != null && uri.getHost() != null && !uri.getHost().matches(".*[а-яА-Я]+.*");
        }
        return false;
    }

    private void uploadPhoto(final Uri imageUri, final String articleURL) {
        // The image is the app's FileProvider uri, whose path names no file, or a web address (the
        // promo image): its bytes are copied to one off the main thread, and the upload starts on it.
        Observable.fromCallable(() -> {
            File photo = FileUtils.getTempCacheImageFile();
            // Addresses whose scheme starts with "http" (http and https) are read over the
            // network. Any other scheme goes through the content resolver.
            try (InputStream in = imageUri.getScheme().startsWith("http")
                    ? new URL(imageUri.toString()).openStream()
                    : MobiFitnessApplication.getInstance().getContentResolver().openInputStream(imageUri);
                 OutputStream out = new FileOutputStream(photo)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns 0 or -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException e) {
                LogHelper.printStackTrace(e);
                // Rethrown so the failure goes to the error callback below instead of emitting a
                // partly written file.
                throw e;
            }
            return photo;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(photo -> upload(photo, articleURL), e -> {
            // Clears the busy flag here because no upload follows a failed read.
            setExecutingRequest(false);
            // A read failure is wrapped as an HTTP-failed VKError, so the view gets the same error
            // type as from VK requests.
            VKError error = new VKError(VKError.VK_REQUEST_HTTP_FAILED);
            error.errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            showError(error);
        });
    }

    private void upload(File photo, final String articleURL) {
        // Uploads the temp file as a wall photo. The first photo of the parsed VKPhotoArray
        // becomes the first attachment, and the article link, if valid, goes after it.
        VKRequest request = VKApi.uploadWallPhotoRequest(photo, 0, 0);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);
                VKAttachments attachments = new VKAttachments(photoModel);
                if (isValidUrl(articleURL)) {
                    attachments.add(new VKApiLink(articleURL));
                }
                // The busy flag stays set here, because makePost clears it when the wall post
                // finishes.
                makePost(attachments);
            }

            @Override
            public void onError(VKError error) {
                setExecutingRequest(false);
                showError(error);
            }
        });
    }


    private void makePost(VKAttachments attachments) {
        // Posts the stored mMessage with the given attachments. Setting the model class makes
        // parsedModel a VKWallPostResult in onComplete.
        VKRequest post = VKApi.wall().post(VKParameters.from(
                "attachments", attachments,
                "message", mMessage));
        post.setModelClass(VKWallPostResult.class);
        post.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                setExecutingRequest(false);
                VKWallPostResult post = (VKWallPostResult) response.parsedModel;
                LogHelper.i(TAG, "post was sent " + post.post_id);
                // The view call goes through runViewAction, not straight to getView().
                runViewAction(() -> getView().onPostSent());
            }

            @Override
            public void onError(VKError error) {
                setExecutingRequest(false);
                // -101: the request reached the API and it returned an error
                if (error.errorCode == -101) {
                    VKError apiError = error.apiError;
                    LogHelper.w(TAG, "api error happened " + apiError.errorCode);
                    // An authorization failure asks the view to log in again. Any other API error
                    // is shown using the nested apiError, not the outer wrapper.
                    if (apiError.errorCode == ERROR_AUTHORIZATION_FAILED) {
                        runViewAction(() -> getView().authorize());
                    } else {
                        showError(apiError);
                    }
                } else {
                    // Any code other than -101 is logged with its HTTP error and shown as is.
                    LogHelper.w(TAG, "http error happened", error.httpError);
                    showError(error);
                }
            }
        });
    }

    final void showError(VKError error) {
        // Logs the error, then hands it to the view. Used for read, upload and post failures
        // alike.
        LogHelper.e("Vk", error.toString());
        runViewAction(() -> getView().showError(error));
    }
}
