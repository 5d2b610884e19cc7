/*
 * Leanback browse screen for the channel list editor, with up to three header rows: TV, radio and
 * options. onCreate applies the title and brand colour and attaches an empty rows adapter. It then
 * posts the row creation for 100 ms later and registers a factory that maps each PageRow's header
 * id to the content fragment shown beside the headers. The header names are read from
 * ChListEditorActivity.faveditorCtx when the fragment is constructed, so that activity must set
 * the field before this fragment is created.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Row;

import com.android.tv.torroza.R;
import com.android.tv.torroza.utils.ChannelListManager;

public class ChListEditorFragment extends BrowseSupportFragment {

    /**
     * Field initialisers run during construction, so these resource lookups need faveditorCtx to
     * be non-null at that moment.
     */
    private final String HEADER_NAME_TV = ChListEditorActivity.faveditorCtx.getResources().getString(R.string.string_app_menu_tv);
    /**
     * This name is static, so it is looked up once, when the class is first initialised, and later
     * instances reuse that string.
     */
    private static final String HEADER_NAME_RADIO = ChListEditorActivity.faveditorCtx.getResources().getString(R.string.string_app_mainmenu_title_radio);
    private final String HEADER_NAME_OPTIONS = ChListEditorActivity.faveditorCtx.getResources().getString(R.string.string_app_lock_channel_fragment_parental_control_editor_options);

    private static final long HEADER_ID_1 = 1;
    private static final long HEADER_ID_2 = 2;
    private static final long HEADER_ID_3 = 3;
    private ArrayObjectAdapter mRowsAdapter;
    private BackgroundManager mBackgroundManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupUi();
        loadData();

        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        // The factory turns each PageRow selected in the headers into its content fragment.
        getMainFragmentRegistry().registerFragment(PageRow.class, new PageRowFragmentFactory(mBackgroundManager));
    }

    private void setupUi() {
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        setBrandColor(getResources().getColor(R.color.left_mainmenu_background));
        setTitle(getString(R.string.string_app_fav_channel_fragment_fav_channels_editor));
    }

    private void loadData() {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(mRowsAdapter);

        // A Handler made with no looper argument uses the current thread's looper. The rows are
        // added 100 ms later into the adapter that is already attached, so the headers appear when
        // the runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createRows();
            }
        }, 100);
    }

    private void createRows() {
        HeaderItem headerItem1 = new HeaderItem(HEADER_ID_1, HEADER_NAME_TV);
        PageRow pageRow = new PageRow(headerItem1);
        mRowsAdapter.add(pageRow);

        HeaderItem headerItem2 = new HeaderItem(HEADER_ID_2, HEADER_NAME_RADIO);
        PageRow radioRow = new PageRow(headerItem2);

        // The radio row is added only when there is at least one radio channel. Its id 2 stays
        // reserved, so the factory mapping does not change.
        if (ChannelListManager.getInstance().getRadioChannelsCount() > 0)
            mRowsAdapter.add(radioRow);

        HeaderItem headerItem3 = new HeaderItem(HEADER_ID_3, HEADER_NAME_OPTIONS);
        PageRow options = new PageRow(headerItem3);
        mRowsAdapter.add(options);
    }


    /**
     * Maps header id 1 to the TV channel grid, 2 to the radio grid and 3 to the options fragment;
     * any other id throws IllegalArgumentException.
     */
    private static class PageRowFragmentFactory extends FragmentFactory {
        private final BackgroundManager mBackgroundManager;

        PageRowFragmentFactory(BackgroundManager backgroundManager) {
            this.mBackgroundManager = backgroundManager;
        }

        @Override
        public Fragment createFragment(Object row) {
            Row row1 = (Row) row;
            // The background is cleared each time a new page fragment is created.
            mBackgroundManager.setDrawable(null);
            if (row1.getHeaderItem().getId() == HEADER_ID_1) {
                return new ChListEditorGridFragment("TV");
            } else if (row1.getHeaderItem().getId() == HEADER_ID_2) {
                return new ChListEditorGridFragment("RADIO");
            }else if (row1.getHeaderItem().getId() == HEADER_ID_3) {
                return new FavChannelOptionsFragment();
            }else {
                throw new IllegalArgumentException(String.format("Invalid row %s", row));
            }
        }
    }


}
