package com.android.tv.torroza.utils;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;

import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.dvr.RecordedMovieParser;
import com.android.tv.torroza.wms.models.recordingsModels.Recording;
import com.android.tv.torroza.wms.models.recordingsModels.RecordingList;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class for USB storage related operations.
 */
public class USBUtils {
    private static final boolean DEBUG = false;
    private static final String TAG = "USBUtils";

    /**
     * Shared by every call. getRecordedFilesList() clears and refills it, and callers only see the
     * array copy it returns.
     */
    private static final List<File> recFiles = new ArrayList<>();

    /**
     * Checks if the given path is a directory.
     * @param usbPath the path to check
     * @return true if the path is a directory, false otherwise
     */
    public static boolean isDirectory(String usbPath){
        File file = new File(usbPath);
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * Gets the used space percentage for the given USB path.
     * @param path the USB path
     * @return the percentage of used space
     */
    public static  double getUsagePercentage(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSizeLong();
        long totalBlockCount = stat.getBlockCountLong();
        long availableBlockCount = stat.getAvailableBlocksLong();

        // Block counts are multiplied in long so large volumes do not overflow.
        long totalSpace = totalBlockCount * blockSize;
        long availableSpace = availableBlockCount * blockSize;

        double filledSpace = totalSpace - availableSpace;
        // filledSpace is a double so the division is not truncated; 750 of 1000 blocks used gives
        // 75.0. Available blocks exclude blocks reserved by the file system, so reserved space
        // counts as used. A volume with zero blocks yields NaN here, which rounds to 0.0.
        double percentage = (filledSpace / totalSpace) * 100;

        return roundToTwoDecimals(percentage);
    }

    private static double roundToTwoDecimals(double value) {
        // Rounding works on hundredths: 33.3333 becomes 3333.33, rounds to 3333 and returns 33.33.
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Gets the free space available on the device.
     * @param context the context
     * @param path the storage path
     * @return the free space in a human readable format
     */
    public static String getFreeSpace(Context context, String path) {
        StatFs stat = new StatFs(path);
        long freeSpace = stat.getAvailableBytes();
        // Convert to a human-readable format (e.g., MB or GB)
        String freeSpaceFormatted = Formatter.formatFileSize(context, freeSpace);
        Log("Free space on USB stick: " + freeSpaceFormatted);
        return freeSpaceFormatted;
    }

    /**
     * Checks if there is available free space.
     * @return true if there is at least 100MB of free space, false otherwise
     */
    public static boolean checkFreeSpace(String path){
        StatFs stat = new StatFs(path);
        long freeSpace = stat.getAvailableBytes();
        // 104,857,600 fits in an int. Exactly 100 MiB free still passes.
        long minRequiredSpace = 100 * 1024 * 1024; // 100 MB in bytes
        if (freeSpace < minRequiredSpace) {
            Log("No free space!");
            return false;
        }
        return true;
    }

    /**
     * Gets the USB name from the given path.
     * @param context the context
     * @param path the USB path
     * @return the USB name
     */
    public static String getUSBNameFromPath(Context context, String path) {
        // The path must equal the volume's absolute directory exactly. A subdirectory or a
        // trailing slash finds nothing, and null is returned.
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();

        for (StorageVolume volume : storageVolumes) {
            // Volumes that are not mounted have no directory
            File volumeDirectory = volume.getDirectory();
            if (volumeDirectory != null && path.equals(volumeDirectory.getAbsolutePath())){
                String description = volume.getDescription(context);
                Log("USB stick name: " + description);
                return description;
            }
        }
        return null;
    }

    /**
     * Checks if a DVR storage is present.
     * @return true if a DVR storage is found, false otherwise
     */
    public static boolean isDVRStoragePresent() {
        Log("isDVRStoragePresent");
        // Relies on getDVRUsbStickMountPoint() returning "" when nothing is found. The call can
        // create a DVR directory as a side effect.
        if (getDVRUsbStickMountPoint().contains("/storage")) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the given directory is readable and writable.
     * @param dirPath the directory path
     * @return true if the directory is readable and writable, false otherwise
     */
    public static boolean checkIfReadWrite(String dirPath) {
        Log("checkIfReadWrite : " + dirPath);
        // If a file named test.txt already exists, createNewFile() returns false and so does this
        // method. The probe must also be deletable for a true result.
        File testFile = new File(dirPath, "test.txt");
        try {
            if (testFile.createNewFile()) {
                return testFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the file extension from a file name.
     * @param fileName the file name
     * @return the file name without the extension
     */
    public static String removeFileExtension(String fileName) {
        // Only the last dot counts: "a.b.meta" becomes "a.b", and ".meta" becomes "".
        int lastDotIndex = fileName.lastIndexOf(".");
        if (lastDotIndex != -1) {
            return fileName.substring(0, lastDotIndex);
        } else {
            return fileName;
        }
    }

    /**
     * Gets the DVR USB stick mount point.
     * @return the mount point of the DVR USB stick
     */
    public static String getDVRUsbStickMountPoint() {
        Log("getDVRUsbStickMountPoint started");
        // The first existing volume in getStorageList() order wins. Its mount point is returned
        // even when the DVR directory could not be created, so the result does not prove a DVR
        // directory exists.
        for (File directory : Utils.getStorageList()) {
            if (directory != null && directory.exists()) {
                File dvrDir = new File(directory, "DVR");

                try {
                    // Check if DVR directory exists
                    if (dvrDir.exists()) {
                        Log("DVR directory exists at: " + dvrDir.getAbsolutePath());
                        return directory.getAbsolutePath();
                    }

                    // Try to create the DVR directory
                    if (dvrDir.mkdir()) {
                        Log("DVR directory created at: " + dvrDir.getAbsolutePath());
                        return directory.getAbsolutePath();
                    }

                    // If mkdir fails, just return the mount point (handles NTFS limitations)
                    Log("Unable to create DVR directory, possibly due to file system limitations (e.g., NTFS). " +
                            "Returning mount point: " + directory.getAbsolutePath());
                    return directory.getAbsolutePath();

                } catch (SecurityException e) {
                    Log("SecurityException while creating DVR directory: " + e.getMessage());
                }
            }
        }
        Log("getDVRUsbStickMountPoint: No suitable DVR path found.");
        return "";
    }

    /**
     * Gets the DVR location.
     * @return the DVR location
     */
    public static String getDVRLocation() {
        // Unlike getDVRUsbStickMountPoint(), this returns the DVR directory itself and skips a
        // volume where it cannot be created. "" means none was found.
        for (File directory: Utils.getStorageList()) {
            if (!directory.exists()) {
                continue; // Skip non-existent directories
            }

            File dvrDir = new File(directory, "DVR");
            // Check if DVR directory exists
            if (!dvrDir.exists()) {
                if (dvrDir.mkdir()){
                    Log("DVR directory created at: " + dvrDir.getAbsolutePath());
                    return dvrDir.getAbsolutePath();
                }
            }
            else {
                Log("DVR directory exists at: " + dvrDir.getAbsolutePath());
                return dvrDir.getAbsolutePath();
            }
        }

        return "";
    }

    /**
     * Filter class accepting directories and .meta files.
     */
    public static class TsFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Directories are accepted only so setCurrentList() can descend into them. Files are
            // kept only when the name ends in ".meta", in any letter case.
            if (new File(dir, name).isDirectory()) return true;
            return name.toLowerCase().endsWith(".meta");
        }
    }

    /**
     * Sets the current list of recorded files.
     * @param folder the folder to list files from
     */
    public static void setCurrentList(File folder) {
        // listFiles() returns null for an unreadable path or a non-directory, and such entries are
        // skipped without error.
        File[] tsFiles = folder.listFiles(new TsFileFilter());
        if (tsFiles != null) {
            for (File tsFile : tsFiles) {
                if (tsFile.isDirectory()) {
                    setCurrentList(tsFile);
                } else {
                    recFiles.add(tsFile);
                }
            }
        }
    }

    /**
     * Gets the list of recorded files.
     * @param folders the list of folders to list files from
     * @return the array of recorded files
     */
    public static File[] getRecordedFilesList(List<File> folders) {
        // Clearing first stops files from an earlier listing from carrying over. null folders give
        // an empty array.
        recFiles.clear();
        if (folders != null) {
            for(File folder:folders){
                setCurrentList(folder);
            }
        }
        return recFiles.toArray(new File[0]);
    }

    /**
     * Gets the size of a file.
     * @param filePath the file path
     * @return the size of the file in bytes
     */
    public static long getFileSize(String filePath) {
        Log("getFileSize: " + filePath);
        File file = new File(filePath);
        // A missing file reports 0, the same as an empty one.
        return file.exists() ? file.length() : 0;
    }

    /**
     * Gets the size of a directory.
     * @param directoryPath the directory path
     * @return the size of the directory in bytes
     */
    public static long getDirectorySize(String directoryPath) {
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            Log("Directory does not exist: " + directoryPath);
            return 0;
        }
        if (!directory.isDirectory()) {
            Log("Path is not a directory: " + directoryPath);
            return 0;
        }

        return calculateDirectorySize(directory);
    }

    private static long calculateDirectorySize(File directory) {
        long sizeInBytes = 0;
        // An unreadable directory contributes 0 because listFiles() returns null.
        File[] files = directory.listFiles(); // Get all files and subdirectories
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    sizeInBytes += file.length(); // Add the size of the file
                } else if (file.isDirectory()) {
                    // Recursively calculate the size of subdirectories
                    sizeInBytes += calculateDirectorySize(file);
                }
            }
        }
        return sizeInBytes;
    }

