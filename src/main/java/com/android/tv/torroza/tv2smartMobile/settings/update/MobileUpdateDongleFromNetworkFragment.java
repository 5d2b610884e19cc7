/*
 * Downloads a dongle firmware file into the app cache, shows its progress and change log, and
 * checks its size and MD5 before offering it for installation. onCreateView reads the "updateData"
 * arguments, builds the target path from the file URL, rejects paths that would land outside the
 * cache directory, and then starts the Retrofit request. A successful response hands the body to
 * DownloadFileTask, which streams it to disk in the background and reports progress to the main
 * thread. When the task ends it checks the file against the metadata and, after a short delay,
 * enables or disables Next. Next starts UpdateDongleProcessActivity with the file path. The
 * metadata, file and check results live in static fields shared by all instances.
 */
package com.android.tv.torroza.tv2smartMobile.settings.update;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.models.UpdateDataModel;
import com.android.tv.torroza.ui.updater.DownloadInterface;
import com.android.tv.torroza.ui.updater.UpdateDongleProcessActivity;
import com.android.tv.torroza.ui.updater.UpdateMenuActivity;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.WmsURI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MobileUpdateDongleFromNetworkFragment extends Fragment {
    private static final String TAG     = MobileUpdateDongleFromNetworkFragment.class.getSimpleName();
    private static final boolean DEBUG  = false;
    private TextView header_desc_online_upgrade;
    View generalView;
    private TextView txtLoading, txtPercent;
    private Button btnNext;
    /**
     * Static, so the background task and the delayed runnable read the same metadata, and a newer
     * fragment instance overwrites it.
     */
    private static UpdateDataModel updateDataModelDongle;
    static File destinationFile;
    static String fileName;
    private DownloadFileTask downloadFileTask;
    private String fileNameWithPath;
    private ProgressBar progressBar;
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    private static boolean isFileCorrect;
    private static boolean isMd5Correct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_update_dongle_from_network_fragment, container, false);
        header_desc_online_upgrade = generalView.findViewById(R.id.header_desc_online_upgrade);
        txtLoading = generalView.findViewById(R.id.txtLoading);
        txtPercent = generalView.findViewById(R.id.txtPercent);
        btnNext = generalView.findViewById(R.id.btnNext);
        progressBar = generalView.findViewById(R.id.progressBar);
        header_desc_online_upgrade.setText("");

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next is disabled for the click and re-enabled only when a download path exists;
                // a null path means the cache-directory check rejected the name.
                btnNext.setEnabled(false);
                if (fileNameWithPath != null){
                    btnNext.setEnabled(true);
                    Bundle bundle = new Bundle();
                    bundle.putString("file",fileNameWithPath);
                    Intent dataForApkUpdate = new Intent(getActivity(), UpdateDongleProcessActivity.class);
                    dataForApkUpdate.putExtras(bundle);
                    // The absolute cached path is passed under the "file" key.
                    startActivityForResult(dataForApkUpdate, 0);
                }
            }
        });

        Bundle arguments = getArguments();
        // Without arguments nothing is downloaded and the header stays empty.
        if (arguments != null) {

            updateDataModelDongle = arguments.getParcelable("updateData");
            // The name is the file URL with the firmware base URL removed, e.g. base + "fw_v2.bin"
            // gives "fw_v2.bin", which is later requested relative to that same base.
            fileName = updateDataModelDongle.getFileUrl().replace(WmsURI.getUrlWmsDongleFw(),"");

            fileNameWithPath = getActivity().getCacheDir() + "/" + fileName;

            // The defined path in which the downloaded file should be stored
            destinationFile = new File(fileNameWithPath);

            Log("ExtensionForDownload : " + fileName);
            Log("DestinationFile : " + destinationFile);
            // The name comes from the server, so segments such as "../" could point outside the
            // cache; such a path leaves fileNameWithPath null and returns before any request is
            // made.
            if (!isInsideDirectory(getActivity().getCacheDir(), destinationFile)) {
                fileNameWithPath = null;
                header_desc_online_upgrade.setText(R.string.string_app_update_dongle_fragment_download_failed);
                return generalView;
            }
            downloadFile(WmsURI.getUrlWmsDongleFw());
        }

        return generalView;
    }
    /**
     * Builds a new Retrofit instance with a default OkHttpClient on every call; no converter
     * factory is added, so the service can only use types Retrofit handles natively, such as
     * ResponseBody.
     */
    public <T> T createService(Class<T> serviceClass, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl) // setting the Base URL
                .client(new OkHttpClient.Builder().build())
                .build();
        return retrofit.create(serviceClass);
    }

    private void downloadFile(String baseUrl) {
         DownloadInterface downloadInterface =
                 createService(DownloadInterface.class, baseUrl);

        // Requests fileName relative to baseUrl; on Android, Retrofit delivers these callbacks on
        // the main thread, so they can touch views directly.
        Call<ResponseBody> call = downloadInterface.downloadFileByUrl(fileName);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 2xx response starts the save; an error code or a network failure just
                // shows the connection-failed text, and no file check follows.
                if (response.isSuccessful()) {
                    header_desc_online_upgrade.setText(R.string.string_app_update_fragment_toast_downloading);
                    downloadFileTask = new DownloadFileTask();
                    downloadFileTask.execute(response.body());
                }else{
                    Log("Connection failed " + response.errorBody());
                    header_desc_online_upgrade.setText(R.string.string_app_connection_failed);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                throwable.printStackTrace();
                header_desc_online_upgrade.setText(R.string.string_app_connection_failed);
            }
        });
    }

    /**
     * Progress pairs carry the bytes written so far and the total content length; the pairs (100,
     * 100) and (-1, -1) mark completion and failure.
     */
    private class DownloadFileTask extends AsyncTask<ResponseBody, Pair<Integer, Long>, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(ResponseBody... responseBodies) {
            saveToDisk(responseBodies[0]);
            // Returning null still leads to onPostExecute, which runs the size and MD5 checks
            // whether or not the save succeeded.
            return null;
        }

        @Override
        protected void onProgressUpdate(Pair<Integer, Long>... values) {
            if (values[0].first == 100) {
                txtPercent.setVisibility(View.VISIBLE);
                header_desc_online_upgrade.setText(UpdateMenuActivity.updateCtx.getString(R.string.string_app_update_fargment_ready_to_update));
            }

            if (values[0].first > 0) {
                // The percentage is bytes divided by total, times 100, e.g. 2048 of 8192 gives 25,
                // and the completion pair (100, 100) gives 100.
                int progress = (int)((double) values[0].first / values[0].second * 100);
                progressBar.setProgress(progress);
                txtPercent.setText(progress+"%");

                // The change log is a comma-separated list printed one entry per line, e.g. "fix
                // a,fix b" gives two lines after "Change Log: "; the whole text is rebuilt on
                // every update.
                String[] changeLogSplit = updateDataModelDongle.getChangeLog().split(",");
                StringBuilder txtLog = new StringBuilder();
                txtLog.append("Old Version: " + mDongleSessionInfo.getDongleSwVersion()+"\n");
                txtLog.append("New Version: " + updateDataModelDongle.getSwVersion()+"\n");
                txtLog.append("Change Log: ");

                for (int i = 0; i < changeLogSplit.length; i++) {
                    txtLog.append(changeLogSplit[i]+"\n");
                }

                txtLoading.setText(txtLog.toString());
            }
            // it means failed.
            if (values[0].first == -1) {
                header_desc_online_upgrade.setText(getString(R.string.string_app_update_dongle_fragment_download_failed));
            }
        }

        /**
         * Lets saveToDisk feed onProgressUpdate, which AsyncTask runs on the main thread.
         */
        public void doProgress(Pair<Integer, Long> progressDetails) {
            publishProgress(progressDetails);
        }

        private void saveToDisk(ResponseBody body) {

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                inputStream = body.byteStream();

                // Writes to the static destinationFile prepared in onCreateView and replaces any
                // earlier file at that path.
                outputStream = new FileOutputStream(destinationFile);
                byte[] data = new byte[4096];
                long progress = 0;
                int count;
                long fileSize = body.contentLength();

                // Reads up to 4096 bytes per pass and publishes the running byte total after each
                // write, so there is one update per chunk.
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                    progress += count;
                    // Progress is calculated here and passed to onProgressUpdate method to update progress
                    Pair<Integer, Long> pairs = new Pair<>( (int) progress,fileSize);
                    downloadFileTask.doProgress(pairs);

                }
                outputStream.flush();
                // Download completed hence the progress is sent as 100
                Pair<Integer, Long> pairs = new Pair<>(100, 100L);
                downloadFileTask.doProgress(pairs);

            } catch (IOException e) {
                e.printStackTrace();
                // Task failed and hence -1 is sent
                Pair<Integer, Long> pairs = new Pair<>(-1, -1L);
                downloadFileTask.doProgress(pairs);
                Log("Failed to save the file!");
                return;
            } finally {
                // Both streams are closed whether the copy finished or threw.
                try {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log("Failed to save the file!");
                    return;
                }
            }
        }

        private boolean checkFileSize(File file,String originalFileSize){
            boolean isFileSizeCorrect = false;
            // The file length is converted to int through its string form and compared with the
            // expected size parsed from the metadata string, e.g. "1048576" matches a 1048576-byte
            // file.
            int bytes = Integer.parseInt(String.valueOf(file.length()));
            int fileSize = Integer.parseInt(originalFileSize);
            if (bytes == fileSize){
                isFileSizeCorrect = true;
            }
            return isFileSizeCorrect;
        }

        private boolean checkMD5Sum(File file, String originalMd5CheckSum){
            boolean isMD5Correct = false;
            int buff_size = 1024;
            String md5Result = null;

            InputStream isMd5 = null;
            try {
                isMd5 = new FileInputStream(file.getPath());
                byte[] buffer = new byte[buff_size];
                MessageDigest digest = MessageDigest.getInstance("MD5");
                int numRead = 0;
                // Reads 1024-byte blocks until read returns -1 and feeds only the bytes actually
                // read into the digest.
                while (numRead != -1) {
                    numRead = isMd5.read(buffer);
                    if (numRead > 0)
                        digest.update(buffer, 0, numRead);
                }
                byte [] md5Bytes = digest.digest();

                md5Result = Utils.convertHashToString(md5Bytes);

                Log("Md5FromClient :" + md5Result);
                // The expected checksum is lowercased before the comparison; any exception while
                // reading or hashing gives false.
                if (md5Result.equals(originalMd5CheckSum.toLowerCase())){
                    isMD5Correct = true;
                }

                return isMD5Correct;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }finally {
                if (isMd5 != null){
                    try {
                        isMd5.close();
                    } catch (Exception e) {
                        // closing failure is ignored
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String stringURL) {
            // Both checks run here on the main thread, and the MD5 check reads the whole file.
            isFileCorrect = checkFileSize(destinationFile,updateDataModelDongle.getFileSize());
            isMd5Correct = checkMD5Sum(destinationFile,updateDataModelDongle.getMd5CheckSum());

            // A Handler on the current (main) looper shows the verdict after 2000 ms; Next is
            // enabled only when the size and the MD5 both match.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log("FileSizeCheck : " + isFileCorrect + " Md5SumCheck : " + isMd5Correct);
                    if (isFileCorrect && isMd5Correct){
                        btnNext.setEnabled(true);
                    }else {
                        txtLoading.setText(R.string.string_app_update_fragment_there_is_problem_the_file);
                        btnNext.setEnabled(false);
                    }
                }
            },2000);
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The separator is appended
     * so that a sibling such as "/cache2/x" does not pass for the base "/cache", and the base
     * itself also fails. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes only when DEBUG is true; with DEBUG false as declared, nothing is logged.
     */
    private static void Log(String message){
        if(DEBUG)
        {
            Log.d(TAG, message);
        }
    }
}
