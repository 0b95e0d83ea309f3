/*
 * Keeps a map from InfoId keys to views and applies common edits to them through chained calls:
 * enabled state, text, click listener, background, visibility, error, or any Consumer. Each edit
 * comes in two forms, one that looks the view up by id and one that acts on a current view chosen
 * earlier with to(id). Both forms do nothing and return the container when the id is absent or no
 * current view is set, so a chain goes on past a missing view. The text, error and emptiness
 * methods cast the view to TextView, so only text-capable views may sit under the ids used with
 * them.
 */
package com.elsanor.mobifitnessdemo.utils.info;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.annimon.stream.function.Consumer;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class InfoViewContainer {
    private View current;
    /**
     * Putting a view under an id that is already present replaces the earlier view for that id.
     */
    private Map<InfoId, View> mViewMap = new HashMap<>();

    /**
     * Only the map is emptied; current still points at the last selected view, so calls that act
     * on the current view keep reaching it until to() is called again.
     */
    public void clear() {
        mViewMap.clear();
    }

    public InfoViewContainer to(InfoId id) {
        // An id that is not in the map sets current to null, which turns the following
        // current-based calls into no-ops.
        current = findById(id);
        return this;
    }

    public InfoViewContainer addView(InfoId id, View view){
        mViewMap.put(id, view);
        return this;
    }

    /**
     * Returns the HashMap's values view, which follows later changes to the map and has no defined
     * order.
     */
    public Collection<View> getAllAsList(){
        return mViewMap.values();
    }


    public View findById(InfoId id) {
        return mViewMap.get(id);
    }
    public boolean hasId(InfoId id) {
        return mViewMap.containsKey(id);
    }
    public boolean hasCurrent() {
        return current != null;
    }

    public InfoViewContainer applyEnabled(InfoId id, boolean enabled) {
        if (!hasId(id)) return this;
        View mView = findById(id);
        mView.setEnabled(enabled);
        return this;
    }
    public InfoViewContainer applyEnabled(boolean enabled) {
        if (!hasCurrent()) return this;
        current.setEnabled(enabled);
        return this;
    }


    public InfoViewContainer applyText(InfoId id, String text) {
        if (!hasId(id)) return this;
        TextView mTextView = (TextView) findById(id);
        // A null text is turned into an empty string before it reaches setText.
        mTextView.setText(text == null  ? "" : text);
        return this;
    }
    public InfoViewContainer applyText(String text) {
        if (!hasCurrent()) return this;
        TextView mTextView = (TextView) current;
        mTextView.setText(text == null  ? "" : text);
        return this;
    }

    public InfoViewContainer applyAction(InfoId id, View.OnClickListener listener) {
        if (!hasId(id)) return this;
        View mView = findById(id);
        mView.setOnClickListener(listener);
        return this;
    }
    public InfoViewContainer applyAction(View.OnClickListener listener) {
        if (!hasCurrent()) return this;
        current.setOnClickListener(listener);
        return this;
    }

    public InfoViewContainer applyBackground(InfoId id, Drawable background) {
        if (!hasId(id)) return this;
        View mView = findById(id);
        ViewUtils.setBackground(mView, background);
        return this;
    }
    public InfoViewContainer applyBackground(Drawable background) {
        if (!hasCurrent()) return this;
        ViewUtils.setBackground(current, background);
        return this;
    }


    public InfoViewContainer applyVisibility(InfoId id, int visibility) {
        if (!hasId(id)) return this;
        View mView = findById(id);
        mView.setVisibility(visibility);
        return this;
    }
    public InfoViewContainer applyVisibility(int visibility) {
        if (!hasCurrent()) return this;
        current.setVisibility(visibility);
        return this;
    }

    public InfoViewContainer apply(InfoId id, Consumer<? super View> function) {
        if (!hasId(id)) return this;
        Consumer<? super View> applyFunction = function;
        applyFunction.accept(findById(id));
        return this;
    }
    public InfoViewContainer apply(Consumer<? super View> function) {
        if (!hasCurrent()) return this;
        function.accept(current);
        return this;
    }

    /**
     * Returns null for an unknown id; otherwise the text with outer whitespace trimmed, so "  abc
     * " gives "abc".
     */
    public String getText(InfoId id) {
        if (!hasId(id)) return null;
        return ((TextView) findById(id)).getText().toString().trim();
    }
    public String getText() {
        if (!hasCurrent()) return null;
        return ((TextView) current).getText().toString().trim();
    }

    public InfoViewContainer applyError(InfoId id, String error) {
        if (!hasId(id)) return this;
        ((TextView) findById(id))
                .setError(error);
        return this;
    }
    public InfoViewContainer applyError(String error) {
        if (!hasCurrent()) return this;
        ((TextView) current)
                .setError(error);
        return this;
    }

    public View getCurrent() {
        return current;
    }




    /**
     * An unknown id counts as empty. The length is taken before any trim, so a text of "  " is not
     * empty here even though getText returns "" for it.
     */
    public boolean isTextEmpty(InfoId id) {
        if (!hasId(id)) return true;
        return ((TextView) findById(id))
                .getText()
                .length() <= 0;
    }
    public boolean isTextEmpty() {
        if (!hasCurrent()) return true;
        return ((TextView) current)
                .getText()
                .length() <= 0;
    }

}
