/*
 * Builds a leanback card showing one channel's name, its free-to-air, favourite and parental-lock
 * icons, and its logo. The constructor inflates the card layout into the view. updateUi then looks
 * up each child view and fills it from a ChannelCard; it can be called again to rebind the same
 * view to another card. The logo is loaded asynchronously through Glide into the logo ImageView.
 */
package com.android.tv.torroza.ui.fav.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.BaseCardView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.GlideApp;
import com.android.tv.torroza.utils.Utils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FavChannelCardView extends BaseCardView {
    private final Context mContext;
    /**
     * Target size for the logo request; Glide's override takes these as pixels, so the decoded
     * image is sized for a 147x60 pixel box regardless of screen density.
     */
    private final int CARD_WIDTH = 147;
    private final int CARD_HEIGHT = 60;

    public FavChannelCardView(Context context) {
        // The style resource goes in as the default style, so the card's base attributes come from
        // DefaultCardImageStyle rather than from an XML attribute set.
        super(context, null, R.style.DefaultCardImageStyle);
        mContext = context;
        // Inflating with this as root attaches the layout's children directly to the card, which
        // is what lets the findViewById calls in updateUi find them.
        LayoutInflater.from(getContext()).inflate(R.layout.tv_card_channel_fav, this);
        setFocusable(true);

    }

    public void updateUi(ChannelCard card) {

        TextView txtchName = findViewById(R.id.chName);
        // The channel type is compared with equals on the card's value, so updateUi requires a
        // non-null type; radio channels get a " (RADIO)" suffix, e.g. "News" becomes "News
        // (RADIO)".
        if (card.getChannelType().equals("RADIO")) {
            txtchName.setText(card.getChName() + " (RADIO)");
        } else {
            txtchName.setText(card.getChName());
        }

        ImageView isFtaChannel = findViewById(R.id.isFtaChannel);
        // INVISIBLE hides the icon but keeps its layout space, so the other icons do not shift;
        // any value other than 1 shows the icon.
        if (card.getIsFta() == 1) {
            isFtaChannel.setVisibility(INVISIBLE);
        } else {
            isFtaChannel.setVisibility(VISIBLE);
        }

        ImageView isFavChannel = findViewById(R.id.isFavChannel);
        // A value of exactly 1 selects the add drawable and every other value selects the selected
        // drawable.
        if (card.getIsFav() == 1) {
            isFavChannel.setBackground(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.ic_infobar_fav_add, mContext.getTheme()));
        } else {
            isFavChannel.setBackground(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.ic_infobar_fav_selected, mContext.getTheme()));
        }

        ImageView isLockChannel = findViewById(R.id.isLockChannel);
        // Only a value of exactly 1 shows the lock; every other value shows the unlock drawable.
        if (card.getIsParental() == 1) {
            isLockChannel.setBackground(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.ic_infobar_lock, mContext.getTheme()));
        } else {
            isLockChannel.setBackground(ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.ic_infobar_unlock, mContext.getTheme()));
        }

        ImageView channelLogo = findViewById(R.id.channelLogo);
        // A numeric logo value maps to a bundled resource id, otherwise to a logo path
        String chLogo = card.getChLogo();
        // Both branches are cast to Object so the conditional expression compiles to one load
        // call. fitCenter scales the image to fit inside the box without cropping, and the default
        // logo is shown if the load fails.
        GlideApp.with(getContext())
                .load(Utils.isStringOnlyNumbers(chLogo) ? (Object) Integer.valueOf(Utils.getChLogo(Integer.parseInt(chLogo))) : (Object) Utils.getChLogo(chLogo))
                .override(CARD_WIDTH, CARD_HEIGHT)
                .fitCenter()
                .error(R.drawable.logo_default)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(channelLogo);
    }
}
