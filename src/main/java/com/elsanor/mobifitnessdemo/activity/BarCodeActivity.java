/*
 * Shows a value passed in the launching Intent as a bar code image, with the value and an optional
 * user name printed under it. The static createIntent factories put the extras in the Intent.
 * onCreate fills the label and closes the screen when the label is empty; otherwise it waits for
 * the first pre-draw pass, when the image view has a measured size, and then createBarCode encodes
 * the value. The bar code format is chosen from the value's characters, and encodeAsBitmap turns
 * the encoder's bit matrix into a black-and-white bitmap.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.EnumMap;
import java.util.Map;

public class BarCodeActivity extends BaseActivity {

    /**
     * Intent extra keys that getValue and getUserName read back.
     */
    private static final String PARAM_VALUE = "value";
    private static final String PARAM_USER_NAME = "user_name";

    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.text)
    TextView mText;

    /**
     * Puts only the bar code value in the Intent, so getUserName later returns an empty string and
     * the label has a single line.
     */
    public static Intent createIntent(Context context, String value) {
        return new Intent(context, BarCodeActivity.class).putExtra(PARAM_VALUE, value);
    }

    /**
     * Same as the two-argument form plus the user name extra, which is appended to the label on
     * its own line.
     */
    public static Intent createIntent(Context context, String value, String userName) {
        return createIntent(context, value).putExtra(PARAM_USER_NAME, userName);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mText and mImage are used right after this call, so they must already be bound when it
        // returns.
        super.onCreate(savedInstanceState, R.layout.activity_bar_code, "none", true);
        mText.setText(getLabelText());
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            // use a fixed bar code height in landscape
            mImage.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.bar_code_height_in_landscape);
            mImage.requestLayout();
        }
        // Empty only when the value and the user name are both empty, since a name alone still
        // gives "\n" plus the name; with nothing to show, the activity closes without drawing a
        // bar code.
        if (mText.getText().length() == 0) {
            finish();
        } else {
            // The view's width and height are zero until layout, so encoding waits for the first
            // pre-draw pass, which comes after measurement.
            mImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first stops later pre-draw passes from encoding again;
                    // returning true lets this frame draw.
                    mImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    createBarCode();
                    return true;
                }
            });
        }
    }

    /**
     * Example: value "12345" with user name "Ann" gives "12345\nAnn"; with no user name it gives
     * just "12345".
     */
    private String getLabelText() {
        String text = getValue();
        String userName = getUserName();
        if (!userName.isEmpty()) {
            text += ("\n" + userName);
        }
        return text;
    }

    /**
     * Falls back to an empty string instead of null, so callers can call length and isEmpty
     * directly.
     */
    private String getValue() {
        return hasExtra(PARAM_VALUE) ? getIntent().getExtras().getString(PARAM_VALUE, "") : "";
    }

    private String getUserName() {
        return hasExtra(PARAM_USER_NAME) ? getIntent().getExtras().getString(PARAM_USER_NAME, "") : "";
    }

    private void createBarCode() {
        try {
            // Horizontal padding is subtracted so the bars fit the padded area; the height passed
            // is the full view height.
            int width = mImage.getWidth() - mImage.getPaddingLeft() - mImage.getPaddingRight();
            Bitmap bitmap = encodeAsBitmap(getValue(), getFormat(), width, mImage.getHeight());
            mImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * An all-digit value such as "0012345" uses CODABAR, while any other character, as in "A12",
     * switches to CODE_39; an empty value has no characters to check and gets CODABAR.
     */
    private BarcodeFormat getFormat() {
        String barcode = getValue();
        int length = barcode.length();
        for (int i = 0; i < length; i++) {
            char c = barcode.charAt(i);
            if (!Character.isDigit(c)) {
                return BarcodeFormat.CODE_39;
            }
        }
        return BarcodeFormat.CODABAR;
    }

    private Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        BitMatrix result;
        // An IllegalArgumentException from the writer, for example on contents the format can't
        // encode, ends the method with null instead of an exception.
        try {
            result = new MultiFormatWriter().encode(contents, format, width, height, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        // The bitmap takes its size from the returned matrix rather than from the requested width
        // and height.
        int resultWidth = result.getWidth();
        int resultHeight = result.getHeight();
        final int BLACK = 0xFF000000;
        final int WHITE = 0xFFFFFFFF;
        // Row-major buffer: pixel (x, y) sits at y * resultWidth + x, so in a 300-wide matrix
        // pixel (5, 2) is index 605.
        int[] pixels = new int[resultWidth * resultHeight];
        for (int y = 0; y < resultHeight; y++) {
            int offset = y * resultWidth;
            for (int x = 0; x < resultWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        // The stride equals resultWidth to match the row layout of the pixel buffer.
        bitmap.setPixels(pixels, 0, resultWidth, 0, 0, resultWidth, resultHeight);
        return bitmap;
    }
}
