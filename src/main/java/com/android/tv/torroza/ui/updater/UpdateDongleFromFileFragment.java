/*
 * Lists update archives found on attached storage and starts the dongle firmware update for the
 * one the user picks. onCreateActions walks each root from Utils.getStorageList recursively
 * through setCurrentList, gathering files into the files field. Each file becomes an action whose
 * id is its index, whose title is its name and whose description is its parent folder. A click
 * rebuilds the path from those two texts and starts UpdateDongleProcessActivity for a result. When
 * that activity returns, the host activity finishes, passing on result code 99998 if it was given.
 */
package com.android.tv.torroza.ui.updater;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.UpdateDataModel;
import com.android.tv.torroza.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateDongleFromFileFragment extends GuidedStepSupportFragment {

    private static final String TAG = UpdateDongleFromFileFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Collects matches across every storage root; getList copies it into an array in the order
     * found.
     */
    private final ArrayList<File> files = new ArrayList<>();


    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.string_app_dongle_upgrade);
        String description = getString(R.string.string_app_update_dongle_usb);
        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_sw_update,
                getActivity().getTheme());
        return new GuidanceStylist.Guidance(title, description, null, icon);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Action ids equal the array index, so ids are 0 to n-1 in the order files were found.
        File[] fileList = getList(Utils.getStorageList());

        for (int i = 0; i < fileList.length; i++) {
            File file = fileList[i];
            actions.add(
                    new GuidedAction.Builder(getContext())
                            .id(i)
                            .title(file.getName())
                            .description(file.getParent())
                            .hasNext(false)
                            .enabled(true)
                            .build()
            );
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Bundle args = new Bundle();
        // Joins parent folder and file name with "/", recovering the full path of the chosen file
        // from the action's texts.
        args.putString("file", action.getDescription().toString() + "/" + action.getTitle());
        args.putString("updateType", UpdateDataModel.TYPE_DONGLE_FW);
        Intent intent = new Intent(getActivity(), UpdateDongleProcessActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, 0);
    }

    public void setCurrentList(File file) {
        // Only entries the zip filter accepts are seen; directories are descended only if the
        // filter lets them through, and null from listFiles (not a directory or unreadable) is
        // skipped.
        File[] list = file.listFiles(new Utils.ZipFileFilter());

        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].isDirectory()) {
                setCurrentList(list[i]);
            } else {
                files.add(list[i]);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Pass the exit result on to the hosting activity's caller
        if (resultCode == 99998) {
            getActivity().setResult(99998);
        }
        getActivity().finish();
    }

    /**
     * A null storage list returns null instead of an array.
     */
    public File [] getList(ArrayList<File> list) {
        if (list == null) return null;

        for (int i = 0; i < list.size(); i++) {
            setCurrentList(list.get(i));
        }
        File[] newFiles = new File[files.size()];
        for (int i = 0; i < files.size(); i++) {
            newFiles[i] = files.get(i);
        }
        return newFiles;
    }


    private static void Log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }
}
