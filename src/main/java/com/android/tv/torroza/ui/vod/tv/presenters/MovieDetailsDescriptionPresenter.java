/*
 * Leanback presenter for the text part of a movie's details view. It inflates a layout that holds
 * a primary and an extra text view. On bind, it casts the item to MovieCard and shows the title in
 * the first view and the description in the second.
 */
package com.android.tv.torroza.ui.vod.tv.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.vod.tv.model.MovieCard;
import com.android.tv.torroza.utils.ResourceCache;

public class MovieDetailsDescriptionPresenter extends Presenter {

    private final Context mContext;
    private final ResourceCache mResourceCache = new ResourceCache();

    public MovieDetailsDescriptionPresenter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With a null parent, the layout_ attributes on the inflated root are not applied from any
        // container.
        View root = inflater.inflate(R.layout.tv_view_movie_detail_content, null);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object model) {
        final TextView titleView = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.primary_text);
        final TextView contentView = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.extra_text);
        // Only MovieCard items may be bound here. Any other model type fails this cast with a
        // ClassCastException.
        final MovieCard item = (MovieCard) model;

        titleView.setText(item.getTitle());
        contentView.setText(item.getDescription());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
