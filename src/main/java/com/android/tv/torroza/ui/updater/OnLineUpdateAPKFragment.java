/*
 * Guided-step screen that downloads an APK named by the parcelable "updateData" argument, saves it
 * in the app's external files directory, checks its size and MD5, and lets the user hand it to the
 * installer. onCreateActions derives the relative path, starts a Retrofit request and adds a
 * disabled Next action. A successful response starts DownloadFileTask, whose background step
 * writes the file through saveToDisk while progress pairs update the bar on the UI thread. After
 * writing, both checks run; two seconds later Next is enabled only if both pass, and clicking it
 * opens the saved file with ACTION_VIEW.
 */
package com.android.tv.torroza.ui.updater;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.UpdateDataModel;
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

public class OnLineUpdateAPKFragment extends GuidedStepSupportFragment {

    private static final String TAG = "OnLineUpdateAPKFragment";
    private static final boolean DEBUG = false;

    private DownloadFileTask downloadFileTask;
    private File destinationFile;

    private static final int ACTION_NEXT = 1;
    /**
     * Static, so the model is shared by every instance of this fragment until the next argument
     * overwrites it.
     */
    private static UpdateDataModel updateDataModelAPK;

    private String extension;
    private String baseURL;

    private ProgressBar progressBar;
    private TextView txtPercent, txtLoading;

