package com.dorrolio.economics.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Downloads fileURL into saveDir off the main thread; the result is the saved file's path, or null
 * when the URL is empty, the request fails or an IOException occurs.
 */
public class HttpDownloadUtility extends AsyncTask <Void, Integer, String> {
    private String fileURL;
    private String saveDir;

    private static final String TAG = "HttpDownloadUtility";

    public HttpDownloadUtility(String fileURL, String saveDir) {
        this.fileURL = fileURL;
        this.saveDir = saveDir;
    }

    @Override
    protected String doInBackground(Void... params) {
        String filePath = null;

        // Null or empty URL returns null before any request is built.
        if(fileURL == null || fileURL.isEmpty()) {
            Timber.tag(TAG).d("Empty file URL");
            return filePath;
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(fileURL).build();

        try (Response response = client.newCall(request).execute()) {
            int responseCode = response.code(); // get the response code

            if (response.isSuccessful() && response.body() != null) {
                String contentDisposition = response.header("Content-Disposition");
                String contentType = response.header("Content-Type");
                long contentLength = response.body().contentLength();
                String fileName = fileName(contentDisposition, fileURL);

                // Runs on names from both the header and the URL, so a name carrying a directory
                // part is written directly into saveDir.
                fileName = baseName(fileName);

                Timber.tag(TAG).d("Content-Type = " + contentType);
                Timber.tag(TAG).d("Content-Disposition = " + contentDisposition);
                Timber.tag(TAG).d("Content-Length = " + contentLength);
                Timber.tag(TAG).d("fileName = " + fileName);

                File fileDir = new File(saveDir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                    Timber.tag(TAG).d("folder created");
                } else {
                    Timber.tag(TAG).d("folder was already created");
                }

                filePath = fileDir + File.separator + fileName;
                try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
                    // bytes() reads the whole body into memory before anything is written.
                    outputStream.write(response.body().bytes());
                }
                Timber.tag(TAG).d("File downloaded");

            } else {
                Timber.tag(TAG).d("No file to download. Server replied HTTP code: " + responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filePath;
    }

    /**
     * The file name that Content-Disposition gives, else the link's last path segment, else a
     * "<millis>.pdf" name. The name may still carry a directory part; callers strip it.
     */
    public static String fileName(String contentDisposition, String fileURL) {
        String fileName = "";

        if (contentDisposition != null) {
            // extracts file name from header field
            int index = contentDisposition.indexOf("filename=");
            // The value up to any next parameter, quoted or not: attachment;
            // filename="a.pdf" and attachment; filename=a.pdf both give a.pdf. A header
            // that starts with filename= (index 0) gives no name here.
            if (index > 0)
                fileName = StringUtils.strip(StringUtils.substringBefore(
                        contentDisposition.substring(index + "filename=".length()), ";"), "\" ");
        }
        if (fileName.equals("")) { // extracts file name from URL
            // Uses the last path segment of the URL when the header gives no name. A URL
            // ending in "/" yields an empty segment, which is replaced by a timestamp name
            // ending in .pdf.
            fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1,
                    fileURL.length());

            if(fileName.equals(""))
                fileName = System.currentTimeMillis() + ".pdf";
        }
        return fileName;
    }

    /**
     * Keeps only the text after the last '/' or '\', so "../x/a.pdf" gives "a.pdf". Returns "" for
     * "." and "..".
     */
    private static String baseName(String name) {
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(cut + 1);
        if (base.equals(".") || base.equals(".."))
            return "";
        return base;
    }
}
