/*
 * Downloads a dongle firmware or channel-list file, shows its progress and enables Next only if
 * the saved file matches the expected size and MD5. onCreateActions reads the UpdateDataModel,
 * file name and base URL from the arguments, picks a cache-dir destination and queues a Retrofit
 * request. On success a DownloadFileTask streams the body to disk in the background through
 * saveToDisk. saveToDisk reports progress pairs that onProgressUpdate turns into a percentage,
 * version text and change log. After the task ends, both checks run, and Next opens
 * UpdateDongleProcessActivity with the saved path. Several fields are static and so shared across
 * instances.
 */
package com.android.tv.torroza.ui.updater;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.models.UpdateDataModel;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.WmsURI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpdateDongleFromNetworkFragment extends GuidedStepSupportFragment {

    private static final String TAG = UpdateDongleFromNetworkFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final int ACTION_NEXT = 1;

    /**
     * Static results of the size and MD5 checks, written in onPostExecute and read two seconds
     * later in the delayed runnable.
     */
    private static boolean isFileCorrect, isMd5Correct;
    private String baseUrl;
    /**
     * Only the last path segment of the "fileName" argument; used both as the request path and as
     * the name of the cache file.
     */
    static String fileName;
    private TextView txtLoading;
    private TextView txtTitle;
    private TextView txtPercent;
    private TextView textView_helpText;
    private ProgressBar progressBar;
    private String savedFileNameWithPath;

    private DownloadFileTask downloadFileTask;
    private Call<ResponseBody> downloadCall;
    /**
     * Static so the anonymous stylist and the task can read it; it is set in onCreateActions,
     * which runs before the guidance view is built.
     */
    private static UpdateDataModel updateDataModelDongle;

    /**
     * Written by saveToDisk and then checked for size and MD5; it lives in the app cache dir under
     * fileName.
     */
    static File destinationFile;
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    private final AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());


    /**
     * Returns the text after the last "/" with any query removed, e.g. "a/b/fw.bin?v=2" gives
     * "fw.bin". Null or empty gives "". A trailing "/" yields the previous segment, because split
     * drops trailing empty strings.
     */
    public static String getFilenameFromUrl(String fullUrl) {
        if ((fullUrl != null) && (!fullUrl.isEmpty())) {
            String[] tempArray = fullUrl.split("/");
            String tempString = tempArray[tempArray.length - 1];
            int start = tempString.indexOf('?');
            if (start != -1) {
                tempString = tempString.substring(0, start);
            }
            return tempString;
        }
        return "";
    }


    /**
     * Uses a custom layout and keeps references to its title, progress bar, percent, loading and
     * help views for the download callbacks to update.
     */
    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {

            @Override
            public int onProvideLayoutId() {
                return R.layout.tv_fragment_updater_guidance;
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                View v = super.onCreateView(inflater, container, guidance);
                txtTitle = v.findViewById(R.id.textView_title);
                // The title depends on the update type; any other type leaves the layout's own
                // title.
                if (updateDataModelDongle.getUpdateType().equals(UpdateDataModel.TYPE_DONGLE_FW)) {
                    txtTitle.setText(getString(R.string.string_app_downloading_new_dongle_fw));
                } else if (updateDataModelDongle.getUpdateType().equals(UpdateDataModel.TYPE_DONGLE_CHLIST)) {
                    txtTitle.setText(getString(R.string.string_app_downloading_new_channel_list));
                }
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                txtPercent = (TextView) v.findViewById(R.id.txtPercent);
                txtLoading = (TextView) v.findViewById(R.id.txtLoading);
                textView_helpText = (TextView) v.findViewById(R.id.textView_helpText);
                return v;
            }
        };
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the background save when the view goes away, since the task writes to views that
        // no longer exist.
        if (downloadFileTask != null && !downloadFileTask.isCancelled()) {
            downloadFileTask.cancel(true);
        }

    }

    @Override
    public void onDestroy() {
        // Cancels the pending HTTP request; onFailure then sees isCanceled and leaves the views
        // alone.
        if (downloadCall != null) {
            downloadCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onGuidedActionClicked(@NonNull GuidedAction action) {
        if (action.getId() == ACTION_NEXT) {
            Bundle args = new Bundle();
            args.putString("file", savedFileNameWithPath);
            Intent intent = new Intent(getActivity(), UpdateDongleProcessActivity.class);
            args.putString("updateType", updateDataModelDongle.getUpdateType());
            intent.putExtras(args);
            startActivityForResult(intent, 0);
            // The host activity finishes right after the launch, leaving the process activity in
            // front.
            getActivity().finish();
        }
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            // Arguments hold an UpdateDataModel under "updateData", plus a "fileName" that
            // defaults to "update.abs" and a "baseUrl" that defaults to the firmware URL.
            updateDataModelDongle = args.getParcelable("updateData");

            fileName = getFilenameFromUrl(args.getString("fileName", "update.abs"));
            baseUrl = args.getString("baseUrl", WmsURI.getUrlWmsDongleFw());

            // Saved under the cache dir with the bare file name, so a later download of the same
            // name overwrites it.
            savedFileNameWithPath = getActivity().getCacheDir() + "/" + fileName;
            destinationFile = new File(savedFileNameWithPath);

            Log("baseUrl : " + baseUrl);
            Log("ExtensionForDownload : " + fileName);
            Log("DestinationFile : " + destinationFile);
            // The download starts as soon as actions are created; the Next action below begins
            // disabled and is enabled only after both checks pass.
            downloadFile(baseUrl);
        }

        actions.add(new GuidedAction.Builder(getContext())
                .id(ACTION_NEXT)
                .title(getString(R.string.next))
                .editDescription("")
                .editable(false)
                .enabled(false)
                .build());
    }


    /**
     * Builds a fresh Retrofit client for each call; endpoint becomes the base URL that relative
     * request paths are resolved against.
     */
    public <T> T createService(Class<T> clazz, String endpoint) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(endpoint)
                .client(new OkHttpClient.Builder().build())
                .build();
        return retrofit.create(clazz);
    }

    private void downloadFile(String serverUrl) {
        Log("fileName : " + fileName);
        Log("serverUrl : " + serverUrl);
        DownloadInterface downloadInterface = createService(DownloadInterface.class, serverUrl);
        Call<ResponseBody> call = downloadInterface.downloadFileByUrl(fileName);
        downloadCall = call;

        // On Android, Retrofit delivers these callbacks on the main thread, so they can update
        // views directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {

                    textView_helpText.setText(getString(R.string.string_app_lock_channel_fragment_parental_control_editor_dialog) + getString(R.string.string_app_update_fragment_toast_downloading));
                    // The body is read on a background thread; saveToDisk reaches this task
                    // through the downloadFileTask field to post progress.
                    downloadFileTask = new DownloadFileTask();
                    downloadFileTask.execute(response.body());
                } else {
                    Log("Connection failed " + response.errorBody());
                    textView_helpText.setText(R.string.string_app_connection_failed);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                Log(t.getMessage());
                // A cancelled call (from onDestroy) or a missing view skips the error text.
                if (!call.isCanceled() && textView_helpText != null) {
                    textView_helpText.setText(R.string.string_app_connection_failed);
                }
            }
        });
    }

    /**
     * Progress is a pair of bytes done and total bytes. Two sentinel pairs mark the end: (100,
     * 100) for finished and (-1, -1) for a write failure.
     */
    private class DownloadFileTask extends AsyncTask<ResponseBody, Pair<Integer, Long>, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ResponseBody... responseBodies) {

            saveToDisk(responseBodies[0]);
            return null;
        }

        @SafeVarargs
        @Override
        protected final void onProgressUpdate(Pair<Integer, Long>... progressDetails) {

            // The finish sentinel (100, 100) also passes the next check and shows 100%.
            if (progressDetails[0].first == 100) {
                txtPercent.setVisibility(View.VISIBLE);
                textView_helpText.setText(getString(R.string.string_app_update_fargment_ready_to_update));
            }

            if (progressDetails[0].first > 0) {
                // Percentage of total, e.g. 2048 of 8192 bytes gives 25. The version and
                // change-log text is rebuilt on every update.
                int progress = (int) (((double) progressDetails[0].first / (double) progressDetails[0].second) * 100);
                progressBar.setProgress(progress);
                txtPercent.setText(progress + "%");

                // The change log is split on commas and each piece is shown on its own line after
                // "Change Log: ".
                String str = updateDataModelDongle.getChangeLog();
                String str2[] = str.split(",");
                StringBuilder s = new StringBuilder();

                if (updateDataModelDongle.getUpdateType().equals(UpdateDataModel.TYPE_DONGLE_FW)) {
                    s.append("Old Version: ").append(mDongleSessionInfo.getDongleSwVersion()).append("\n");
                    s.append("New Version: ").append(updateDataModelDongle.getSwVersion()).append("\n");
                } else {
                    s.append("Old Version: ").append(mAppSettings.getChannelListVersion()).append("\n");
                    s.append("New Version: ").append(updateDataModelDongle.getSwVersion()).append("\n");
                }
                s.append("Change Log: ");
                for (int i = 0; i < str2.length; i++) {
                    s.append(str2[i]).append("\n");
                }
                txtLoading.setText(s.toString());
            }
            // The failure sentinel (-1, -1) fails the "> 0" check above, so only the failure
            // message is shown.
            if (progressDetails[0].first == -1) {
                textView_helpText.setText(getString(R.string.string_app_update_dongle_fragment_download_failed));
            }

        }

        /**
         * Public bridge so saveToDisk, an outer-class method, can call the protected
         * publishProgress.
         */
        public void doProgress(Pair<Integer, Long> progressDetails) {
            publishProgress(progressDetails);
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread even after a failed write, comparing whatever is on disk
            // with the expected size and checksum.
            isFileCorrect = checkFileSize(destinationFile, updateDataModelDongle.getFileSize());
            isMd5Correct = checkMD5Sum(destinationFile, updateDataModelDongle.getMd5CheckSum());

            // Waits 2000 ms before updating Next, then notifies the adapter so the enabled state
            // is redrawn.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Log("FileSizeCheck : " + isFileCorrect + " Md5SumCheck : " + isMd5Correct);

                    if (isFileCorrect && isMd5Correct) {
                        findActionById(ACTION_NEXT).setEnabled(true);
                    } else {
                        txtLoading.setText(R.string.string_app_update_fragment_there_is_problem_the_file);
                        findActionById(ACTION_NEXT).setEnabled(false);
                    }
                    notifyActionChanged(findActionPositionById(ACTION_NEXT));
                }
            }, 2000);

        }

    }

    /**
     * Copies the body to destinationFile in 4096-byte chunks, posting progress after each chunk.
     * Then it posts the finish sentinel, or the failure sentinel on an IOException; both streams
     * are closed in finally either way.
     */
    private void saveToDisk(ResponseBody body) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        long fileSize = 0;
        try {
            byte[] fileReader = new byte[4096];
            long fileSizeDownloaded = 0;
            // contentLength may be -1 when the server gives no length; that value is passed on as
            // the total.
            fileSize = body.contentLength();
            inputStream = body.byteStream();
            outputStream = Files.newOutputStream(destinationFile.toPath());

            while (true) {
                int read = inputStream.read(fileReader);
                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
                fileSizeDownloaded += read;


                // The byte count is cast to int for the pair, so it holds exact counts only up to
                // Integer.MAX_VALUE.
                Pair<Integer, Long> pairs = new Pair<>(((int) fileSizeDownloaded), fileSize);
                downloadFileTask.doProgress(pairs);
                Log("Progress: " + fileSizeDownloaded + "/" + fileSize + " >>>> " + (float) fileSizeDownloaded / fileSize);

            }
            outputStream.flush();
            Log(destinationFile.getParent());

            Pair<Integer, Long> pairs = new Pair<>(100, 100L);
            downloadFileTask.doProgress(pairs);
        } catch (IOException e) {
            e.printStackTrace();
            Pair<Integer, Long> pairs = new Pair<>(-1, (long) -1);
            downloadFileTask.doProgress(pairs);

            Log("Failed to save the file!");
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();

                Log("Failed to save the file!");
            }
        }
    }


    private boolean checkFileSize(final File file, final String fileSizeFromServer) {

        // Both sides are compared as int; a server size that is not a decimal integer throws
        // NumberFormatException.
        return Integer.parseInt(String.valueOf(file.length())) == (Integer.parseInt(fileSizeFromServer));

    }


    /**
     * Hashes the file in 1024-byte chunks and compares the result with the server value in lower
     * case. Any exception, including a missing file, leaves the result false.
     */
    private boolean checkMD5Sum(final File file, final String Md5Server) {

        boolean isMd5SumCorrect = false;
        InputStream fileInputStream = null;
        try {

            fileInputStream = Files.newInputStream(Paths.get(file.getPath()));
            byte[] buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // The loop ends once read returns -1; a zero-length read adds nothing to the digest.
            while (numRead != -1) {
                numRead = fileInputStream.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            }
            byte[] md5Bytes = complete.digest();

            Log("Md5FromClient :" + Utils.convertHashToString(md5Bytes));

            isMd5SumCorrect = (Utils.convertHashToString(md5Bytes)).equals(Md5Server.toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }

        return isMd5SumCorrect;
    }

    private static void Log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

}
