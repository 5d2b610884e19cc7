/*
 * Turns one recording file into a Recording. The file name supplies the date and, when present,
 * the channel, taken from the parts split on "_". The file is then read as "key=value" lines that
 * fill or override the other fields. A readable "<name>.png" beside it becomes the thumbnail.
 * Errors are only logged, and the Recording is returned even when it is only partly filled.
 */
package com.android.tv.torroza.ui.dvr;

import com.android.tv.torroza.utils.TimeUtils;
import com.android.tv.torroza.wms.models.recordingsModels.Recording;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordedMovieParser {

    private static final String TAG = RecordedMovieParser.class.getSimpleName();
    private static final boolean DEBUG = false;

    public Recording parseFileName(String directory, String fileName) {
        Log("Parsing file: " + directory + "/" + fileName);
        Recording recording = new Recording();
        // A name without "_" leaves a single part, so no channel name is taken from it.
        String[] parts = fileName.split("_");

        // Remove extra white spaces and tabs
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }

        try {
            // If the date part fails to parse, ParseException skips every later step, and the
            // Recording comes back without channel, metadata, thumbnail or file name.
            recording.setRecDate(formatDate(parts[0]));
            // A "chName" or "channel" line in the file (the player writes "channel") later
            // overrides this value.
            if (parts.length > 1) {
                recording.setRecChannelName(parts[1]);
            }

            String filePath = directory + "/" + fileName;
            try
 (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
                String line;
                while ((line = br.readLine()) != null) {
                    parseMetaLine(line, recording);
                }
            }

            String pngFile = directory + "/" + getThumbnailFile(fileName);
            if (hasReadAccess(pngFile)) {
                recording.setRecThumbnail(pngFile);
            }

            recording.setRecFilename(fileName);
        } catch (ParseException e) {
            Log("Error parsing date: " + e.getMessage());
        } catch (IOException e) {
            Log("Error reading file: " + e.getMessage());
        }

        Log("Recording added: " + recording);
        return recording;
    }

    private void parseMetaLine(String line, Recording recording) {
        // The limit of 2 splits only at the first "=", so values may contain "=", e.g. "desc=a=b"
        // gives key "desc" and value "a=b"; lines without "=" are ignored.
        String[] keys = line.split("=", 2);
        if (keys.length == 2) {
            String key = keys[0].trim();
            String value = keys[1].trim();
            // A later line with the same key overwrites an earlier one, and unknown keys are only
            // logged.
            switch (key) {
                case "name":
                    recording.setName(value);
                    break;
                case "title":
                    recording.setRecTitle(value);
                    break;
                case "desc":
                    recording.setRecDescription(value);
                    break;
                case "chName":
                case "channel":
                    recording.setRecChannelName(value);
                    break;
                case "start":
                    recording.setRecStartTime(value);
                    break;
                case "stop":
                    recording.setRecStopTime(value);
                    break;
                case "uuid":
                    recording.setUuid(value);
                    break;
                case "recorded_at":
                    setRecordedAt(value, recording);
                    break;
                default:
                    Log("Unknown key: " + key);
                    break;
            }
        }
    }

    private void setRecordedAt(String value, Recording recording) {
        try {
            // A non-numeric value leaves recordedAt unset instead of failing the whole parse.
            recording.setRecordedAt(Long.parseLong(value));
        } catch (NumberFormatException e) {
            Log("Invalid recorded_at value: " + value);
        }
    }

    private String formatDate(String dateString) throws ParseException {
        SimpleDateFormat inputFormat, outputFormat;
        Date date;

        // The input pattern follows the device's 12/24-hour setting. The 24-hour form expects
        // yyyyMMddHHmm, and the 12-hour form expects the hour in hh followed by an AM/PM marker.
        // Both produce the 24-hour form "yyyy.MM.dd HH:mm".
        if (TimeUtils.is24HourFormat()) {
            inputFormat = new SimpleDateFormat("yyyyMMddHHmm");
            date = inputFormat.parse(dateString);
            outputFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        } else {
            inputFormat = new SimpleDateFormat("yyyyMMddhhmma");
            date = inputFormat.parse(dateString);
            outputFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        }

        return outputFormat.format(date);
    }

    /**
     * canRead also returns false for a missing file, so an absent thumbnail simply leaves the
     * field unset.
     */
    private boolean hasReadAccess(String filePath) {
        File file = new File(filePath);
        return file.canRead();
    }

    private String getMetaFile(String fileName) {
        return fileName + ".meta";
    }

    private String getThumbnailFile(String fileName) {
        return fileName + ".png";
    }

    private static void Log(String message) {}

}