    /**
     * Set in onPostExecute and read by the delayed runnable two seconds later.
     */
    private static boolean isFileCorrect, isMd5Correct;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {

        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.tv_fragment_updater_guidance;
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                View view = super.onCreateView(inflater, container, guidance);

                // These views are read later by DownloadFileTask.onProgressUpdate and by the
                // delayed check result.
                progressBar = view.findViewById(R.id.progressBar);
                txtPercent = view.findViewById(R.id.txtPercent);
                txtLoading = view.findViewById(R.id.txtLoading);

                return view;
            }
        };
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        // Without arguments no download starts, so Next stays disabled.
        if(arguments != null) {
            Log("UpdateTiviconConnect");

            updateDataModelAPK = arguments.getParcelable("updateData");

            Log("UpdateType:" + updateDataModelAPK.getUpdateType());
            Log("FileUrl :" + updateDataModelAPK.getFileUrl());
            Log("Md5CheckSum:" + updateDataModelAPK.getMd5CheckSum());
            Log("FileSize:" + updateDataModelAPK.getFileSize());
            Log("ChangeLog:" + updateDataModelAPK.getChangeLog());

            String[] changeLogs = updateDataModelAPK.getChangeLog().split(",");

            baseURL = WmsURI.getUrlWmsDongleFw();
            // Strips the WMS base from the file URL to get a relative path: base B/ and URL
            // B/apk/app.apk give apk/app.apk. That path is both the download path and the file
            // name under the external files directory. String.replace removes every occurrence,
            // and if the URL lacks the base, the whole URL remains.
            extension = updateDataModelAPK.getFileUrl().replace(baseURL, "");
            destinationFile = new File(getActivity().getExternalFilesDir(null).getPath() + "/" + extension);

            Log("BaseUrlForDownload : " + baseURL);
            Log("ExtensionForDownload : " + extension);
            Log("DestinationFile : " + destinationFile);

            loadAPK();
        }

        // Next starts disabled; only the post-download checks can enable it.
        actions.add(new GuidedAction.Builder(getContext()).id(ACTION_NEXT)
                .title(getString(R.string.next))
                .editDescription("")
                .editable(false)
                .enabled(false)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        getFragmentManager();
        long id = action.getId();
        if (id == ACTION_NEXT) {
            try {
                // setAction below replaces this action, so the intent actually sent is ACTION_VIEW
                // on a FileProvider content URI for the saved file.
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.setAction(Intent.ACTION_VIEW);
                // The authority must match a FileProvider declared for this package. The path is
                // rebuilt from extension, so it names the same file as destinationFile.
                intent.setDataAndType(FileProvider.getUriForFile(
                        getContext(),
                        TiViConConnectApp.packageName + ".provider",
                        new File(getActivity().getExternalFilesDir(null).getPath() + "/" + extension)),
                        "application/vnd.android.package-archive");
                // Lets the receiving installer read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.ACTION_INSTALL_PACKAGE, true);

                Log("About to install new .apk");

                // If no activity can take the intent, startActivityForResult throws, and the
                // message is shown as a toast by the catch below.
                this.startActivityForResult(intent, 0);

                List<android.content.pm.ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                if (resInfoList == null) {
                    throw new Exception("Dont Start Activity");
                }
            } catch (Exception e) {
                Log("InstallFailed : " + e);

                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void loadAPK() {
        downloadFile();
    }

    private void loadDongleUpdate() {
        downloadFile();
    }

    /**
     * Builds a new Retrofit and OkHttp client on each call. Retrofit rejects a base URL whose path
     * does not end with a slash.
     */
    public <T> T createService(Class<T> serviceClass, String baseURL) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .client(new OkHttpClient.Builder().build())
                .build();
        return retrofit.create(serviceClass);
    }

    private void downloadFile(){

        DownloadInterface downloadInterface = createService(DownloadInterface.class, baseURL);
        Call<ResponseBody> call = downloadInterface.downloadFileByUrl(extension);

        // Retrofit runs the request off the main thread and, on Android, delivers these callbacks
        // on the main thread, so they can show toasts.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 2xx response starts the save. Any other status is just logged, so the
                // user sees no message and Next stays disabled.
                if (response.isSuccessful()) {

                    Log("Got the body for the file");

                    Toast.makeText(getContext(), R.string.string_app_update_fragment_toast_downloading, Toast.LENGTH_SHORT).show();

                    // The field must be set before execute, because saveToDisk reports progress
                    // through it.
                    downloadFileTask = new DownloadFileTask();
                    downloadFileTask.execute(response.body());

                } else {
                    Log("Connection failed " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                android.util.Log.e(TAG, "Download request failed", t);
                Toast.makeText(getContext(), R.string.string_app_update_dongle_fragment_download_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Progress pairs are (bytes written, content length) for each chunk, (100, 100) when writing
     * ends, and (-1, -1) after an IOException.
     */
    private class DownloadFileTask extends AsyncTask<ResponseBody, Pair<Integer, Long>, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(ResponseBody... urls) {

            // Runs on the task's background thread; the returned value is unused.
            saveToDisk(urls[0]);

            return null;
        }

        @Override
        protected void onProgressUpdate(Pair<Integer, Long>... progress) {

            Log("Progress" + String.valueOf(progress[0].second));

            if (progress[0].first == 100) {

                Toast.makeText(getContext(), R.string.string_app_update_fragment_toast_file_downloaded_successfully, Toast.LENGTH_SHORT).show();
                txtPercent.setVisibility(View.VISIBLE);
                txtLoading.setText(R.string.string_app_update_fargment_ready_to_update);
            }

            else if (progress[0].first > 0) {
                // Percentage is bytes over total: 2048 of 8192 bytes gives 0.25 * 100 = 25.
                int currentProgress = (int) ((double) progress[0].first / (double) progress[0].second * 100);

                progressBar.setProgress(currentProgress);
                txtPercent.setText(currentProgress + "%");
                // The change log text is rebuilt on every chunk: a fixed old-version line, then
                // one comma-separated entry per line.
                String[] logArray = updateDataModelAPK.getChangeLog().split(",");
                StringBuilder logs = new StringBuilder();

                logs.append("Old Version: 3.M20241227.0-rev-ab445e7a1\n");
                logs.append("Change Log: ");
                for (int i = 0; i < logArray.length; i++) {
                    logs.append(logArray[i]).append("\n");
                }
                txtLoading.setText(logs.toString());
            }
            // -1 comes only from the IOException path of saveToDisk. The else-if above needs a
            // positive value, so this test stands separately.
            if (progress[0].first == -1) {
                Toast.makeText(getContext(), R.string.string_app_update_dongle_fragment_download_failed, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * publishProgress is protected, so this wrapper lets the outer saveToDisk report progress.
         * Calls come from the background thread and reach onProgressUpdate on the UI thread.
         */
        public void doProgress(Pair<Integer, Long> progressDetails) {
            publishProgress(progressDetails);
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread after saveToDisk returns, whether or not writing succeeded. A
            // failed or partial write normally leaves a shorter file and fails the size check.
            isFileCorrect = checkFileSize(destinationFile, updateDataModelAPK.getFileSize());
            isMd5Correct = checkMD5Sum(destinationFile, updateDataModelAPK.getMd5CheckSum());

            // The Handler binds to the main looper because onPostExecute runs there; the action is
            // updated two seconds later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Log(TAG + "FileSizeCheck : " + isFileCorrect + " Md5SumCheck : " + isMd5Correct);

                    if (isFileCorrect && isMd5Correct) {
                        findActionById(ACTION_NEXT).setEnabled(true);
                    } else {
                        txtLoading.setText(R.string.string_app_update_fragment_there_is_problem_the_file);
                        findActionById(ACTION_NEXT).setEnabled(false);
                    }
                    // setEnabled alone does not redraw the row; notifying its position refreshes
                    // the shown action.
                    notifyActionChanged(findActionPositionById(ACTION_NEXT));
                }
            },2000);

        }
    }

    /**
     * Streams the body in 4096-byte chunks, and Files.newOutputStream creates or truncates
     * destinationFile. It must run inside DownloadFileTask, since it reports through
     * downloadFileTask.
     */
    private void saveToDisk(ResponseBody body)  {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] fileReader = new byte[4096];

            // OkHttp reports -1 here when the response carries no length.
            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0;

            inputStream = body.byteStream();
            outputStream = Files.newOutputStream(destinationFile.toPath());

            while (true) {

                int read = inputStream.read(fileReader);

                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
                fileSizeDownloaded += read;

                Pair<Integer, Long> pairs = new Pair<>((int) fileSizeDownloaded, fileSize);
                downloadFileTask.doProgress(pairs);
            }
            outputStream.flush();

            // The completion marker is sent only after the loop ends and the data is flushed.
            Pair<Integer, Long> pairs = new Pair<>(100, (long) 100);
            downloadFileTask.doProgress(pairs);

        } catch (IOException e) {
            e.printStackTrace();

            Pair<Integer, Long> pairs = new Pair<>(-1, (long) -1);
            downloadFileTask.doProgress(pairs);
        } finally {
            // Both streams are closed here on success and on failure; a close error is only
            // printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both sizes go through Integer.parseInt, so FileSizeService must be a plain decimal number
     * and the file must be under 2^31 bytes. Otherwise NumberFormatException is thrown, and this
     * method does not catch it. A missing file has length 0.
     */
    private boolean checkFileSize(File file, String FileSizeService) {

        int apkSizeFromFile = Integer.parseInt(String.valueOf(file.length()));
        int apkSizeFromService = Integer.parseInt(FileSizeService);

        Log("ApkSizeFromFile : " + apkSizeFromFile);
        Log("ApkSizeFromService : " + apkSizeFromService);

        if (apkSizeFromFile == apkSizeFromService) {
            Log("FileSizeCheckSuccess");
            return true;
        } else {
            Log("FileSizeCheckFailed");
            return false;
        }
    }

    /**
     * Returns false on any exception, including a missing file or a null md5Service, because the
     * whole comparison sits inside the try.
     */
    private boolean checkMD5Sum(File file, String md5Service) {

        boolean result = false;
        String md5ResultStringFromClient;

        InputStream inputStream = null;
        try {
            inputStream = Files.newInputStream(Paths.get(file.getPath()));

            byte[] fileRead = new byte[1024];
            int bytesRead = 0;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Reads until read returns -1; a zero-byte read adds nothing to the digest.
            while (bytesRead != -1) {
                bytesRead = inputStream.read(fileRead);
                if (bytesRead > 0) {
                    md5.update(fileRead, 0, bytesRead);
                }
            }
            byte[] hash = md5.digest();

            md5ResultStringFromClient = Utils.convertHashToString(hash);

            Log("Md5FromClient :" + md5ResultStringFromClient);

            // The expected value is lowercased, so an uppercase hex string from the service still
            // matches, provided convertHashToString yields lowercase.
            result = md5ResultStringFromClient.equals(md5Service.toLowerCase());

        } catch (Exception ex) {
            android.util.Log.i("Exception", ex.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {

                }
            }
        }
        return result;
    }

    /**
     * Discards its message, so the Log calls here produce no output; failures that must be seen
     * use android.util.Log directly.
     */
    private static void Log(String msg) {
    }
}
