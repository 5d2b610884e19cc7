/*
 * Builds the screen of playback performance settings and writes each choice straight into one
 * AppSettings instance that every instance of the fragment shares. onCreateView inflates the
 * layout, gives each row a click handler that opens a dialog, and binds four checkboxes that save
 * on every toggle. Each list dialog pairs display labels with stored codes, preselects the saved
 * entry, and on a tap saves the list position and the mapped code, then closes. Every dialog is
 * built on the static context of MobileAdvancedSettingsActivity, and the header is set through its
 * static txtHeader, so that activity must have set both first. The reset row restores defaults and
 * finishes the host activity.
 */
package com.android.tv.torroza.tv2smartMobile.settings;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.tv2smartMobile.settings.about.MobileAdvancedSettingsActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.Utils;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings page hosted by MobileAdvancedSettingsActivity. All reads and writes go through the
 * static mAppSettings, so the page has no state of its own beyond view references.
 */
public class MobilePerformanceSettingsFragment extends Fragment {

    private static final String TAG = MobilePerformanceSettingsFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Created once, when the class is initialised, from the application singleton. The application
     * instance must therefore exist before this class is first touched, and every instance of the
     * fragment reads and writes the same object.
     */
    private static final AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

    MaterialCheckBox checkboxFrameSkip, checkboxTimeStretch, checkboxTrustInStreamPcr, checkboxDirectRender;
    public static FragmentManager manager;
    View generalView;
    /**
     * Clickable rows. Each row opens one dialog, except linResetDefault, which resets every
     * setting.
     */
    LinearLayout linHwDecodingAcc
            , linUseOpenGLAcc
            , linForceVideoChroma
            , linDeblockingFilter
            , linDeinterlace
            , linDeinterlaceMode
            , linAudioDesync
            , linCustomCmd
            , linResetDefault;

    /**
     * Inflates the layout, attaches the row handlers and loads each checkbox from its stored
     * value. Nothing is saved here until the user acts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        generalView = inflater.inflate(R.layout.mobile_performance_settings, container, false);

        // Writes to a static TextView owned by the host activity. If that field has not been set
        // yet, this line fails.
        MobileAdvancedSettingsActivity.txtHeader.setText(getString(R.string.string_app_about_dongle_prefs_about_performance_title_category));

        linHwDecodingAcc = generalView.findViewById(R.id.linHwDecodingAcc);
        linUseOpenGLAcc = generalView.findViewById(R.id.linUseOpenGLAcc);
        linForceVideoChroma = generalView.findViewById(R.id.linForceVideoChroma);
        linDeblockingFilter = generalView.findViewById(R.id.linDeblockingFilter);
        linDeinterlace = generalView.findViewById(R.id.linDeinterlace);
        linDeinterlaceMode = generalView.findViewById(R.id.linDeinterlaceMode);
        linAudioDesync = generalView.findViewById(R.id.linAudioDesync);
        linCustomCmd = generalView.findViewById(R.id.linCustomCmd);
        linResetDefault = generalView.findViewById(R.id.linResetDefault);

        linHwDecodingAcc.setOnClickListener(v -> displayHwDecode());
        linUseOpenGLAcc.setOnClickListener(v -> displayUseOpenGL());
        linForceVideoChroma.setOnClickListener(v -> displayForceVideoChroma());
        linDeblockingFilter.setOnClickListener(v -> displayDeblock());
        linDeinterlace.setOnClickListener(v -> displayDeinterlace());
        linDeinterlaceMode.setOnClickListener(v -> displayDeinterlaceMode());
        linAudioDesync.setOnClickListener(v -> displayAudioDesync());
        linCustomCmd.setOnClickListener(v -> displayCustomCMD());
        // The checkboxes on this page were loaded before the reset. Finishing the activity keeps
        // them from showing the old values after defaults are restored.
        linResetDefault.setOnClickListener(v -> {
            mAppSettings.resetToDefaults();
            requireActivity().finish();
        });

        checkboxFrameSkip = generalView.findViewById(R.id.checkboxFrameSkip);
        checkboxTimeStretch = generalView.findViewById(R.id.checkboxTimeStretch);
        checkboxTrustInStreamPcr = generalView.findViewById(R.id.checkboxTrustInStreamPcr);
        checkboxDirectRender = generalView.findViewById(R.id.checkboxDirectRender);

        /*Frame Drop*/
        checkboxFrameSkip.setChecked(mAppSettings.useFrameSkip());
        // setChecked runs before the listener is attached, so loading the stored value does not
        // write it straight back. Putting the listener first would cause a save on every load.
        checkboxFrameSkip.setOnCheckedChangeListener((buttonView, isChecked) -> mAppSettings.setFrameSkip(isChecked));