    /**
     * Gets the recording list.
     * @return the recording list
     */
    public static RecordingList getRecordingList(){
        RecordingList recordingList = new RecordingList();
        recordingList.setDongleChipId(DongleSessionInfo.getInstance().getDongleChipId());
        RecordedMovieParser parser = new RecordedMovieParser();
        // Each ".meta" file is paired with a sibling directory of the same name without the
        // extension, and that directory's total size becomes the recording size. For example,
        // DVR/a/rec1.meta is sized from DVR/a/rec1. Duration is always set to 0.
        File[] recordedFilesList = USBUtils.getRecordedFilesList(Collections.singletonList(new File(getDVRLocation())));
        List<Recording> recordings = new ArrayList<>();
        for(File file:recordedFilesList){
            Log("File : " + file.getName());
            Recording recording = parser.parseFileName(file.getParent(), file.getName());
            recording.setSize(getDirectorySize(file.getParent()+"/"+removeFileExtension(file.getName())));
            recording.setDuration(0);
            recordings.add(recording);
        }
        recordingList.setRecordings(recordings);
        return recordingList;
    }

    /**
     * Deletes files with given extensions.
     * @param dirPath the directory path
     * @param fileName the file name
     * @return true if all files were deleted successfully, false otherwise
     */
    public static boolean deleteFilesWithExtensions(String dirPath, String fileName) {
        boolean allDeleted = true;
        // The ".meta" file is deleted first, then the entry named exactly fileName. A missing file
        // counts as a failure but does not stop the other deletion. File.delete() removes a
        // directory only when it is empty.
        String[] extensions = {".meta", ""};

        for (String extension : extensions) {
            File file = new File(dirPath, fileName + extension);
            if (file.exists()) {
                if (file.delete()) {
                    Log("Deleted file: " + file.getAbsolutePath());
                } else {
                    Log("Failed to delete file: " + file.getAbsolutePath());
                    allDeleted = false;
                }
            } else {
                Log("File not found: " + file.getAbsolutePath());
                allDeleted = false;
            }
        }

        return allDeleted;
    }

