/*
 * Builds a leanback card for one channel, in either a logo grid layout or a short list layout, and
 * fills it from a ChannelCard each time updateUi is called. The constructor picks the layout and
 * the pixel size used for logo loads. updateUi then sets the name, flags, number and logo; in list
 * mode it also sets the PID summary and the current event. The event comes either at once from the
 * dongle's channel info XML or later from a web service. That request's subscription is kept in
 * mEventDisposable so the next updateUi cancels it before the card is rebound.
 */
package com.android.tv.torroza.ui.channels.tv.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.BaseCardView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.dishtv.DishTvImageLoader;
import com.android.tv.torroza.models.ChInfoDataModel;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.epg.ServiceModels.EPGInfo;
import com.android.tv.torroza.ui.epg.ServiceModels.Program;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.GlideApp;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.utils.XMLParsers;
import com.android.tv.torroza.wms.WmsURI;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class ChannelCardView extends BaseCardView {

    private final Context mContext;
    /**
     * Fixed at construction and checked throughout updateUi. It must equal TYPE_CHANNEL_GRID or
     * TYPE_CHANNEL_LIST, otherwise no layout is inflated and the view lookups find nothing.
     */
    private final int cardType;
    /**
     * Values passed as the constructor's type argument: 0 selects the logo grid layout, 1 the
     * short list layout.
     */
    public static int TYPE_CHANNEL_GRID = 0;
    public static int TYPE_CHANNEL_LIST = 1;
    private FrameLayout frameShortChannelList;
    private DishTvImageLoader mDishTvImageLoader;
    private final XMLParsers mXmlParsers = XMLParsers.getInstance();
    /**
     * Pending web-service event request, kept so a rebind can cancel it; stays null until the
     * first XMLTV request subscribes.
     */
    private Disposable mEventDisposable;

    /**
     * Target size for Glide's override in getChannelAndEventLogo, set per layout in the
     * constructor: 140x120 for grid cards, 100x60 for list cards.
     */
    private int CARD_WIDTH;
    private int CARD_HEIGHT;

    public ChannelCardView(Context context, int type) {
        super(context, null, R.style.DefaultCardImageStyle);
        this.mContext = context;
        this.cardType = type;

        if (type == TYPE_CHANNEL_GRID) {
            CARD_WIDTH = 140;
            CARD_HEIGHT = 120;
            LayoutInflater.from(getContext()).inflate(R.layout.tv_card_channel_logo, this);
        } else if (type == TYPE_CHANNEL_LIST) {
            CARD_WIDTH = 100;
            CARD_HEIGHT = 60;
            LayoutInflater.from(getContext()).inflate(R.layout.tv_card_channel_shortlist, this);
            frameShortChannelList = findViewById(R.id.frameShortChannelList);
            // Only the list layout gets the select_btn background drawable; the grid layout keeps
            // the look it was inflated with.
            frameShortChannelList.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.select_btn,context.getTheme()));

        }
        // Made focusable so leanback focus navigation can land on the card.
        setFocusable(true);
    }

    /**
     * Shows the all-direction arrow drawable behind frame_arrows while focused and clears it
     * otherwise; the inflated layout must contain that frame.
     */
    public void showNavArrows(boolean focused) {
        FrameLayout frameLayout = findViewById(R.id.frame_arrows);
        if (focused) {
            frameLayout.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_arrow_all, mContext.getTheme()));
        } else {
            frameLayout.setBackground(null);
        }
    }

    public void updateUi(ChannelCard card) {
        // Cancels any web event request from a previous bind, so a late reply cannot write another
        // channel's title into this reused card.
        if (mEventDisposable != null) mEventDisposable.dispose();
        TextView chNameView = findViewById(R.id.chName);
        // Radio channels get a suffix, e.g. a channel named "News" is shown as "News (RADIO)".
        if(card.getChannelType().equals("RADIO")){
            chNameView.setText(card.getChName()+ " (RADIO)");
        }else{
            chNameView.setText(card.getChName());
        }

        ImageView isFta = findViewById(R.id.isFtaChannel);

        // An isFta value of 1 hides this icon; any other value shows it.
        if (card.getIsFta() == 1) {
            isFta.setVisibility(INVISIBLE);
        } else {
            isFta.setVisibility(VISIBLE);
        }

        if (cardType == TYPE_CHANNEL_LIST) {
            ImageView isFav = findViewById(R.id.isFavChannel);
            if (card.getIsFav() == 1) isFav.setVisibility(VISIBLE);
            else isFav.setVisibility(INVISIBLE);


            ImageView isLock = findViewById(R.id.isLockChannel);
            if (card.getIsParental() == 1) {
                isLock.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.ic_infobar_lock_white, mContext.getTheme()));
            } else {
                isLock.setImageDrawable(null);
            }

            // Joins the non-zero PIDs into one line and leaves zero ones out. For example, v_pid
            // 512, a_pid 0, p_pid 600 gives "V: 512 P: 600", and v_pid 0 with a_pid 650 gives " A:
            // 650" with a leading space. If all three are zero, the text is hidden.
            TextView chPidInfoText = findViewById(R.id.chPidInfoText);
            String vpid = "";
            if (card.getV_pid() != 0) {
                vpid += "V: " + card.getV_pid();
            }
            if (card.getA_pid() != 0) {
                vpid += " A: " + card.getA_pid();
            }
            if (card.getP_pid() != 0) {
                vpid += " P: " + card.getP_pid();
            }

            if (vpid.isEmpty())
                chPidInfoText.setVisibility(INVISIBLE);
            else {
                chPidInfoText.setText(vpid);
                chPidInfoText.setVisibility(VISIBLE);
            }
        }


        TextView chNumber = findViewById(R.id.chNumber);
        chNumber.setText(TunerUtils.getCurrentChannelNumber(card));

        if (cardType == TYPE_CHANNEL_LIST) {
            // Settings are read again on each bind, so a change to the event-on-list option shows
            // on the next updateUi.
            AppSettings appSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

            TextView eventText = findViewById(R.id.eventText);
            ProgressBar eventPg = findViewById(R.id.eventProgressBar);

            if (appSettings.showEventOnChList()) {
                // The XMLTV path sets only the text, later, and leaves the progress bar untouched;
                // the dongle path fills both the text and the bar right away.
                if (DongleSessionInfo.getInstance().isUseXMLTVEpg()) {
                    getEventFromService(card, eventText);
                } else {
                    String chInfoXml = TorrozaDongleInit.getInstance(getContext()).getChannelInfoXmlString(card.getProgIdx());
                    ChInfoDataModel chInfoDataModel = mXmlParsers.parseChInfoXml(chInfoXml);
                    // Share of the present event already elapsed, computed by TvTime from the
                    // event's start time and duration.
                    int percent = TvTime.getProgressPercent(chInfoDataModel.getEvt_p_time(), chInfoDataModel.getEvt_p_dur());

                    // Descriptions shorter than two characters are treated as empty and hide the
                    // text.
                    if (chInfoDataModel.getEvt_p_des().length() < 2) {
                        eventText.setVisibility(INVISIBLE);
                    } else {
                        eventText.setText(chInfoDataModel.getEvt_p_des());
                        eventText.setVisibility(VISIBLE);
                    }

                    // A percent of zero or below hides the bar instead of showing an empty one.
                    if (percent > 0) {
                        eventPg.setProgress(percent);
                        eventPg.setVisibility(VISIBLE);
                    } else eventPg.setVisibility(INVISIBLE);
                }
            }

        }

        String imageUrl = card.getChLogo();

        ImageView eventLogo = findViewById(R.id.channelLogo);
        // Grid cards load the same logo value into both image views. List cards load only
        // channelLogo, and hide it entirely when the dongle customer id is 220.
        if (cardType == TYPE_CHANNEL_GRID) {
            ImageView imageView = findViewById(R.id.eventLogo);
            getChannelAndEventLogo(imageView, imageUrl);
            getChannelAndEventLogo(eventLogo, imageUrl);
        } else {
            int customerId = DongleSessionInfo.getInstance().getDongleCustomerId();
            if (customerId == 220) {
                eventLogo.setVisibility(GONE);
            } else {
                getChannelAndEventLogo(eventLogo, imageUrl);
            }
        }
    }

    /**
     * Loads a logo scaled to the card size into imageView, falling back to logo_default on error.
     * A value made only of digits is parsed to an int and passed to the numeric Utils.getChLogo
     * overload; any other value goes to the string overload.
     */
    private void getChannelAndEventLogo(ImageView imageView, String imageUrl) {
        GlideApp.with(getContext())
                .load(Utils.isStringOnlyNumbers(imageUrl) ? (Object) Utils.getChLogo(Integer.parseInt(imageUrl)) : (Object) Utils.getChLogo(imageUrl))
                .override(CARD_WIDTH, CARD_HEIGHT)
                .fitCenter()
                .error(R.drawable.logo_default)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }

    /**
     * Asks the web service for the current XMLTV programme of the card's channel and shows its
     * title in mText. It returns early, without sending a request, if the card, the view or the
     * dongle chip id is null. The request runs on the io scheduler and its callbacks arrive on the
     * main thread. Only onComplete touches the view, so an error leaves the text as it was.
     */
    private void getEventFromService(ChannelCard channelCard, TextView mText) {
        if (channelCard == null || mText == null) {
            Log.e("EPGError", "ChannelCard or TextView is null.");
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        String dongleChipId = DongleSessionInfo.getInstance().getDongleChipId();

        if (dongleChipId == null) {
            Log.e("EPGError", "Dongle Chip ID is null.");
            return;
        }

        param.put("dongle_chip_id", dongleChipId);
        param.put("channel_name", channelCard.getChName());
        param.put("tp_id", String.valueOf(channelCard.getTpId()));
        param.put("s_id", String.valueOf(channelCard.getsId()));

        String apiKey = WmsURI.WMS_API_KEY;
        Observable<EPGInfo> observable = TiViConConnectApp.getWmsApiService()
                .getXmlTvCurrentData(apiKey, param);

        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<EPGInfo>() {
                    // Programme from the latest non-null EPGInfo seen in onNext, read once in
                    // onComplete; it stays null if none arrived.
                    Program program = null;
        @Override
        public void onSubscribe(Disposable d) {
            // Stored so updateUi can dispose this request when the card is bound again.
            mEventDisposable = d;
        }

        @Override
        public void onNext(EPGInfo epgInfo) {
            if (epgInfo == null) {
                Log.e("EPGError", "EPGInfo is null.");
                return;
            }
            program = epgInfo.getCurrentProgram();
        }

        @Override
        public void onError(Throwable e) {
            Log.e("EPGError", "onError: " + (e != null ? e.getMessage() : "Unknown error"), e);
        }

        @Override
        public void onComplete() {
            if (program == null) {
                Log.e("EPGError", "Current program is null.");
                mText.setVisibility(INVISIBLE);
                return;
            }

            String title = program.getTitle();
            // Uses the same two-character minimum as the dongle path: a null or one-character
            // title hides the text.
            if (title == null || title.length() < 2) {
                mText.setVisibility(INVISIBLE);
            } else { 
                mText.setText(title);
                mText.setVisibility(VISIBLE);
            }
        }
    });
    }
}
