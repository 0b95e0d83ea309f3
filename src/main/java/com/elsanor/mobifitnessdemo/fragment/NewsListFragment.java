/*
 * Shows a list of news items and opens the details screen of the tapped one. onCreateView inflates
 * the layout, and onViewCreated sets up the list and its adapter. onActivityCreated wraps the list
 * in a ViewStateSwitcher, shows loading, attaches the presenter and asks it to load the news. The
 * presenter hands the result to onNewsLoaded, which fills the adapter and shows the list. That
 * method uses both the adapter and the switcher, so it needs both setup steps to have run first.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.application.GlideApp;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * News of the default club; a tap opens the item in NewsDetailsActivity.
 */
public class NewsListFragment extends BaseMvpFragment<NewsListPresenter> {

    private ListView mListView;
    private NewsAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected NewsListPresenter createPresenter() {
        return new NewsListPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(R.id.listView);
        mAdapter = new NewsAdapter();
        mListView.setAdapter(mAdapter);
        // The tapped position indexes the adapter's current items, and that item's id is what
        // NewsDetailsActivity receives.
        mListView.setOnItemClickListener((parent, itemView, position, id) ->
                startActivity(NewsDetailsActivity.createIntent(getActivity(), mAdapter.getItem(position).getId())));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
        // Loading stays visible until onNewsLoaded switches to the list.
        mViewStateSwitcher.switchToLoading(false);
        attachToPresenter();
        // loadNews is called only after attaching, so the presenter has a view to hand its result
        // to.
        getPresenter().loadNews();
    }

    /**
     * Replaces every row of the adapter with the given news, then switches from the loading state
     * to the list.
     */
    public void onNewsLoaded(List<News> news) {
        mAdapter.setItems(news);
        mViewStateSwitcher.switchToMain(true);
    }

    /**
     * Keeps its own list of items, filled by copying in setItems, so the rows do not depend on the
     * caller's list.
     */
    private static class NewsAdapter extends BaseAdapter {

        private final List<News> mItems = new ArrayList<>();

        /**
         * Clears and then copies the given items, so repeated calls replace the rows rather than
         * append to them. notifyDataSetChanged makes the ListView redraw.
         */
        void setItems(List<News> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public News getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The news id doubles as the row id.
            return mItems.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a passed-in row is reused, so every view in it is set again below
            // for the new item.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
            }
            News news = getItem(position);
            ImageView image = convertView.findViewById(R.id.image);
            TextView title = convertView.findViewById(R.id.title);
            TextView text = convertView.findViewById(R.id.text);

            title.setText(news.getTitle());
            // An empty or null title hides the title view so that it takes no space in the row.
            title.setVisibility(TextUtils.isEmpty(news.getTitle()) ? View.GONE : View.VISIBLE);
            text.setText(news.getBody());
            if (TextUtils.isEmpty(news.getPhoto())) {
                // A recycled row would otherwise keep the previous item's photo.
                image.setImageDrawable(null);
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                // Glide loads the photo into this row's image view.
                GlideApp.with(image).load(news.getPhoto()).into(image);
            }
            return convertView;
        }
    }
}
