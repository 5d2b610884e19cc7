package com.android.tv.torroza.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.android.tv.torroza.R;

/**
 * A vertical grid of cards, shown either straight in an activity's container or as the page of a
 * PageRow in a BrowseSupportFragment (hence the MainFragmentAdapter). Subclasses set the grid
 * presenter and the adapter in onCreate; the grid is built in onCreateView into browse_grid_dock,
 * which some subclasses also use as a fragment container.
 */
public class GridFragment extends Fragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    private ObjectAdapter mAdapter;
    private VerticalGridPresenter mGridPresenter;
    private VerticalGridPresenter.ViewHolder mGridViewHolder;
    private OnItemViewSelectedListener mOnItemViewSelectedListener;
    private OnItemViewClickedListener mOnItemViewClickedListener;
    private int mSelectedPosition = -1;

    private final BrowseSupportFragment.MainFragmentAdapter<GridFragment> mMainFragmentAdapter =
            new BrowseSupportFragment.MainFragmentAdapter<>(this);

    /**
     * Keeps the selected position and, inside a BrowseSupportFragment, shows the host's title only
     * while the selection is in the first row, then passes the selection on.
     */
    private final OnItemViewSelectedListener mViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (mGridViewHolder != null) {
                mSelectedPosition = mGridViewHolder.getGridView().getSelectedPosition();
                BrowseSupportFragment.FragmentHost host = mMainFragmentAdapter.getFragmentHost();
                if (host != null && mSelectedPosition >= 0) {
                    host.showTitleView(mSelectedPosition < mGridPresenter.getNumberOfColumns());
                }
            }
            if (mOnItemViewSelectedListener != null) {
                mOnItemViewSelectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
            }
        }
    };

    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        mGridPresenter = gridPresenter;
        mGridPresenter.setOnItemViewSelectedListener(mViewSelectedListener);
        if (mOnItemViewClickedListener != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }

    public void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        updateAdapter();
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        mOnItemViewSelectedListener = listener;
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
        if (mGridPresenter != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }

    /**
     * Selects the item at this adapter position (-1 selects nothing); kept until the grid exists.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        if (mGridViewHolder != null && mSelectedPosition != -1) {
            mGridViewHolder.getGridView().setSelectedPositionSmooth(mSelectedPosition);
        }
    }

    /**
     * Moves the focus into the grid, once it exists.
     */
    public void requestFocus() {
        if (mGridViewHolder != null) {
            mGridViewHolder.getGridView().requestFocus();
        }
    }

    /**
     * Tells a BrowseSupportFragment host that the grid's data has been loaded; does nothing when the
     * fragment sits straight in an activity.
     */
    public void notifyDataReady() {
        BrowseSupportFragment.FragmentHost host = mMainFragmentAdapter.getFragmentHost();
        if (host != null) {
            host.notifyDataReady(mMainFragmentAdapter);
        }
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lb_vertical_grid_fragment, container, false);
        ViewGroup gridDock = view.findViewById(R.id.browse_grid_dock);
        mGridViewHolder = mGridPresenter.onCreateViewHolder(gridDock);
        gridDock.addView(mGridViewHolder.view);
        updateAdapter();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BrowseSupportFragment.FragmentHost host = mMainFragmentAdapter.getFragmentHost();
        if (host != null) {
            host.notifyViewCreated(mMainFragmentAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mGridViewHolder = null;
    }

    private void updateAdapter() {
        if (mGridViewHolder != null) {
            mGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
            if (mSelectedPosition != -1) {
                mGridViewHolder.getGridView().setSelectedPosition(mSelectedPosition);
            }
        }
    }
}
