/*
 * A list footer row that switches among three states: idle, loading with a progress view, and
 * failed with an error frame and a retry control. The state methods only change visibility, and
 * pressing retry moves the footer to the loading state. The constructor uses the bound fields
 * right after super(), so they must already be bound by then.
 */
package com.elsanor.mobifitnessdemo.views;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;

public class SimpleFooterRecyclerViewHolder extends SimpleRecyclerViewHolder {

    @BindView(R.id.list_footer_progress)
    protected View mProgressView;


    @BindView(R.id.list_footer_error_frame)
    protected View mErrorFrame;

    @BindView(R.id.list_footer_error_message)
    protected TextView mErrorMessageTextView;

    public SimpleFooterRecyclerViewHolder(View itemView) {
        super(itemView);
        // INVISIBLE keeps the progress view's space, so the footer height stays the same between
        // idle and loading.
        mProgressView.setVisibility(View.INVISIBLE);
        mErrorFrame.setVisibility(View.GONE);
    }

    @OnClick(R.id.list_footer_retry)
    public void onRetry() {
        onLoading();
    }

    protected void onLoading() {
        mProgressView.setVisibility(View.VISIBLE);
        mErrorFrame.setVisibility(View.GONE);
    }

    protected void onLoadFailed() {
        // GONE removes the progress view's space so the error frame can take its place.
        mProgressView.setVisibility(View.GONE);
        mErrorFrame.setVisibility(View.VISIBLE);
    }

    protected void onComplete() {
        mProgressView.setVisibility(View.INVISIBLE);
        mErrorFrame.setVisibility(View.GONE);
    }
}
