/*
 * A leanback ListRow that also carries the CardRow it was built from, set once by the constructor
 * and read back through getCardRow.
 */
package com.android.tv.torroza.ui.models;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class CardListRow extends ListRow {
    private CardRow mCardRow;

    public CardListRow(HeaderItem headerItem, ObjectAdapter adapter, CardRow cardRow) {
        super(headerItem, adapter);
        setCardRow(cardRow);
    }

    public CardRow getCardRow() {
        return mCardRow;
    }

    private void setCardRow(CardRow cardRow) {
        this.mCardRow = cardRow;
    }
}
