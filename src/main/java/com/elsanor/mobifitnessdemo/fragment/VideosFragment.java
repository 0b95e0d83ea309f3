/*
 * Lists videos, plays a tapped one in a child player fragment inside a container laid over the
 * list, and starts a share screen from each row. A successful share result is passed to the
 * presenter to add points. Closing the player runs through onBackPressed, which the host activity
 * must call on Back so the player can undo itself and restore the container. onActivityCreated
 * uses mListView, so that field must already be bound by then.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.ShareVideoActivity;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.GlideApp;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Videos of the default club. A tap plays the video in SimpleWebViewVideoPlayerFragment over the
 * list; the share button opens ShareVideoActivity, whose confirmed posts earn points.
 */
public class VideosFragment extends BaseMvpFragment<VideosPresenter> {

    /**
     * Tags the share request so onActivityResult can tell its result apart from others.
     */
    private static final int REQUEST_SHARE_VIDEO = 1;
    /**
     * The same tag finds the player fragment and names its back stack entry.
     */
    private static final String PLAYER_TAG = SimpleWebViewVideoPlayerFragment.class.getSimpleName();

    @BindView(R.id.listView)
    ListView mListView;

    private VideosAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected VideosPresenter createPresenter() {
        return new VideosPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new VideosAdapter();
        mListView.setAdapter(mAdapter);
        // A tap plays the video; the row's share button is handled separately in the adapter.
        mListView.setOnItemClickListener((parent, view, position, id) -> play(mAdapter.getItem(position)));
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
        mViewStateSwitcher.switchToLoading(false);
        attachToPresenter();
        getPresenter().loadVideos();
    }

    public void onVideosLoaded(List<Video> videos) {
        mAdapter.setItems(videos);
        mViewStateSwitcher.switchToMain(true);
    }

    private void play(Video video) {
        // Prefers videoUrl and falls back to url. For example, an empty videoUrl with a non-empty
        // url plays url, and when both are empty nothing happens.
        String url = TextUtils.isEmpty(video.getVideoUrl()) ? video.getUrl() : video.getVideoUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The container is readied before the transaction. replace swaps out any player already in
        // the container.
        setPlayerShown(true);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.videoPlayerContainer, SimpleWebViewVideoPlayerFragment.newInstance(url), PLAYER_TAG)
                .addToBackStack(PLAYER_TAG)
                .commit();
    }

    /**
     * While a video plays its container covers the list and takes the touches.
     */
    private void setPlayerShown(boolean shown) {
        // getView is null once the fragment's view is gone, and then nothing changes.
        View container = getView() != null ? getView().findViewById(R.id.videoPlayerContainer) : null;
        if (container != null) {
            // The black background hides the list, and making the container clickable stops
            // touches from reaching the list beneath it.
            container.setBackgroundColor(shown ? Color.BLACK : Color.TRANSPARENT);
            container.setClickable(shown);
        }
    }

    /**
     * Called by the host on Back. Returns true when Back was used by the player: to leave full
     * screen, to go back in the page history, or to close the player.
     */
    public boolean onBackPressed() {
        // The player is found by tag in the child manager; without one, false lets the host handle
        // Back itself.
        SimpleWebViewVideoPlayerFragment player =
                (SimpleWebViewVideoPlayerFragment) getChildFragmentManager().findFragmentByTag(PLAYER_TAG);
        if (player == null) {
            return false;
        }
        // Only when the player's onBackPressed returns true is it closed and the container made
        // transparent and unclickable again. Otherwise the player stays, and in both cases Back
        // counts as used.
        if (player.onBackPressed()) {
            getChildFragmentManager().popBackStack();
            setPlayerShown(false);
        }
        return true;
    }

    private void share(Video video) {
        startActivityForResult(ShareVideoActivity.createIntent(getActivity(), video.getId()), REQUEST_SHARE_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass. data is null when the share screen returns no intent, and a
        // missing flag defaults to false.
        if (requestCode == REQUEST_SHARE_VIDEO && resultCode == Activity.RESULT_OK && data != null
                && data.getBooleanExtra(ShareVideoActivity.RESULT_SHOULD_GIVE_POINTS, false)) {
            // The points code is read from the result, and it is null if that extra is absent.
            getPresenter().addPoints(data.getStringExtra(ShareVideoActivity.RESULT_POINTS_CODE));
        }
    }

    /**
     * This is an inner, non-static class because rows call share on the enclosing fragment.
     */
    private class VideosAdapter extends BaseAdapter {

        private final List<Video> mItems = new ArrayList<>();

        /**
         * Copies the given videos in place of the current ones and redraws the list.
         */
        void setItems(List<Video> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Video getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The video id doubles as the row id.
            return mItems.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            }
            Video video = getItem(position);
            ImageView preview = convertView.findViewById(R.id.image);
            ((TextView) convertView.findViewById(R.id.title)).setText(video.getTitle());

            // Prefers videoPreviewUrl and falls back to previewUrl, the same way play picks the
            // video address.
            String previewUrl = TextUtils.isEmpty(video.getVideoPreviewUrl()) ? video.getPreviewUrl() : video.getVideoPreviewUrl();
            if (TextUtils.isEmpty(previewUrl)) {
                // Clearing cancels any Glide load still pending for this recycled row, so an
                // earlier item's preview cannot appear later.
                GlideApp.with(preview).clear(preview);
                preview.setImageDrawable(null);
            } else {
                GlideApp.with(preview).load(previewUrl).into(preview);
            }

            ImageView shareButton = convertView.findViewById(R.id.share);
            // Share buttons show only when Config reports social networks as enabled.
            shareButton.setVisibility(Config.isSocialNetworksEnabled() ? View.VISIBLE : View.GONE);
            // The icon is tinted again on every bind with the icon colour from Prefs.
            shareButton.setImageDrawable(ViewUtils.getTintedDrawable(parent.getContext(),
                    android.R.drawable.ic_menu_share, Prefs.getColorSettings().getIconColor()));
            // The listener is set on every bind and captures this row's video, so a recycled row
            // shares the right item.
            shareButton.setOnClickListener(v -> share(video));
            return convertView;
        }
    }
}
