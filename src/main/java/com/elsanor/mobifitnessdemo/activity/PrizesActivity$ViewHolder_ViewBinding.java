/*
 * Binds a prize row's views from its inflated layout onto a PrizesActivity.ViewHolder and later
 * releases them. The constructor looks up each required view by id and routes taps on the button
 * to the holder's onClick. unbind clears every field and the listener, and it may run only once.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class PrizesActivity$ViewHolder_ViewBinding implements Unbinder {
    private PrizesActivity.ViewHolder target;

    /**
     * Holds the button view so that unbind can remove the click listener installed on it.
     */
    private View view2131361899;

    public PrizesActivity$ViewHolder_ViewBinding(final PrizesActivity.ViewHolder target, View source) {
        this.target = target;

        View view;
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
        // The button is looked up once and serves both as the holder's field and as the click
        // source.
        view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onClick'");
        target.button = Utils.castView(view, R.id.button, "field 'button'", TextView.class);
        view2131361899 = view;
        // The debouncing listener filters rapid repeated taps before forwarding them to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.notEnoughPoints = Utils.findRequiredViewAsType(source, R.id.notEnoughPoints, "field 'notEnoughPoints'", TextView.class);
    }

    @Override
    public void unbind() {
        PrizesActivity.ViewHolder target = this.target;
        // A second unbind call fails here, because the first call set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.image = null;
        target.title = null;
        target.points = null;
        target.button = null;
        target.notEnoughPoints = null;

        view2131361899.setOnClickListener(null);
        view2131361899 = null;
    }
}
