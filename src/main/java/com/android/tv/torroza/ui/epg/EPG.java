/*
 * Draws a scrollable programme guide on a Canvas and moves its selection from remote keys and
 * touch gestures. Every position comes from two sets of shared state: mTimeLowerBoundary and
 * mMillisPerPixel map times to pixels, and mScrollX/mScrollY give the content offset, which touch,
 * select and the OverScroller (read in computeScroll) all change. recalculateAndRedraw must run
 * after setEPGData and needs a laid-out view; called earlier, it sets a flag that onSizeChanged
 * acts on. Apart from the reset in setEPGData, select is the only place the selected indexes
 * change, the row is scrolled into view and the select listener hears of a new event. Channel
 * logos load in the background into a URL-keyed cache and trigger a redraw when they arrive.
 */
package com.android.tv.torroza.ui.epg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.tv.torroza.ui.epg.domain.EPGChannel;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.epg.misc.EPGUtil;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The programme guide grid: a time bar on top, one row per channel (logo or number and name on the
 * left, its events laid out along the time axis) and a line at the current time. Two hours fit in
 * the width. Times are the dongle's clock (TvTime).
 * <p>
 * On a TV the host passes its remote keys to {@link #KeyDown(KeyEvent)}, which moves the selected
 * event; on a phone the grid is dragged and flung, and a tap picks an event or a channel. The
 * selected event is reported to the EPGSelectListener, a click (OK or tap) to the
 * EPGClickListener. Moving left past the event on air tells the click listener the grid may be
 * left (onCanExit); any other move tells it the grid keeps the keys (onEvent).
 */
public class EPG extends View {

    /**
     * The program area always spans this much time: recalculateBoundaries derives mMillisPerPixel
     * from it, e.g. 7,200,000 ms over a 1000 px area gives 7200 ms per pixel.
     */
    private static final long HOURS_IN_VIEWPORT_MILLIS = 2 * 60 * 60 * 1000L;
    /**
     * Also the step the lower boundary is rounded down to, so the grid starts on a label time.
     */
    private static final long TIME_LABEL_SPACING_MILLIS = 30 * 60 * 1000L;
    /**
     * The grid never reaches more than one day before now, even when the data holds older events.
     */
    private static final long MAX_DAYS_BACK_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * Duration of the startScroll animations in recalculateAndRedraw and select.
     */
    private static final int SCROLL_ANIMATION_MS = 600;

    private static final int COLOR_BACKGROUND = 0xFF0D0D0F;
    private static final int COLOR_CHANNEL = 0xFF1A1D22;
    private static final int COLOR_EVENT = 0xFF263238;
    private static final int COLOR_EVENT_ON_AIR = 0xFF37474F;
    private static final int COLOR_EVENT_SELECTED = 0xFF1565C0;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_TEXT_SECONDARY = 0xFFB0BEC5;
    private static final int COLOR_TIME_LINE = 0xFFE53935;
    private static final int COLOR_REMINDER = 0xFFFFC107;
    private static final int COLOR_RECORD = 0xFFE53935;

    /**
     * Pixel sizes, fixed in the constructor from dp values and the screen density.
     */
    private final int mChannelLayoutWidth;
    private final int mChannelLayoutHeight;
    private final int mChannelLayoutMargin;
    private final int mChannelLayoutPadding;
    private final int mTimeBarHeight;
    private final int mTimeBarLineWidth;
    private final int mMarkRadius;

    /**
     * Shared paints; mPaint's colour is set before each shape, and mSmallPaint's colour is put
     * back after the time labels.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mSmallPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every draw call so onDraw allocates no rectangles.
     */
    private final Rect mClipRect = new Rect();
    private final RectF mDrawRect = new RectF();

    /**
     * Holds animated scrolls and flings; computeScroll copies its position into mScrollX and
     * mScrollY.
     */
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;

    /**
     * Loaded logos by URL. The targets map records each URL whose load has started, so a URL is
     * requested once until clearEPGImageCache, and keeps the target referenced.
     */
    private final Map<String, Bitmap> mChannelImageCache = new HashMap<>();
    private final Map<String, CustomTarget<Bitmap>> mChannelImageTargets = new HashMap<>();

    private EPGData mEPGData;
    private EPGClickListener mClickListener;
    private EPGSelectListener mSelectListener;

    /**
     * Epoch milliseconds; the lower boundary is pixel 0 of the scrollable content.
     */
    private long mTimeLowerBoundary;
    private long mTimeUpperBoundary;
    /**
     * Stays 0 until recalculateBoundaries has run, and onDraw draws nothing while it is 0.
     */
    private long mMillisPerPixel;
    /**
     * Content offsets in pixels, x from the lower time boundary and y from the first row, kept
     * within 0 and the matching max.
     */
    private int mScrollX;
    private int mScrollY;
    private int mMaxScrollX;
    private int mMaxScrollY;
    /**
     * Set when recalculateAndRedraw ran before the view had a size, so that onSizeChanged finishes
     * it.
     */
    private boolean mRecalculatePending;

    /**
     * Indexes into mEPGData; -1 means none, and the event stays -1 while the selected channel has
     * no events.
     */
    private int mSelectedChannel = -1;
    private int mSelectedEvent = -1;
    /**
     * Compared by identity in select, so that selecting the same event object again does not
     * notify the select listener twice.
     */
    private EPGEvent mReportedEvent;

    public EPG(Context context) {
        this(context, null);
    }

    public EPG(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Text sizes use scaledDensity so they follow the user's font scale; at density 2 the channel
     * column is 260 px wide and a row 112 px high.
     */
    public EPG(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        mChannelLayoutWidth = Math.round(130 * density);
        mChannelLayoutHeight = Math.round(56 * density);
        mChannelLayoutMargin = Math.round(2 * density);
        mChannelLayoutPadding = Math.round(8 * density);
        mTimeBarHeight = Math.round(32 * density);
        mTimeBarLineWidth = Math.round(2 * density);
        mMarkRadius = Math.round(4 * density);

        mTitlePaint.setColor(COLOR_TEXT);
        mTitlePaint.setTextSize(15 * scaledDensity);
        mTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        mSmallPaint.setColor(COLOR_TEXT_SECONDARY);
        mSmallPaint.setTextSize(12 * scaledDensity);

        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new OnGestureListener());
        setBackgroundColor(COLOR_BACKGROUND);
    }

    // ===========================================
    // Host API
    // ===========================================

    public void setEPGClickListener(EPGClickListener listener) {
        mClickListener = listener;
    }

    public void setEPGSelectListener(EPGSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Replaces the grid's data; the selection starts again at the next recalculateAndRedraw.
     */
    public void setEPGData(EPGData epgData) {
        // Nothing is redrawn here; clearing mReportedEvent lets the first selection on the new
        // data be reported.
        mEPGData = epgData;
        mSelectedChannel = -1;
        mSelectedEvent = -1;
        mReportedEvent = null;
    }

    /**
     * Appends the channels of a further batch to the grid's data.
     */
    public void addEPGData(EPGData epgData) {
        // The time range and scroll limits are left as they were until recalculateAndRedraw or a
        // size change recomputes them.
        if (mEPGData == null) {
            setEPGData(epgData);
        } else {
            mEPGData.addEPGData(epgData);
        }
    }

    /**
     * Recomputes the time range and the scroll limits from the data, scrolls the grid back to the
     * current time (smoothly if asked) and selects the event on air on the selected channel (the
     * first channel while none is selected).
     */
    public void recalculateAndRedraw(boolean withAnimation) {
        // Without data onDraw draws only the background.
        if (mEPGData == null || !mEPGData.hasData()) {
            invalidate();
            return;
        }
        // Before layout the width is 0, which would make the program area 0 px wide; the work is
        // deferred to onSizeChanged.
        if (getWidth() == 0 || getHeight() == 0) {
            mRecalculatePending = true;
            return;
        }
        mRecalculatePending = false;
        recalculateBoundaries();

        // Scrolls so that now sits in the middle: the left edge is now minus one hour. With the
        // lower boundary at 10:00, now at 12:20 and 7200 ms per pixel, 11:20 is 4,800,000 ms in,
        // so x is 666.
        int targetX = clamp(xOffsetOf(TvTime.getTime() - HOURS_IN_VIEWPORT_MILLIS / 2), mMaxScrollX);
        // Stopping a running fling first keeps computeScroll from overwriting the new position.
        mScroller.forceFinished(true);
        if (withAnimation) {
            mScroller.startScroll(mScrollX, mScrollY, targetX - mScrollX, 0, SCROLL_ANIMATION_MS);
        } else {
            mScrollX = targetX;
        }
        // The row count may have changed, so the old vertical offset is brought within the new
        // limit.
        mScrollY = clamp(mScrollY, mMaxScrollY);

        // The selected channel is kept when it still exists in the data; otherwise the first
        // channel is used.
        int channel = mSelectedChannel >= 0 && mSelectedChannel < mEPGData.getChannelCount() ? mSelectedChannel : 0;
        // No horizontal scroll here, so the centring on now just done is kept.
        select(channel, eventIndexAt(channel, TvTime.getTime()), false);
        // Starts the frame loop that lets computeScroll run the animation.
        postInvalidateOnAnimation();
    }

    /**
     * Handles a remote key: the arrows move the selection, OK clicks the selected event. Returns
     * whether the key was used.
     */
    public boolean KeyDown(KeyEvent event) {
        // Key ups are not used, and nothing is until a recalculateAndRedraw with data has selected
        // a channel.
        if (event.getAction() != KeyEvent.ACTION_DOWN || mEPGData == null || !mEPGData.hasData()
                || mSelectedChannel < 0) {
            return false;
        }
        // This recalculateAndRedraw also recentres the grid on the current time before the key is
        // applied; the event may still be -1 if the channel has no events.
        if (mSelectedEvent < 0) {
            // The channel's events arrived after the last redraw (they may load in the background):
            // select the one on air now.
            recalculateAndRedraw(false);
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                List<EPGEvent> events = mEPGData.getEvents(mSelectedChannel);
                // Left only reaches an earlier event that has not ended, so the selection never
                // enters the past. With events 10-11, 11-12 and 12-13 at 11:30, left from 12-13
                // goes to 11-12; from there 10-11 has ended, so onCanExit is called instead.
                if (mSelectedEvent > 0 && events.get(mSelectedEvent - 1).getEndTimeUtcMillis() > TvTime.getTime()) {
                    select(mSelectedChannel, mSelectedEvent - 1, true);
                    notifyEvent();
                } else if (mClickListener != null) {
                    mClickListener.onCanExit();
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                List<EPGEvent> events = mEPGData.getEvents(mSelectedChannel);
                // At the last event the selection stays, but onEvent is still sent because the key
                // was used.
                if (mSelectedEvent >= 0 && mSelectedEvent + 1 < events.size()) {
                    select(mSelectedChannel, mSelectedEvent + 1, true);
                }
                notifyEvent();
                return true;
            }
            // Up and down pick the neighbour's event at focusTime, so the selection stays in about
            // the same time column; at the first or last channel only onEvent is sent.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mSelectedChannel > 0) {
                    select(mSelectedChannel - 1, eventIndexAt(mSelectedChannel - 1, focusTime()), true);
                }
                notifyEvent();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mSelectedChannel + 1 < mEPGData.getChannelCount()) {
                    select(mSelectedChannel + 1, eventIndexAt(mSelectedChannel + 1, focusTime()), true);
                }
                notifyEvent();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                // The key is used even when no event is selected or no listener is set.
                if (mSelectedEvent >= 0 && mClickListener != null) {
                    mClickListener.onEventClicked(mSelectedChannel, mSelectedEvent,
                            mEPGData.getEvent(mSelectedChannel, mSelectedEvent));
                }
                return true;
            default:
                // Other keys return false so the host can handle them.
                return false;
        }
    }

    /**
     * Forgets the channel logos loaded so far.
     */
    public void clearEPGImageCache() {
        // With the targets gone, each logo is requested again the next time its row is drawn.
        mChannelImageCache.clear();
        mChannelImageTargets.clear();
    }

    // ===========================================
    // Selection and geometry
    // ===========================================

    private void notifyEvent() {
        // Sent for each arrow move that keeps the keys in the grid.
        if (mClickListener != null) {
            mClickListener.onEvent();
        }
    }

    /**
     * The time a move to another channel looks for: the start of the selected event, or the left
     * edge of the grid if that is later.
     */
    private long focusTime() {
        // The left edge's time; using the later of it and the event start keeps the search on
        // screen when a long event began before the edge.
        long visibleStart = timeAtOffset(mScrollX);
        if (mSelectedEvent >= 0) {
            return Math.max(mEPGData.getEvent(mSelectedChannel, mSelectedEvent).getStartTimeUtcMillis(), visibleStart);
        }
        return Math.max(TvTime.getTime(), visibleStart);
    }

    /**
     * The event of a channel that is on at this time, else the first one after it, else the
     * channel's last event; -1 when the channel has none.
     */
    private int eventIndexAt(int channel, long time) {
        // The scan returns the first event in list order that ends after the time, which is the
        // one on air or the next one when the list is ordered by time. E.g. with 10-11 and 11-12,
        // 11:00 gives index 1 and 13:00 falls through to the last index, 1.
        List<EPGEvent> events = mEPGData.getEvents(channel);
        if (events == null || events.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getEndTimeUtcMillis() > time) {
                return i;
            }
        }
        return events.size() - 1;
    }

    /**
     * Sets the selection, scrolls vertically so the whole row shows, scrolls horizontally only
     * when asked, and reports a newly selected event.
     */
    private void select(int channel, int event, boolean scrollToEvent) {
        mSelectedChannel = channel;
        mSelectedEvent = event;

        // Content coordinates, without the time bar, so it compares directly with mScrollY; at
        // density 1 row 5 starts at 5 * 58 = 290.
        int rowTop = channel * (mChannelLayoutHeight + mChannelLayoutMargin);
        int rowsHeight = getHeight() - mTimeBarHeight;
        int oldScrollY = mScrollY;
        // A row above the view goes to the top edge; a row below it goes to the bottom edge.
        if (rowTop < mScrollY) {
            mScrollY = rowTop;
        } else if (rowTop + mChannelLayoutHeight > mScrollY + rowsHeight) {
            mScrollY = clamp(rowTop + mChannelLayoutHeight - rowsHeight, mMaxScrollY);
        }
        // A running scroll would reset mScrollY in computeScroll, so it is restarted from the new
        // vertical offset towards the same final x.
        if (mScrollY != oldScrollY && !mScroller.isFinished()) {
            // Keep the running horizontal scroll, from the new vertical position.
            int finalX = mScroller.getFinalX();
            mScroller.forceFinished(true);
            mScroller.startScroll(mScrollX, mScrollY, finalX - mScrollX, 0, SCROLL_ANIMATION_MS);
        }

        if (event >= 0) {
            EPGEvent selected = mEPGData.getEvent(channel, event);
            if (scrollToEvent) {
                int width = programAreaWidth();
                // An event counts as off screen when it ends in the first sixth or starts in the
                // last sixth; with a 1200 px area, one ending 150 px right of the left edge is
                // moved so its start is at the left edge.
                int minVisible = width / 6;
                int startX = xOffsetOf(selected.getStartTimeUtcMillis());
                int endX = xOffsetOf(selected.getEndTimeUtcMillis());
                if (endX <= mScrollX + minVisible || startX >= mScrollX + width - minVisible) {
                    // Stops the animation so computeScroll does not move the grid away again.
                    mScroller.forceFinished(true);
                    mScrollX = clamp(startX, mMaxScrollX);
                }
            }
            if (selected != mReportedEvent) {
                mReportedEvent = selected;
                if (mSelectListener != null) {
                    mSelectListener.onEventSelected(selected);
                }
            }
        }
        invalidate();
    }

    /**
     * Spans all loaded events and now, limited to one day back. E.g. now 12:20, events 10:17 to
     * 14:00 give a lower boundary of 10:00 and an upper one of 15:00.
     */
    private void recalculateBoundaries() {
        long now = TvTime.getTime();
        long lower = now;
        long upper = now;
        for (int c = 0; c < mEPGData.getChannelCount(); c++) {
            List<EPGEvent> events = mEPGData.getEvents(c);
            // Channels whose events are not loaded yet are skipped.
            if (events == null) {
                continue;
            }
            for (EPGEvent e : events) {
                lower = Math.min(lower, e.getStartTimeUtcMillis());
                upper = Math.max(upper, e.getEndTimeUtcMillis());
            }
        }
        lower = Math.max(lower, now - MAX_DAYS_BACK_MILLIS);
        // Rounds down to a multiple of 30 minutes of epoch time.
        mTimeLowerBoundary = lower - lower % TIME_LABEL_SPACING_MILLIS;
        // At least one viewport past the lower boundary, plus half a viewport so the last event
        // and now can still be scrolled to mid-screen.
        mTimeUpperBoundary = Math.max(upper, mTimeLowerBoundary + HOURS_IN_VIEWPORT_MILLIS) + HOURS_IN_VIEWPORT_MILLIS / 2;
        // Integer division: a 1100 px area gives 6545 ms per pixel. The inner max avoids dividing
        // by zero, the outer keeps the value at least 1.
        mMillisPerPixel = Math.max(1, HOURS_IN_VIEWPORT_MILLIS / Math.max(1, programAreaWidth()));

        // Content width minus the visible width: 5 hours at 7200 ms per pixel is 2500 px, so a
        // 1000 px area can scroll 1500 px.
        mMaxScrollX = Math.max(0, (int) ((mTimeUpperBoundary - mTimeLowerBoundary) / mMillisPerPixel) - programAreaWidth());
        // Each row takes its height plus the margin below it.
        int rows = mEPGData.getChannelCount() * (mChannelLayoutHeight + mChannelLayoutMargin);
        mMaxScrollY = Math.max(0, rows - (getHeight() - mTimeBarHeight));
    }

    private int programAreaStart() {
        return mChannelLayoutWidth + mChannelLayoutMargin;
    }

    private int programAreaWidth() {
        return Math.max(0, getWidth() - programAreaStart());
    }

    /** Pixels from the lower time boundary to this time. */
    private int xOffsetOf(long time) {
        // Truncates towards zero; times before the lower boundary give negative offsets.
        return (int) ((time - mTimeLowerBoundary) / mMillisPerPixel);
    }

    /**
     * Inverse of xOffsetOf, up to the truncation.
     */
    private long timeAtOffset(int offset) {
        return mTimeLowerBoundary + offset * mMillisPerPixel;
    }

    /** The on-screen x of this time. */
    private float xOf(long time) {
        // Adds the channel column and subtracts the horizontal scroll.
        return programAreaStart() + xOffsetOf(time) - mScrollX;
    }

    private float rowTop(int channel) {
        // Rows start below the time bar and move up with the vertical scroll.
        return mTimeBarHeight + channel * (mChannelLayoutHeight + mChannelLayoutMargin) - mScrollY;
    }

    /**
     * Keeps a value within 0 and max.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    // ===========================================
    // Drawing
    // ===========================================

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A deferred recalculation is finished here; otherwise only the limits are recomputed and
        // the scroll offsets kept within them, leaving the selection as it is.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mEPGData != null && mEPGData.hasData() && w > 0 && h > 0) {
            if (mRecalculatePending) {
                recalculateAndRedraw(false);
            } else {
                recalculateBoundaries();
                mScrollX = clamp(mScrollX, mMaxScrollX);
                mScrollY = clamp(mScrollY, mMaxScrollY);
            }
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // mMillisPerPixel is 0 until the boundaries have been computed once.
        if (mEPGData == null || !mEPGData.hasData() || mMillisPerPixel == 0) {
            return;
        }
        int rowHeight = mChannelLayoutHeight + mChannelLayoutMargin;
        // Only the rows that are at least partly visible are drawn, the last one capped at the
        // last channel.
        int firstRow = Math.max(0, mScrollY / rowHeight);
        int lastRow = Math.min(mEPGData.getChannelCount() - 1, (mScrollY + getHeight() - mTimeBarHeight) / rowHeight);
        // Times at the two edges of the program area; events wholly outside them are skipped.
        long visibleStart = timeAtOffset(mScrollX);
        long visibleEnd = timeAtOffset(mScrollX + programAreaWidth());
        long now = TvTime.getTime();

        // Events
        canvas.save();
        // Clipping keeps events scrolled left off the channel column and events scrolled up off
        // the time bar.
        mClipRect.set(programAreaStart(), mTimeBarHeight, getWidth(), getHeight());
        canvas.clipRect(mClipRect);
        for (int c = firstRow; c <= lastRow; c++) {
            List<EPGEvent> events = mEPGData.getEvents(c);
            if (events == null) {
                continue;
            }
            float top = rowTop(c);
            for (int i = 0; i < events.size(); i++) {
                EPGEvent event = events.get(i);
                if (event.getEndTimeUtcMillis() <= visibleStart || event.getStartTimeUtcMillis() >= visibleEnd) {
                    continue;
                }
                drawEvent(canvas, event, c == mSelectedChannel && i == mSelectedEvent, now, top);
            }
        }
        canvas.restore();

        // Channels
        canvas.save();
        // Rows scrolled up are clipped so they do not cover the time bar.
        mClipRect.set(0, mTimeBarHeight, mChannelLayoutWidth, getHeight());
        canvas.clipRect(mClipRect);
        for (int c = firstRow; c <= lastRow; c++) {
            drawChannel(canvas, mEPGData.getChannel(c), rowTop(c));
        }
        canvas.restore();

        // Drawn after the rows so it covers anything above them.
        drawTimeBar(canvas, visibleStart, visibleEnd);

        // Current time line
        if (now >= visibleStart && now < visibleEnd) {
            mPaint.setColor(COLOR_TIME_LINE);
            // A bar from below the time bar to the bottom, drawn last so it lies over the events.
            float x = xOf(now);
            canvas.drawRect(x, mTimeBarHeight, x + mTimeBarLineWidth, getHeight(), mPaint);
        }

        // While the scroller runs, each frame asks for the next so computeScroll keeps advancing.
        if (!mScroller.isFinished()) {
            postInvalidateOnAnimation();
        }
    }

    private void drawEvent(Canvas canvas, EPGEvent event, boolean selected, long now, float top) {
        // The left edge is held at the area start so the text of an event that began off screen
        // stays readable; the margin taken off the right leaves a gap between neighbours.
        float left = Math.max(xOf(event.getStartTimeUtcMillis()), programAreaStart());
        float right = xOf(event.getEndTimeUtcMillis()) - mChannelLayoutMargin;
        // Events too narrow to show are skipped.
        if (right <= left) {
            return;
        }
        boolean onAir = event.getStartTimeUtcMillis() <= now && now < event.getEndTimeUtcMillis();
        // Selection takes precedence over on air.
        mPaint.setColor(selected ? COLOR_EVENT_SELECTED : onAir ? COLOR_EVENT_ON_AIR : COLOR_EVENT);
        mDrawRect.set(left, top, right, top + mChannelLayoutHeight);
        canvas.drawRect(mDrawRect, mPaint);

        // A reminder or a recording set on the event shows as a dot in its corner.
        if (!event.isTimerStatusPass()) {
            // COLOR_RECORD when isRecordTimer is true, else COLOR_REMINDER.
            mPaint.setColor(event.isRecordTimer() ? COLOR_RECORD : COLOR_REMINDER);
            canvas.drawCircle(right - mChannelLayoutPadding, top + mChannelLayoutPadding, mMarkRadius, mPaint);
        }

        // Room for text after padding on both sides and the mark's width; a 200 px event with 8 px
        // padding and a 4 px radius leaves 176 px.
        float textWidth = right - left - 2 * mChannelLayoutPadding - 2 * mMarkRadius;
        if (textWidth <= 0) {
            return;
        }
        float textX = left + mChannelLayoutPadding;
        String title = event.getTitle() != null ? event.getTitle() : "";
        // The title sits just above the row's middle, the time range near its bottom.
        canvas.drawText(TextUtils.ellipsize(title, mTitlePaint, textWidth, TextUtils.TruncateAt.END).toString(),
                textX, top + mChannelLayoutHeight / 2f - mChannelLayoutPadding / 4f, mTitlePaint);
        String time = EPGUtil.getShortHHmmTimeFromTimeStamp(event.getStartTimeUtcMillis()) + " - "
                + EPGUtil.getShortHHmmTimeFromTimeStamp(event.getEndTimeUtcMillis());
        canvas.drawText(TextUtils.ellipsize(time, mSmallPaint, textWidth, TextUtils.TruncateAt.END).toString(),
                textX, top + mChannelLayoutHeight - mChannelLayoutPadding, mSmallPaint);
    }

    /**
     * Draws the logo when it is cached; otherwise the channel number and name as text.
     */
    private void drawChannel(Canvas canvas, EPGChannel channel, float top) {
        mPaint.setColor(COLOR_CHANNEL);
        mDrawRect.set(0, top, mChannelLayoutWidth, top + mChannelLayoutHeight);
        canvas.drawRect(mDrawRect, mPaint);

        Bitmap logo = channelLogo(channel.getImageURL());
        if (logo != null) {
            float maxW = mChannelLayoutWidth - 2f * mChannelLayoutPadding;
            float maxH = mChannelLayoutHeight - 2f * mChannelLayoutPadding;
            // Fits the logo inside the padded box keeping its aspect ratio, then centres it: a
            // 200x100 logo in a 114x40 box gets scale min(0.57, 0.4) = 0.4, so 80x40, 25 px from
            // the left.
            float scale = Math.min(maxW / logo.getWidth(), maxH / logo.getHeight());
            float w = logo.getWidth() * scale;
            float h = logo.getHeight() * scale;
            float left = (mChannelLayoutWidth - w) / 2f;
            float logoTop = top + (mChannelLayoutHeight - h) / 2f;
            mDrawRect.set(left, logoTop, left + w, logoTop + h);
            canvas.drawBitmap(logo, null, mDrawRect, mPaint);
            return;
        }
        float textWidth = mChannelLayoutWidth - 2f * mChannelLayoutPadding;
        // Missing fields draw as empty text rather than failing.
        String number = channel.getChannelID() != null ? channel.getChannelID() : "";
        String name = channel.getName() != null ? channel.getName() : "";
        canvas.drawText(TextUtils.ellipsize(number, mSmallPaint, textWidth, TextUtils.TruncateAt.END).toString(),
                mChannelLayoutPadding, top + mChannelLayoutHeight / 2f - mChannelLayoutPadding / 4f, mSmallPaint);
        canvas.drawText(TextUtils.ellipsize(name, mTitlePaint, textWidth, TextUtils.TruncateAt.END).toString(),
                mChannelLayoutPadding, top + mChannelLayoutHeight - mChannelLayoutPadding, mTitlePaint);
    }

    /**
     * Draws the bar background, the day of the left edge above the channel column, and time labels
     * every 30 minutes over the program area.
     */
    private void drawTimeBar(Canvas canvas, long visibleStart, long visibleEnd) {
        mPaint.setColor(COLOR_BACKGROUND);
        canvas.drawRect(0, 0, getWidth(), mTimeBarHeight, mPaint);

        // The day of the grid's left edge, in the corner above the channels.
        mPaint.setColor(COLOR_CHANNEL);
        canvas.drawRect(0, 0, mChannelLayoutWidth, mTimeBarHeight - mChannelLayoutMargin, mPaint);
        // The baseline sits a third of the text size below the middle, which roughly centres the
        // text vertically.
        float textY = mTimeBarHeight / 2f + mSmallPaint.getTextSize() / 3f;
        canvas.drawText(TextUtils.ellipsize(EPGUtil.getWeekdayMonthName(visibleStart), mSmallPaint,
                        mChannelLayoutWidth - 2f * mChannelLayoutPadding, TextUtils.TruncateAt.END).toString(),
                mChannelLayoutPadding, textY, mSmallPaint);

        canvas.save();
        mClipRect.set(programAreaStart(), 0, getWidth(), mTimeBarHeight);
        canvas.clipRect(mClipRect);
        mSmallPaint.setColor(COLOR_TEXT);
        // The first label is at the 30-minute multiple at or before the left edge, so it can start
        // left of the area and be partly clipped: at 10:17 and 7200 ms per pixel the 10:00 label
        // is 141 px to the left.
        long label = visibleStart - visibleStart % TIME_LABEL_SPACING_MILLIS;
        for (; label < visibleEnd; label += TIME_LABEL_SPACING_MILLIS) {
            canvas.drawText(EPGUtil.getShortHHmmTimeFromTimeStamp(label), xOf(label) + mChannelLayoutPadding / 2f,
                    textY, mSmallPaint);
        }
        // mSmallPaint is also used for event and channel text, so its colour is put back.
        mSmallPaint.setColor(COLOR_TEXT_SECONDARY);
        canvas.restore();
    }

    /**
     * The cached logo of this URL, or null while it loads (the grid is drawn again once it is
     * there) or when there is none.
     */
    private Bitmap channelLogo(String url) {
        // No URL means the number and name are drawn instead.
        if (url == null || url.isEmpty()) {
            return null;
        }
        Bitmap logo = mChannelImageCache.get(url);
        // A load starts only once per URL; while it is pending this returns null.
        if (logo == null && !mChannelImageTargets.containsKey(url)) {
            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // The next draw picks the bitmap from the cache.
                    mChannelImageCache.put(url, resource);
                    invalidate();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // Glide may reuse a cleared bitmap, so it is dropped; the target stays
                    // recorded, so the URL is not requested again.
                    mChannelImageCache.remove(url);
                }
            };
            mChannelImageTargets.put(url, target);
            // Requested at the size of a channel cell.
            EPGUtil.loadImageInto(getContext(), url, mChannelLayoutWidth, mChannelLayoutHeight, target);
        }
        return logo;
    }

    // ===========================================
    // Touch
    // ===========================================

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures go to the detector first; unused events fall back to the View.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // True while a scroll or fling runs; the values are clamped to the current limits before
        // use.
        if (mScroller.computeScrollOffset()) {
            mScrollX = clamp(mScroller.getCurrX(), mMaxScrollX);
            mScrollY = clamp(mScroller.getCurrY(), mMaxScrollY);
            postInvalidateOnAnimation();
        }
    }

    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            // Stops any animation so a touch halts a fling; returning true only with data lets the
            // detector see the rest of the gesture.
            mScroller.forceFinished(true);
            return mEPGData != null && mEPGData.hasData();
        }

        @Override
        public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            // The distance is the previous position minus the new one, so adding it moves the
            // content with the finger.
            mScrollX = clamp(mScrollX + (int) distanceX, mMaxScrollX);
            mScrollY = clamp(mScrollY + (int) distanceY, mMaxScrollY);
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
            // Velocities are negated because the offset grows against the finger's direction; the
            // bounds keep the fling inside the content.
            mScroller.fling(mScrollX, mScrollY, (int) -velocityX, (int) -velocityY, 0, mMaxScrollX, 0, mMaxScrollY);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            // Taps on the time bar are ignored.
            if (mEPGData == null || !mEPGData.hasData() || e.getY() < mTimeBarHeight) {
                return false;
            }
            // Turns the tap's y into content coordinates and a row index: at density 1, a tap at y
            // 150 with no scroll gives (150 - 32) / 58 = 2.
            int channel = (int) (e.getY() - mTimeBarHeight + mScrollY) / (mChannelLayoutHeight + mChannelLayoutMargin);
            if (channel >= mEPGData.getChannelCount()) {
                return false;
            }
            // The channel column reports a channel click and leaves the selection alone.
            if (e.getX() < mChannelLayoutWidth) {
                if (mClickListener != null) {
                    mClickListener.onChannelClicked(channel, mEPGData.getChannel(channel));
                }
                return true;
            }
            // Turns the tap's x into a time the same way xOffsetOf works, in reverse.
            long time = timeAtOffset((int) e.getX() - programAreaStart() + mScrollX);
            List<EPGEvent> events = mEPGData.getEvents(channel);
            for (int i = 0; events != null && i < events.size(); i++) {
                EPGEvent event = events.get(i);
                // A tap in a gap between events, or past the last one, returns false.
                if (event.getStartTimeUtcMillis() <= time && time < event.getEndTimeUtcMillis()) {
                    // No horizontal scroll, so the grid stays where it was tapped.
                    select(channel, i, false);
                    if (mClickListener != null) {
                        mClickListener.onEventClicked(channel, i, event);
                    }
                    return true;
                }
            }
            return false;
        }
    }
}