        /*Time Stretch Audio*/
        checkboxTimeStretch.setChecked(mAppSettings.useTimeStretch());
        checkboxTimeStretch.setOnCheckedChangeListener((buttonView, isChecked) -> mAppSettings.setTimeStretch(isChecked));

        /*Trust in-stream PCR*/
        checkboxTrustInStreamPcr.setChecked(mAppSettings.useTrustInStreamPCR());
        checkboxTrustInStreamPcr.setOnCheckedChangeListener((buttonView, isChecked) -> mAppSettings.setTrustInStreamPCR(isChecked));

        /*Use Direct Rendering*/
        checkboxDirectRender.setChecked(mAppSettings.useDirectRendering());
        checkboxDirectRender.setOnCheckedChangeListener((buttonView, isChecked) -> mAppSettings.setDirectRendering(isChecked));

        return generalView;
    }

    /**
     * Dialog for hardware decoding. Positions map to codes as Automatic→-1, Disabled→0,
     * Decoding→1, Full→2. For example, tapping the third entry saves item 2 and mode 1, so the
     * saved index and the code are never the same number.
     */
    private void displayHwDecode() {
        Integer[] encodings = new Integer[]{-1, 0, 1, 2};
        String[] decode = new String[]{
                getString(R.string.automatic),
                getString(R.string.string_app_about_dongle_prefs_about_performance_hardware_acceleration_disabled),
                getString(R.string.string_app_about_dongle_prefs_about_performance_hardware_acceleration_decoding),
                getString(R.string.string_app_about_dongle_prefs_about_performance_hardware_acceleration_full)
        };

        // Insertion order is kept, so the order of keySet matches the decode array, and a list
        // position can be used as the index into both. The keys are the translated labels, so two
        // identical labels would merge into one entry and shift the later positions.
        Map<String, Integer> mapping = new LinkedHashMap<>(4);
        int i = 0;
        for (String charset : decode) {
            mapping.put(charset, encodings[i]);
            i++;
        }

        // These are the labels in display order. The same array is used to map a tapped position
        // back to its label.
        CharSequence[] dialogItems = mapping.keySet().toArray(new CharSequence[mapping.keySet().size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(MobileAdvancedSettingsActivity.context,R.style.CreTVDialogTheme);
        builder.setTitle(getString(R.string.string_app_about_dongle_prefs_hw_decoding_accel_title));
        // The saved index, not the mode code, chooses the preselected entry. An index outside 0..3
        // shows no entry checked (for -1) or goes past the list.
        int mCurrentIndex = mAppSettings.getHardwareAccelerationItem();
        // This callback is empty. Taps are handled by the ListView listener set in the show
        // listener below, which replaces the item click handling the builder installs.
        builder.setSingleChoiceItems(dialogItems, mCurrentIndex, (dialog, which) -> {
        });

        AlertDialog dialog = builder.create();
        // The ListView is fetched only once the dialog is showing, so the custom selector and tap
        // handler are attached at that point.
        dialog.setOnShowListener(dialogInterface -> {
            ListView lw = ((AlertDialog) dialogInterface).getListView();

            // The selector is filled and stroked in the same blue, so the pressed entry looks like
            // one solid blue block.
            GradientDrawable shape = new GradientDrawable();
            shape.mutate();
            shape.setStroke(3, getResources().getColor(R.color.color_torroza_blue));
            shape.setColor(getResources().getColor(R.color.color_torroza_blue));
            lw.setSelector(shape);

            // Looks up the label and its code for the tapped position. The Integer code becomes a
            // String for logging and is parsed back to int before saving.
            lw.setOnItemClickListener((parent, view, position, id) -> {
                String hwKey = String.valueOf(dialogItems[position]);
                String hwValue = String.valueOf(mapping.get(dialogItems[position]));

                // The position is saved separately from the code so the next dialog can preselect
                // it without reverse-mapping the code.
                mAppSettings.setHardwareAccelerationItem(position);
                Log("hwKey = " + hwKey);
                Log("hwValue = " + hwValue);
                mAppSettings.setHardwareAccelerationMode(Integer.parseInt(hwValue));
                dialog.dismiss();
            });
        });
        // The window background is replaced before showing. setLayout comes after show() because
        // it gives the window a fixed 700 by 500 pixel size once it is displayed.
        dialog.getWindow().setBackgroundDrawable(Utils.customView(getResources().getColor(R.color.detail_view_actionbar_background)));
        dialog.show();
        dialog.getWindow().setLayout(700, 500);
    }

    /**
     * Dialog for OpenGL use, with the same flow as displayHwDecode. The codes are Automatic→-1,
     * On→1, Off→0, so position 1 saves 1 but position 2 saves 0.
     */
    private void displayUseOpenGL() {
        Integer[] encodings = new Integer[]{-1, 1, 0};
        String[] decode = new String[]{
                getString(R.string.string_app_about_dongle_prefs_about_performance_opengl_automatic),
                getString(R.string.string_app_about_dongle_prefs_about_performance_opengl_on),
                getString(R.string.string_app_about_dongle_prefs_about_performance_opengl_off)
        };

        Map<String, Integer> mapping = new LinkedHashMap<>(3);
        int i = 0;
        for (String charset : decode) {
            mapping.put(charset, encodings[i]);
            i++;
        }

        CharSequence[] dialogItems = mapping.keySet().toArray(new CharSequence[mapping.keySet().size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(MobileAdvancedSettingsActivity.context,R.style.CreTVDialogTheme);
        builder.setTitle(getString(R.string.string_app_about_dongle_prefs_about_performance_opengl_title));
        // The saved list position picks the checked entry, whatever code was stored with it.
        int mCurrentIndex = mAppSettings.getOpenGlItem();
        builder.setSingleChoiceItems(dialogItems, mCurrentIndex, (dialog, which) -> {
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            ListView lw = ((AlertDialog) dialogInterface).getListView();

            GradientDrawable shape = new GradientDrawable();
            shape.mutate();
            shape.setStroke(3, getResources().getColor(R.color.color_torroza_blue));
            shape.setColor(getResources().getColor(R.color.color_torroza_blue));
            lw.setSelector(shape);

            lw.setOnItemClickListener((parent, view, position, id) -> {
                String openGlKey = String.valueOf(dialogItems[position]);
                String openGlValue = String.valueOf(mapping.get(dialogItems[position]));

                // Both the position and the mapped code are saved. Setting only one would make the
                // preselection and the actual mode disagree.
                mAppSettings.setOpenGlItem(position);
                Log("openGlKey = " + openGlKey);
                Log("openGlValue = " + openGlValue);
                mAppSettings.setOpenGlMode(Integer.parseInt(openGlValue));
                dialog.dismiss();
            });
        });
        dialog.getWindow().setBackgroundDrawable(Utils.customView(getResources().getColor(R.color.detail_view_actionbar_background)));
        dialog.show();
        dialog.getWindow().setLayout(700, 500);
    }

    /**
     * Dialog for a forced video chroma. The labels are fixed text rather than resources. The
     * stored value is the four-character code paired with each label, for example RGB 16-bit→RV16,
     * saved as a String rather than parsed to int.
     */
    private void displayForceVideoChroma() {
        String[] encodings = new String[]{"RV32", "RV16", "YV12"};
        String[] decode = new String[]{"RGB 32-bit", "RGB 16-bit", "YUV"};

        Map<String, String> mapping = new LinkedHashMap<>(3);
        int i = 0;
        for (String charset : decode) {
            mapping.put(charset, encodings[i]);
            i++;
        }

        CharSequence[] dialogItems = mapping.keySet().toArray(new CharSequence[mapping.keySet().size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(MobileAdvancedSettingsActivity.context,R.style.CreTVDialogTheme);
        builder.setTitle(getString(R.string.string_app_about_dongle_prefs_about_performance_chroma_format));
        // The saved position, not the chroma string, picks the checked entry.
        int mCurrentIndex = mAppSettings.getForceVideoChromaItem();
        builder.setSingleChoiceItems(dialogItems, mCurrentIndex, (dialog, which) -> {
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            ListView lw = ((AlertDialog) dialogInterface).getListView();

            GradientDrawable shape = new GradientDrawable();
            shape.mutate();
            shape.setStroke(3, getResources().getColor(R.color.color_torroza_blue));
            shape.setColor(getResources().getColor(R.color.color_torroza_blue));
            lw.setSelector(shape);

            lw.setOnItemClickListener((parent, view, position, id) -> {
                String chromaKey = String.valueOf(dialogItems[position]);
                String chromaValue = String.valueOf(mapping.get(dialogItems[position]));

                mAppSettings.setForceVideoChromaItem(position);
                Log("chromaKey = " + chromaKey);
                Log("chromaValue = " + chromaValue);

                // The chroma code is saved as text. Unlike the numeric dialogs, there is no
                // Integer.parseInt step.
                mAppSettings.setVideoChroma(chromaValue);
                dialog.dismiss();
            });
        });
        dialog.getWindow().setBackgroundDrawable(Utils.customView(getResources().getColor(R.color.detail_view_actionbar_background)));
        dialog.show();
        dialog.getWindow().setLayout(700, 500);
    }

    /**
     * Dialog for the deblocking filter. The codes -1, 0, 1, 3, 4 skip 2, so from position 3 on the
     * code differs from its neighbour by two. Tapping the fourth entry saves item 3 and filter 3,
     * while the third entry saves item 2 and filter 1.
     */
    private void displayDeblock() {
        Integer[] encodings = new Integer[]{-1, 0, 1, 3, 4};
        String[] decode = new String[]{getString(R.string.automatic)
                , getString(R.string.string_app_about_dongle_prefs_about_performance_deblocking_always)
                , getString(R.string.string_app_about_dongle_prefs_about_performance_deblocking_nonref)
                , getString(R.string.string_app_about_dongle_prefs_about_performance_deblocking_nonkey)
                , getString(R.string.string_app_about_dongle_prefs_about_performance_deblocking_all)};

        Map<String, Integer> mapping = new LinkedHashMap<>(5);
        int i = 0;
        for (String charset : decode) {
            mapping.put(charset, encodings[i]);
            i++;
        }

        CharSequence[] dialogItems = mapping.keySet().toArray(new CharSequence[mapping.keySet().size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(MobileAdvancedSettingsActivity.context,R.style.CreTVDialogTheme);
        builder.setTitle(getString(R.string.string_app_about_dongle_prefs_about_performance_deblocking));
        // The saved position of the five entries picks the checked one.
        int mCurrentIndex = mAppSettings.getDeblockingItem();
        builder.setSingleChoiceItems(dialogItems, mCurrentIndex, (dialog, which) -> {
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            ListView lw = ((AlertDialog) dialogInterface).getListView();

            GradientDrawable shape = new GradientDrawable();
            shape.mutate();
            shape.setStroke(3, getResources().getColor(R.color.color_torroza_blue));
            shape.setColor(getResources().getColor(R.color.color_torroza_blue));
            lw.setSelector(shape);

            lw.setOnItemClickListener((parent, view, position, id) -> {
                String deblockingKey = String.valueOf(dialogItems[position]);
                String deblockingValue = String.valueOf(mapping.get(dialogItems[position]));

                mAppSettings.setDeblockingItem(position);
                Log("deblockingKey = " + deblockingKey);
                Log("deblockingValue = " + deblockingValue);
                // The mapped numeric code is saved, not the position. The earlier line saves the
                // position so the next dialog can preselect it.
                mAppSettings.setDeblockingFilter(Integer.parseInt(deblockingValue));
                dialog.dismiss();
            });
        });
        dialog.getWindow().setBackgroundDrawable(Utils.customView(getResources().getColor(R.color.detail_view_actionbar_background)));
        dialog.show();
        dialog.getWindow().setLayout(700, 500);
    }

    /**
     * Dialog for switching deinterlacing. The mapping is Automatic→-1, On→1, Off→0, the same
     * scheme as the OpenGL dialog.
     */
    private void displayDeinterlace() {
        Integer[] encodings = new Integer[]{-1, 1, 0};
        String[] decode = new String[]{getString(R.string.automatic)
                , getString(R.string.string_app_about_dongle_prefs_about_performance_deinterlace_mode_on)
                , getString(R.string.string_app_about_dongle_prefs_about_performance_deinterlace_mode_off)};

        Map<String, Integer> mapping = new LinkedHashMap<>(3);
        int i = 0;
        for (String charset : decode) {
            mapping.put(charset, encodings[i]);
            i++;
        }

        CharSequence[] dialogItems = mapping.keySet().toArray(new CharSequence[mapping.keySet().size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(MobileAdvancedSettingsActivity.context,R.style.CreTVDialogTheme);
        builder.setTitle(getString(R.string.string_app_about_dongle_prefs_deinterlace_mode_title));
        int mCurrentIndex = mAppSettings.getDeinterlaceItem();
        builder.setSingleChoiceItems(dialogItems, mCurrentIndex, (dialog, which) -> {
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            ListView lw = ((AlertDialog) dialogInterface).getListView();

            GradientDrawable shape = new GradientDrawable();
            shape.mutate();
            shape.setStroke(3, getResources().getColor(R.color.color_torroza_blue));
            shape.setColor(getResources().getColor(R.color.color_torroza_blue));
            lw.setSelector(shape);

            lw.setOnItemClickListener((parent, view, position, id) -> {
                String deinterlaceKey = String.valueOf(dialogItems[position]);
                String deinterlaceValue = String.valueOf(mapping.get(dialogItems[position]));

                mAppSettings.setDeinterlaceItem(position);
                Log("deinterlaceKey = " + deinterlaceKey);
                Log("deinterlaceValue = " + deinterlaceValue);
                // The mapped code is saved after the position, both on the shared settings object.
                mAppSettings.setDeinterlace(Integer.parseInt(deinterlaceValue));
                dialog.dismiss();
            });
        });
        dialog.getWindow().setBackgroundDrawable(Utils.customView(getResources().getColor(R.color.detail_view_actionbar_background)));
        dialog.show();
        dialog.getWindow().setLayout(700, 500);
    }

    /**
     * Dialog for the deinterlace algorithm, with eleven label→code pairs in matching order. For
     * example, position 8, "Yadif 2x", saves item 8 and mode "yadif2x".
     */
    private void displayDeinterlaceMode() {
        String[] encodings = new String[]{"auto", "discard", "blend", "mean", "bob", "linear", "x", "yadif", "yadif2x", "phosphor", "ivtc"};
        String[] decode = new String[]{"Automatic", "Discard", "Blend", "Mean", "Bob", "Linear", "X", "Yadif", "Yadif 2x", "Phosphor", "IVTC"};

        Map<String, String> mapping = new LinkedHashMap<>(11);
        int i = 0;
        for (String charset : decode) {
            mapping.put(charset, encodings[i]);
            i++;
        }

        CharSequence[] dialogItems = mapping.keySet().toArray(new CharSequence[mapping.keySet().size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(MobileAdvancedSettingsActivity.context,R.style.CreTVDialogTheme);
        builder.setTitle(getString(R.string.string_app_about_dongle_prefs_deinterlace_type_title));
        // This must be an index into the eleven entries. The saved position, not the mode string,
        // picks the checked entry.
        int mCurrentIndex = mAppSettings.getDeinterlaceModeItem();
        builder.setSingleChoiceItems(dialogItems, mCurrentIndex, (dialog, which) -> {
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            ListView lw = ((AlertDialog) dialogInterface).getListView();

            GradientDrawable shape = new GradientDrawable();
            shape.mutate();
            shape.setStroke(3, getResources().getColor(R.color.color_torroza_blue));
            shape.setColor(getResources().getColor(R.color.color_torroza_blue));
            lw.setSelector(shape);

            // The same save-index-then-value pattern as the other lists, without logging the key
            // or value.
            lw.setOnItemClickListener((parent, view, position, id) -> {
                String deinterlaceTypeValue = String.valueOf(mapping.get(dialogItems[position]));

                mAppSettings.setDeinterlaceModeItem(position);
                mAppSettings.setDeinterlaceMode(deinterlaceTypeValue);
                dialog.dismiss();
            });
        });
        dialog.getWindow().setBackgroundDrawable(Utils.customView(getResources().getColor(R.color.detail_view_actionbar_background)));
        dialog.show();
        dialog.getWindow().setLayout(700, 500);
    }

    /**
     * Linear search comparing with TextUtils.equals, which treats two nulls as equal. Returns the
     * first matching position, or -1 when nothing matches, which leaves the single-choice list
     * with no entry checked.
     */
    private int getIndex(CharSequence[] haystack, CharSequence needle) {
        for (int i = 0; i < haystack.length; ++i)
            if (TextUtils.equals(haystack[i], needle))
                return i;
        return -1;
    }

    /**
     * Dialog for audio desync. The entries come from a string-array resource and serve as both the
     * shown text and the stored value. No separate position is saved; the preselection is found by
     * matching the stored text against the array.
     */
    private void displayAudioDesync() {
        CharSequence[] audioDesyncItems = getResources().getStringArray(R.array.audio_desync_values);

        AlertDialog.Builder builder = new AlertDialog.Builder(MobileAdvancedSettingsActivity.context,R.style.CreTVDialogTheme);
        builder.setTitle(getString(R.string.string_app_about_dongle_prefs_audio_desync_title));
        // If the stored text is not one of the array entries, for example after the resource array
        // changes, getIndex returns -1 and no entry is checked.
        int mCurrentIndex = getIndex(audioDesyncItems, mAppSettings.getAudioDesync());
        builder.setSingleChoiceItems(audioDesyncItems, mCurrentIndex, (dialog, which) -> {
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            ListView lw = ((AlertDialog) dialogInterface).getListView();

            GradientDrawable shape = new GradientDrawable();
            shape.mutate();
            shape.setStroke(3, getResources().getColor(R.color.color_torroza_blue));
            shape.setColor(getResources().getColor(R.color.color_torroza_blue));
            lw.setSelector(shape);

            lw.setOnItemClickListener((parent, view, position, id) -> {
                // The text of the entry itself is saved, so what is stored depends on the exact
                // strings in the resource array.
                String audioDesynValue = String.valueOf(audioDesyncItems[position]);

                mAppSettings.setAudioDesync(audioDesynValue);
                dialog.dismiss();
            });
        });
        dialog.getWindow().setBackgroundDrawable(Utils.customView(getResources().getColor(R.color.detail_view_actionbar_background)));
        dialog.show();
        dialog.getWindow().setLayout(700, 500);
    }

    /**
     * Free-text dialog for the custom command. It uses the plain default dialog style, has no
     * list, and keeps the default window size.
     */
    private void displayCustomCMD() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MobileAdvancedSettingsActivity.context);
        builder.setTitle(getString(R.string.string_app_about_dongle_prefs_about_performance_custom_cmd_title));

        final EditText edt = new EditText(MobileAdvancedSettingsActivity.context);
        // Prefill with the current custom command
        edt.setText(mAppSettings.getCustomCmd());
        builder.setView(edt);

        // A value is saved only if its trimmed length is over 5. For example, "  abc  " trims to
        // "abc" (3 characters) and is discarded without notice. When a value is accepted, the
        // untrimmed text is saved as typed.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            String value = edt.getText().toString();
            if (value.trim().length() > 5) {
                mAppSettings.setCustomCmd(value);
            }
        });

        // Cancel closes the dialog, leaving the stored command as it was.
        builder.setNegativeButton(R.string.string_app_cancel, (dialog, which) -> dialog.cancel());

        // No background or setLayout is applied here, so this dialog keeps the theme and size of a
        // default AlertDialog.
        builder.create().show();
    }

    // Logging is disabled: messages are discarded
    private static void Log(String s) {}

}