    /**
     * Recursively deletes a directory and its contents.
     * @param directoryToDelete the directory to delete
     * @return true if the directory was deleted successfully, false otherwise
     */
    public static boolean deleteDirectory(File directoryToDelete) {
        // A directory that does not exist counts as deleted, so true is returned.
        if (directoryToDelete.exists()) {
            File[] files = directoryToDelete.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // The result of the nested deletion is ignored; anything left behind makes
                        // the delete of this directory fail below.
                        deleteDirectory(file); // Recursively delete subdirectories
                    } else {
                        if (file.delete()) {
                            Log("Deleted file: " + file.getAbsolutePath());
                        } else {
                            Log("Failed to delete file: " + file.getAbsolutePath());
                            // Returning here leaves the remaining entries and the directory itself
                            // in place.
                            return false; // Stop if we fail to delete a file
                        }
                    }
                }
            }
            if (directoryToDelete.delete()) {
                Log("Deleted directory: " + directoryToDelete.getAbsolutePath());
                return true;
            } else {
                Log("Failed to delete directory: " + directoryToDelete.getAbsolutePath());
                return false;
            }
        }
        Log("Directory does not exist: " + directoryToDelete.getAbsolutePath());
        return true;
    }

    /**
     * Does nothing, but the message strings are still built at every call.
     */
    private static void Log(String message) {
    }
}
