/*
 * Masked text input: the typed characters (the real text) are kept apart from the display, which
 * is rebuilt by merging them into a pattern where '0' marks a digit slot, 'A' a letter slot, '#'
 * any character, and everything else shows literally. A TextWatcher turns each edit into a
 * candidate real text, keeps it only if it fits the slots, then re-renders through updateText,
 * which sets the text under the mForcingText flag so the watcher skips its own changes. Pattern
 * characters before mFixedPrefixSize count as literals. Registered listeners hear of real-text
 * changes, and only the real text is saved with instance state.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PatternedEditText extends AppCompatEditText {
    private static final char DIGIT_CHAR = '0';
    private static final char LETTER_CHAR = 'A';
    private static final char ANY_CHAR = '#';
    private static final Set<Character> PATTERN_CHARACTERS;
    static {
        PATTERN_CHARACTERS = new HashSet<>();
        PATTERN_CHARACTERS.add(DIGIT_CHAR);
        PATTERN_CHARACTERS.add(LETTER_CHAR);
        PATTERN_CHARACTERS.add(ANY_CHAR);
    }

    /**
     * Carries only the real text; on restore, the displayed text is rebuilt from it and the
     * current pattern.
     */
    static class SavedState extends BaseSavedState {

        String realText;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.realText = in.readString();

        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(this.realText);
        }

        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            @Override
            public PatternedEditText.SavedState createFromParcel(Parcel in) {
                return new PatternedEditText.SavedState(in);
            }

            @Override
            public PatternedEditText.SavedState[] newArray(int size) {
                return new PatternedEditText.SavedState[size];
            }
        };
    }

    public interface RealTextChangedListener {
        void onTextChanged();
    }

    private String mPattern;
    /**
     * Holds the slot characters of mPattern at or after mFixedPrefixSize, in order, and its length
     * is how many characters the real text may hold. Example: pattern "(000) 00" gives "00000".
     */
    private String mValidation;
    /**
     * Sets how many leading pattern characters are shown while the real text is empty.
     */
    private int mAlwaysVisibleCharCount;
    private String mRealText = "";
    private int mFixedPrefixSize = 0;
    private final List<RealTextChangedListener> mRealTextChangedListeners = new ArrayList<>();
    /**
     * Set while this class changes the text itself, so the watcher does not treat that change as
     * user input; without it, setText inside updateText would re-enter the watcher.
     */
    private boolean mForcingText;

    public PatternedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PatternedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        ViewUtils.setBackground(this, ThemeUtils.editTextBackground(getContext()));
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PatternedEditText);
        // Index 1 of the styleable supplies the pattern and index 0 the always-visible count,
        // which defaults to 0.
        mPattern = a.getString(1);
        if (mPattern == null) {
            mPattern = "";
        }
        mValidation = getPatternOnly();
        mAlwaysVisibleCharCount = a.getInteger(0, 0);
        a.recycle();
        setLongClickable(false);
        setCustomSelectionActionModeCallback(new SelectionPreventingCallback());
        addTextChangedListener(new TextWatcher() {
            String newRealText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mForcingText) {
                    return;
                }
                // The edit is treated as removing count characters from the end of the real text,
                // which matches updateText always putting the caret at the end; if fewer real
                // characters exist than were removed, the real text is left whole.
                newRealText = mRealText;
                if(count > 0 && newRealText.length() >= count) {
                    newRealText = newRealText.substring(0, newRealText.length() - count);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mForcingText) {
                    return;
                }
                if (count > 0) {
                    newRealText += s.subSequence(start, start + count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mForcingText) {
                    return;
                }
                // A rejected candidate leaves mRealText untouched, and the updateText call below
                // redraws the old text, so the rejected keystroke vanishes from the field.
                if (isValid(newRealText)) {
                    mRealText = newRealText;
                    dispatchRealTextChanged();
                }
                updateText();
            }
        });
        updateText();
    }

    private void dispatchRealTextChanged() {
        for (RealTextChangedListener listener : mRealTextChangedListeners) {
            listener.onTextChanged();
        }
    }

    public void setPattern(String pattern) {
        mPattern = pattern;
        mValidation = getPatternOnly();
        updateText();
    }

    public void setPattern(String pattern, int fixedPrefixSize) {
        mPattern = pattern;
        // The prefix size must be stored before getPatternOnly runs, because it skips the first
        // mFixedPrefixSize pattern positions.
        mFixedPrefixSize = fixedPrefixSize;
        mValidation = getPatternOnly();
        updateText();
    }

    public void setFixedPrefixSize(int fixedPrefixSize) {
        mFixedPrefixSize = fixedPrefixSize;
        mValidation = getPatternOnly();
        updateText();
    }

    public void setAlwaysVisibleCharCount(int alwaysVisibleCharCount) {
        mAlwaysVisibleCharCount = alwaysVisibleCharCount;
        updateText();
    }

    public void setRealText(String text, boolean replace) {
        // With replace, the text is read as already formatted and only its slot characters are
        // kept; otherwise it is stored as given, with no check against the slots.
        mRealText = replace ? clearFromPatternFields(text) : text;
        dispatchRealTextChanged();
        updateText();
    }

    private String clearFromPatternFields(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder realText = new StringBuilder();
        // Walks pattern and text position by position and stops at the shorter one, so the text
        // must be laid out like the pattern. Example: pattern "(000)" with text "(123)" gives
        // "123".
        for (int i = 0; i < mPattern.length() && i < text.length(); i++) {
            if (isPatternChar(mPattern.charAt(i)) && i >= mFixedPrefixSize) {
                realText.append(text.charAt(i));
            }
        }
        // If nothing is picked out, the result is an empty string.
        return realText.toString();
    }

    /**
     * Empties the field under mForcingText so the watcher ignores it; unlike setRealText, it
     * notifies no listeners and does not redraw the always-visible prefix.
     */
    public void clear() {
        mForcingText = true;
        mRealText = "";
        setText(null);
        mForcingText = false;
    }

    private void updateText() {
        mForcingText = true;
        String pattern = realTextToPattern();
        setText(pattern);
        // Keeps the caret at the end, which the watcher's delete-from-end arithmetic depends on.
        setSelection(pattern.length());
        mForcingText = false;
    }

    private String getPatternOnly() {
        StringBuilder patternBuilder = new StringBuilder();
        for (int i = mFixedPrefixSize; i < mPattern.length(); i++) {
            if (isPatternChar(mPattern.charAt(i))) {
                patternBuilder.append(mPattern.charAt(i));
            }
        }
        return patternBuilder.toString();
    }

    private boolean isValid(String realText) {
        // Only input longer than the slot count fails, so partial input is still valid.
        if (realText.length() > mValidation.length()) {
            return false;
        }
        for (int i = 0; i < realText.length(); i++) {
            char c = realText.charAt(i);
            char cPattern = mValidation.charAt(i);
            // '#' slots have no case here and accept any character.
            switch (cPattern) {
                case DIGIT_CHAR:
                    if (!Character.isDigit(c)) {
                        return false;
                    }
                    break;
                case LETTER_CHAR:
                    if (!Character.isLetter(c)) {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    // Merges the entered characters into the pattern, copying literal pattern characters in between
    private String realTextToPattern() {
        StringBuilder pattern = new StringBuilder();
        int rawTextPos = 0;
        int patternPos = 0;
        // Each step emits either the next real character, when the pattern position is a slot at
        // or past the prefix, or the literal found there. The loop stops once the real text runs
        // out, so literals after the last entered character are not shown yet.
        while (rawTextPos < mRealText.length()) {
            // Example: pattern "(000) 00" with real text "123" copies '(', then fills 1, 2 and 3
            // into the slots, giving "(123" without the closing parenthesis.
            char p = mPattern.charAt(rawTextPos + patternPos);
            if (isPatternChar(p) && rawTextPos + patternPos >= mFixedPrefixSize) {
                pattern.append(mRealText.charAt(rawTextPos));
                rawTextPos++;
            } else {
                pattern.append(mPattern.charAt(rawTextPos + patternPos));
                patternPos++;
            }
        }

        if (pattern.length() == 0) {
            // With no real text, the first mAlwaysVisibleCharCount pattern characters are shown as
            // they are.
            pattern.append(mPattern.substring(0, mAlwaysVisibleCharCount));
        }

        return pattern.toString();
    }

    private boolean isPatternChar(char c) {
        return PATTERN_CHARACTERS.contains(c);
    }

    public String getRealText() {
        return mRealText;
    }

    public boolean isFilled() {
        // Compares lengths only; the contents are not checked again here.
        return mValidation.length() == mRealText.length();
    }

    public void addRealTextChangedListener(RealTextChangedListener listener) {
        mRealTextChangedListeners.add(listener);
    }

    public void removeRealTextChangedListener(RealTextChangedListener listener) {
        mRealTextChangedListeners.remove(listener);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.realText = mRealText;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mRealText = ss.realText;
        dispatchRealTextChanged();
        updateText();
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // Turns off the text suggestions TextView would otherwise offer for this field.
        return false;
    }
}
