/*
 * List row presenter that moves the selection of each bound row's horizontal grid to a fixed
 * starting index.
 */
package com.android.tv.torroza.ui.presenters;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

class CustomListRowPresenter extends ListRowPresenter {
    private final int mInitialSelectedPosition;

    public CustomListRowPresenter(int initialSelectedPosition) {
        mInitialSelectedPosition = initialSelectedPosition;
    }

    @Override
    protected void onBindRowViewHolder(final RowPresenter.ViewHolder holder, final Object item) {
        super.onBindRowViewHolder(holder, item);
        final HorizontalGridView horizontalGridView = ((ListRowPresenter.ViewHolder) holder).getGridView();
        // Runs after the base binding on every bind, so a rebound row returns to this index; with
        // a value of 2, the third card is selected.
        horizontalGridView.setSelectedPosition(mInitialSelectedPosition);
    }
}
