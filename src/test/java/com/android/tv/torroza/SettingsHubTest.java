/*
 * Opens the TV settings and favourite screens directly with Robolectric, each from freshly reset
 * process singletons, and drives them through leanback's GuidedStep and preference fragments
 * rather than by key presses. open builds and idles an activity, step finds the guided step on
 * show, and ok clicks its OK button. type sets an action's edit text and returns the id leanback
 * should move to next: ACTION_ID_CURRENT means the input was refused and focus stays, and
 * ACTION_ID_NEXT means it was accepted. Data is set up through the app's own singletons
 * (addChannels, addFavGroup, AppSettings). It is read back from the database handler, the channel
 * list manager and a fresh AppSettings, so each check sees what was stored, not only what a screen
 * shows.
 */
package com.android.tv.torroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.ui.about.tv.AboutDongleActivity;
import com.android.tv.torroza.ui.about.tv.AboutDongleFragment;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.fav.tv.ChListEditorActivity;
import com.android.tv.torroza.ui.fav.tv.CreateFavGroupActivity;
import com.android.tv.torroza.ui.fav.tv.FavChannelOptionsFragment;
import com.android.tv.torroza.ui.fav.tv.FavChannelChooseGroupActivity;
import com.android.tv.torroza.ui.fav.tv.FavGroupEditorActivity;
import com.android.tv.torroza.ui.fav.tv.FavGroupEditorFragment;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.parental.tv.ParentalRatingActivity;
import com.android.tv.torroza.ui.pin.tv.PinWindowActivity;
import com.android.tv.torroza.ui.player.AutoLanguageSettingsActivity;
import com.android.tv.torroza.ui.player.AutoLanguageSettingsFragment;
import com.android.tv.torroza.ui.player.PlayerMenuActivity;
import com.android.tv.torroza.ui.settings.AppSettingsActivity;
import com.android.tv.torroza.ui.userguide.tv.UserGuideActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J14-J18 and J25 and the PIN and favourite-group rules, on the TV screens the settings hub opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class SettingsHubTest {
    /**
     * Settings object used to store a PIN before a screen opens; checks read through a new
     * AppSettings instead.
     */
    private AppSettings settings;

    @Before
    public void fresh() throws Exception {
        FirstStartTest.freshProcess();
        settings = new AppSettings(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs every main-looper task already due, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies the given extras into an explicit intent for the class; null means no extras.
     */
    private static <A extends Activity> A open(Class<A> type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup takes the activity through create, start and resume, and idle then runs what those
        // posted.
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static GuidedStepSupportFragment step(Activity activity) {
        // The activity must be a FragmentActivity, since the step is looked up in its support
        // fragment manager.
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(((FragmentActivity) activity).getSupportFragmentManager());
    }

    /** Types into an editable action and presses the keyboard's Next, as leanback hands it on. */
    private static long type(GuidedStepSupportFragment step, long actionId, String text) {
        GuidedAction action = step.findActionById(actionId);
        action.setEditTitle(text);
        // The returned id is how the fragment would move focus after the edit, which the tests use
        // to tell accepted from refused input.
        long next = step.onGuidedActionEditedAndProceed(action);
        idle();
        return next;
    }

    private static boolean okEnabled(GuidedStepSupportFragment step) {
        // Looks OK up among the button actions, where GuidedStep keeps it apart from the list
        // actions.
        return step.findButtonActionById(GuidedAction.ACTION_ID_OK).isEnabled();
    }

    private static void ok(GuidedStepSupportFragment step) {
        step.onGuidedActionClicked(step.findButtonActionById(GuidedAction.ACTION_ID_OK));
        idle();
    }

    /**
     * Stores count OTT TV channels on transport 1. With count 3 they get service ids 101, 102 and
     * 103, numbers 1 to 3 and names Channel 1 to Channel 3.
     */
    private static void addChannels(int count) {
        ArrayList<ChannelCard> cards = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            ChannelCard card = new ChannelCard();
            card.setsId(100 + i);
            card.setTpId(1);
            card.setProgIdx(i);
            card.setLcn(i);
            card.setChannelNumber(i);
            card.setChName("Channel " + i);
            card.setChannelType("TV");
            card.setTunerType("TYPE_OTT");
            cards.add(card);
        }
        ChannelListManager.getInstance().addChannelListToDatabase(cards);
    }

    /**
     * Opens the choose-group screen for one channel with type "add" or "remove" and clicks the
     * first action whose title ends with the group name; it throws if no action matches.
     */
    private static void chooseGroup(String type, int sId, String group) {
        Intent extras = new Intent().putExtra("s_id", sId).putExtra("ts_id", 1).putExtra("type", type);
        FavChannelChooseGroupActivity activity = open(FavChannelChooseGroupActivity.class, extras);
        GuidedStepSupportFragment step = step(activity);
        for (GuidedAction action : step.getActions()) {
            if (action.getTitle().toString().endsWith(group)) {
                step.onGuidedActionClicked(action);
                idle();
                return;
            }
        }
        throw new AssertionError("no action for group " + group + " in " + type);
    }

    /** The shown preference screen of a settings host (each keeps its attached screens on a stack). */
    private static PreferenceFragment prefs(Class<?> host) {
        idle();
        // Reads the host class's static stack "fragments" and returns its top, the screen attached
        // last.
        Stack<?> screens = ReflectionHelpers.getStaticField(host, "fragments");
        return (PreferenceFragment) screens.peek();
    }

    /**
     * Names of the channels the manager returns for the given group, in its order.
     */
    private static List<String> groupChannels(String group) {
        List<String> names = new ArrayList<>();
        for (ChannelCard card : ChannelListManager.getInstance().getChannelListFromDatabase(group)) {
            names.add(card.getChName());
        }
        return names;
    }

    /**
     * J14: a group is created in CreateFavGroupActivity, two channels are added to it and one removed again
     * through FavChannelChooseGroupActivity (the editor grid's add/remove), and the player's lists see the
     * group; the group editor then renames and deletes it.
     */
    @Test
    public void j14FavouriteGroupIsCreatedFilledRenamedAndDeleted() {
        // Channels 101 to 103 exist on transport 1, so the group can take two of them.
        addChannels(3);
        CreateFavGroupActivity create = open(CreateFavGroupActivity.class, null);
        GuidedStepSupportFragment name = step(create);
        // Action 1 is the name field; a four-letter name passes the length rule.
        type(name, 1, "Kids");
        ok(name);
        assertEquals(List.of("Kids"), ChannelsAndProgramsDBHandler.getInstance().getAllFavGroup());

        // Adds 101, adds 102 and removes 101 again, so only Channel 2 is left.
        chooseGroup("add", 101, "Kids");
        chooseGroup("add", 102, "Kids");
        chooseGroup("remove", 101, "Kids");
        assertEquals(List.of("Channel 2"), groupChannels("Kids"));
        // The group must also appear in the static bouquet names the player's lists read.
        assertTrue(ChannelsAndBouquetsDBOperations.userBouquetNames.contains("Kids"));

        Intent extras = new Intent().putExtra("Group_Name", "Kids");
        Activity editor = open(FavGroupEditorActivity.class, extras);
        // callChangeListener runs the rename listener as if the user confirmed the new name; the
        // editor closes itself afterwards.
        EditTextPreference rename = prefs(FavGroupEditorFragment.class).findPreference("prefs_rename_title");
        rename.callChangeListener("Family");
        assertTrue(editor.isFinishing());
        assertEquals(List.of("Family"), ChannelsAndProgramsDBHandler.getInstance().getAllFavGroup());

        editor = open(FavGroupEditorActivity.class, new Intent().putExtra("Group_Name", "Family"));
        PreferenceFragment prefs = prefs(FavGroupEditorFragment.class);
        // The yes entry deletes the group shown by the editor, now called Family, and closes the
        // editor.
        prefs.onPreferenceTreeClick(prefs.findPreference("prefs_yes"));
        assertTrue(editor.isFinishing());
        assertTrue(ChannelsAndProgramsDBHandler.getInstance().getAllFavGroup().isEmpty());
    }

    /** J14 on a phone: a channel added to a group from the editor's grid is offered for removal from it. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-port-mdpi")
    public void j14PhoneRemoveListsTheGroupTheChannelWasAddedTo() {
        // The group exists but no channel is stored; the screens work from the service and
        // transport ids in the extras.
        ChannelsAndProgramsDBHandler.getInstance().addFavGroup("Kids");
        Intent extras = new Intent().putExtra("s_id", 101).putExtra("ts_id", 1).putExtra("type", "add");
        RecyclerView grid = open(FavChannelChooseGroupActivity.class, extras).findViewById(R.id.rvFavEditorChooseGroup);
        // Clicks the child at index 4 of the add grid, then the same extras are reused with type
        // switched to remove.
        grid.getChildAt(4).performClick();
        idle();
        extras.putExtra("type", "remove");
        grid = open(FavChannelChooseGroupActivity.class, extras).findViewById(R.id.rvFavEditorChooseRemoveGroup);
        // The remove grid must list exactly one group, the one the channel was just added to, and
        // clicking it leaves the channel in no group.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        assertTrue(ChannelsAndProgramsDBHandler.getInstance().getChannelUserFavGroups(101, 1).isEmpty());
    }

    /** J14 from the phone's player menu: Add to favourites, then a group, puts the playing channel (service and transport) in it. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-port-mdpi")
    public void j14PhonePlayerMenuAddsThePlayingChannelToAGroup() {
        addChannels(1);
        // The single stored channel, service 101 on transport 1, is passed to the menu as the
        // playing channel.
        ChannelCard playing = ChannelListManager.getInstance().getChannelListFromDatabase("TV").get(0);
        Activity menu = open(PlayerMenuActivity.class, new Intent().putExtra("VLC_CURRENT_CHANNEL", playing));
        menu.findViewById(R.id.linAddtoFavList).performClick();
        // Picks the first item of the group list the Add to favourites entry opens; the menu then
        // closes.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertTrue(menu.isFinishing());
        assertEquals(1, ChannelsAndProgramsDBHandler.getInstance().getChannelUserFavGroups(101, 1).size());
    }

    /** A group name needs four characters: empty and short names keep OK disabled; a taken name is refused. */
    @Test
    public void favouriteGroupNameRules() {
        GuidedStepSupportFragment name = step(open(CreateFavGroupActivity.class, null));
        // An empty name and the three-letter Kid are refused with OK left disabled; the
        // four-letter News is accepted and enables OK.
        assertEquals(GuidedAction.ACTION_ID_CURRENT, type(name, 1, ""));
        assertFalse(okEnabled(name));
        assertEquals(GuidedAction.ACTION_ID_CURRENT, type(name, 1, "Kid"));
        assertFalse(okEnabled(name));
        assertEquals(GuidedAction.ACTION_ID_NEXT, type(name, 1, "News"));
        assertTrue(okEnabled(name));
        // Shortening the name again disables OK once more, so the rule is checked on every edit.
        type(name, 1, "Kid");
        assertFalse(okEnabled(name));
        type(name, 1, "News");
        ok(name);

        // A second create with the taken name News stores nothing new and raises the failure alert
        // instead.
        CreateFavGroupActivity again = open(CreateFavGroupActivity.class, null);
        name = step(again);
        type(name, 1, "News");
        ok(name);
        assertEquals(List.of("News"), ChannelsAndProgramsDBHandler.getInstance().getAllFavGroup());
        assertEquals(again.getString(R.string.string_app_fav_group_frag_failed_alert_title),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** J14: a group's card in the channel-list editor's options opens that group's editor and locks no channel. */
    @Test
    public void j14GroupCardOpensItsEditor() {
        addChannels(2);
        ChannelsAndProgramsDBHandler.getInstance().addFavGroup("Kids");
        ChannelsAndProgramsDBHandler.getInstance().addFavGroup("News");
        ChListEditorActivity editor = open(ChListEditorActivity.class, null);
        // Runs 100 ms of delayed work so the editor's rows are filled before a header is selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BrowseSupportFragment browse = (BrowseSupportFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Selects the last header; the test expects its main fragment to be the favourite options
        // page.
        browse.setSelectedPosition(browse.getAdapter().size() - 1);
        idle();
        FavChannelOptionsFragment options = (FavChannelOptionsFragment) browse.getMainFragment();
        CardModel news = null;
        // Searches every row's cards for the one titled News; news stays null if there is none.
        for (int r = 0; r < options.getAdapter().size(); r++) {
            ObjectAdapter cards = ((ListRow) options.getAdapter().get(r)).getAdapter();
            for (int i = 0; i < cards.size(); i++) {
                if ("News".equals(((CardModel) cards.get(i)).getTitle())) {
                    news = (CardModel) cards.get(i);
                }
            }
        }
        // Calls the click listener directly with the card and null for the viewholders and row.
        options.getOnItemViewClickedListener().onItemClicked(null, news, null, null);
        idle();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(FavGroupEditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("News", started.getStringExtra("Group_Name"));
        // Opening a group's editor must leave every TV channel's parental flag at 0.
        for (ChannelCard card : ChannelListManager.getInstance().getChannelListFromDatabase("TV")) {
            assertEquals(0, card.getIsParental());
        }
    }

    /** J15: the PIN window lets the settings through (result 20) only with the stored PIN; a rating is saved. */
    @Test
    public void j15PinWindowOpensSettingsOnlyWithTheStoredPin() {
        settings.setParentalControlPin(1234);
        PinWindowActivity pin = open(PinWindowActivity.class, null);
        GuidedStepSupportFragment step = step(pin);
        // The wrong PIN 4321 keeps the window open and shows the incorrect-PIN toast.
        type(step, 1, "4321");
        ok(step);
        assertFalse(pin.isFinishing());
        assertEquals(pin.getString(R.string.string_app_pin_window_fragment_incorrect_pin), ShadowToast.getTextOfLatestToast());
        type(step, 1, "1234");
        ok(step);
        assertTrue(pin.isFinishing());
        // Result 20 is the code that lets the caller open the settings.
        assertEquals(20, shadowOf(pin).getResultCode());

        // the rating the editor's options open: an age is saved only with OK
        ParentalRatingActivity rating = open(ParentalRatingActivity.class, null);
        GuidedStepSupportFragment ages = step(rating);
        // The action id is the age: choosing id 12 and then OK stores rating 12.
        ages.onGuidedActionClicked(ages.findActionById(12));
        assertTrue(okEnabled(ages));
        ok(ages);
        assertEquals(12, new AppSettings(RuntimeEnvironment.getApplication()).getParentalControlRating());
    }

    /**
     * PIN change in the app settings (LockPinSetupFragment): a wrong old PIN keeps the focus on it, a new PIN and
     * a confirmation that differ keep OK disabled, and only a matching pair after the right old PIN is saved.
     */
    @Test
    public void pinChangeRules() {
        settings.setParentalControlPin(1234);
        AppSettingsActivity app = open(AppSettingsActivity.class, null);
        GuidedStepSupportFragment settingsStep = (GuidedStepSupportFragment)
                app.getSupportFragmentManager().findFragmentById(R.id.cardsFragment);
        // Action 1 of the settings list opens the PIN change step, which then becomes the current
        // guided step.
        settingsStep.onGuidedActionClicked(settingsStep.findActionById(1));
        idle();
        GuidedStepSupportFragment change = step(app);
        // Fields 1, 2 and 3 are the old PIN, the new PIN and its confirmation; a wrong old PIN is
        // refused and its description shows the error.
        assertEquals(GuidedAction.ACTION_ID_CURRENT, type(change, 1, "1111"));
        assertEquals(app.getString(R.string.string_app_lock_pin_fragment_desc_current_old_pin_incorrect),
                change.findActionById(1).getDescription().toString());
        // A matching new pair still leaves OK disabled while the old PIN is wrong.
        type(change, 2, "5678");
        type(change, 3, "5678");
        assertFalse(okEnabled(change));
        assertEquals(GuidedAction.ACTION_ID_NEXT, type(change, 1, "1234"));
        // The two-digit 55 is refused as a new PIN, and 5678 is accepted.
        assertEquals(GuidedAction.ACTION_ID_CURRENT, type(change, 2, "55"));
        assertEquals(GuidedAction.ACTION_ID_NEXT, type(change, 2, "5678"));
        // A confirmation that differs from the new PIN shows the mismatch toast and keeps OK
        // disabled.
        type(change, 3, "5679");
        assertFalse(okEnabled(change));
        assertEquals(app.getString(R.string.string_app_lock_pin_fragment_toast_pin_confirmation_not_match),
                ShadowToast.getTextOfLatestToast());
        type(change, 3, "5678");
        assertTrue(okEnabled(change));
        ok(change);
        assertEquals(5678, new AppSettings(RuntimeEnvironment.getApplication()).getParentalControlPin());
    }

    /**
     * J16: the info-bar timeout, the idle time and a check box are saved as they change and show again when the
     * settings are opened anew.
     */
    @Test
    public void j16AppSettingsAreSavedAndShownAgain() {
        AppSettingsActivity app = open(AppSettingsActivity.class, null);
        GuidedStepSupportFragment step = (GuidedStepSupportFragment)
                app.getSupportFragmentManager().findFragmentById(R.id.cardsFragment);
        // Action 2 takes the info-bar timeout in seconds; typing 9 must store 9000 ms.
        type(step, 2, "9");
        step.setSelectedActionPosition(2);
        // Clicking the action at position 2 must leave it checked and store an idle timeout of 6
        // h, 6*60*60*1000 = 21,600,000 ms.
        step.onGuidedActionClicked(step.getActions().get(2));
        GuidedAction stop = step.findActionById(5);
        // Flips action 5 from whatever state it starts in before the click, so the test does not
        // depend on the stored default; its state after the click is then the expected value.
        stop.setChecked(!stop.isChecked());
        step.onGuidedActionClicked(stop);
        boolean stopChecked = stop.isChecked();

        AppSettings saved = new AppSettings(RuntimeEnvironment.getApplication());
        assertEquals(9000, saved.getInfoBarTimeout());
        assertEquals(6 * 60 * 60 * 1000, saved.getIdleTimeout());
        assertEquals(stopChecked, saved.isStopVideoOnMenu());
        // A new settings screen must show the stored values again.
        step = (GuidedStepSupportFragment) open(AppSettingsActivity.class, null)
                .getSupportFragmentManager().findFragmentById(R.id.cardsFragment);
        assertEquals("9", step.findActionById(2).getEditTitle().toString());
        assertTrue(step.getActions().get(2).isChecked());
        assertEquals(stopChecked, step.findActionById(5).isChecked());
    }

    /**
     * J17: the first audio and subtitle languages chosen in AutoLanguageSettingsActivity are saved into the
     * options the player is given for the next channel.
     */
    @Test
    public void j17LanguagesAreSavedForThePlayer() {
        open(AutoLanguageSettingsActivity.class, null);
        PreferenceFragment languages = prefs(AutoLanguageSettingsFragment.class);
        // Sets the first audio language to deu and the first subtitle language to fra through
        // their change listeners.
        languages.findPreference("prefs_player_list_audio_lang1").callChangeListener("deu");
        languages.findPreference("prefs_player_list_subtitles_lang1").callChangeListener("fra");

        // VlcVideoPlayerActivity.onCreate hands these two options to the player of each channel it opens
        AppSettings saved = new AppSettings(RuntimeEnvironment.getApplication());
        // The second and third languages are taken from the stored settings, so only the first
        // entry is pinned down. With audio, for example, the option reads --audio-language=deu
        // followed by the other two names.
        assertEquals("--audio-language=deu," + saved.getAudioLang2Name() + "," + saved.getAudioLang3Name(),
                saved.getPrefAudioLang());
        assertEquals("--sub-language=fra," + saved.getSubLang2Name() + "," + saved.getSubLang3Name(),
                saved.getPrefSubLang());
    }

    /**
     * J18 without a dongle: About shows the app's versions, and "Delete channels" empties the channel list in
     * the database and in the lists the menus read.
     */
    @Test
    public void j18DeleteChannelsEmptiesTheList() {
        addChannels(2);
        // The static channel count must follow the database, both after adding and after the
        // delete.
        assertEquals(2, ChannelsAndBouquetsDBOperations.allChannelsCount);
        AboutDongleActivity about = open(AboutDongleActivity.class, null);
        PreferenceFragment info = prefs(AboutDongleFragment.class);
        // The version entry's summary must start with "UI: ".
        assertTrue(info.findPreference("prefs_about_tivicon_app_ver_key").getSummary().toString().startsWith("UI: "));
        // A click on the delete entry must empty the list for "ALL", reset the static count to 0
        // and show the reset toast.
        info.onPreferenceTreeClick(info.findPreference("prefs_delete_channels_key"));
        assertTrue(ChannelListManager.getInstance().getChannelListFromDatabase("ALL").isEmpty());
        assertEquals(0, ChannelsAndBouquetsDBOperations.allChannelsCount);
        assertEquals(about.getString(R.string.string_app_dongle_check_activity_factory_reset_channels_msg),
                ShadowToast.getTextOfLatestToast());
    }

    /** J25: a guide topic pages through with Next and its last page closes the guide steps with OK. */
    @Test
    public void j25UserGuidePagesThrough() {
        UserGuideActivity guide = open(UserGuideActivity.class, null);
        GuidedStepSupportFragment menu = (GuidedStepSupportFragment)
                guide.getSupportFragmentManager().findFragmentById(R.id.guide_frame);
        // Takes the sub-action titled with the parental-control string from any topic; if several
        // matched, the last one found would be used.
        GuidedAction parental = null;
        for (GuidedAction topic : menu.getActions()) {
            // Topics without sub-actions count as having none.
            for (GuidedAction sub : topic.getSubActions() == null ? List.<GuidedAction>of() : topic.getSubActions()) {
                if (sub.getTitle().toString().equals(guide.getString(R.string.string_app_menu_settings_fragment_parental_control))) {
                    parental = sub;
                }
            }
        }
        menu.onSubGuidedActionClicked(parental);
        idle();
        List<String> pages = new ArrayList<>();
        // Each of the three pages is advanced by clicking its first action, and each page's class
        // name is recorded.
        for (int i = 0; i < 3; i++) {
            GuidedStepSupportFragment page = step(guide);
            pages.add(page.getClass().getSimpleName());
            page.onGuidedActionClicked(page.getActions().get(0));
            idle();
        }
        assertEquals(List.of("GuideParentalControlFirstFragment", "GuideParentalControlSecondFragment",
                "GuideParentalControlThirdFragment"), pages);
        // After the third page the guide frame must hold the same menu fragment it started with.
        assertEquals(menu, guide.getSupportFragmentManager().findFragmentById(R.id.guide_frame));
    }
}
