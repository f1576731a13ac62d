package com.zalratra.yellibbaselibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST: form fields and files are added in order, finish() sends the
 * request and returns the reply as lines. Runs on the caller's (background) thread.
 *
 * When the system property "yel.server" names a server (e.g. http://127.0.0.1:8765), requests go
 * to that server instead, with the path and query of the given address.
 */
public class YELDataUploader
{
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final OnUpload onUpload;
    private HttpURLConnection connection;
    private OutputStream outputStream;

    public interface OnUpload
    {
        void onProgress(int percentage);
    }

    public YELDataUploader(String requestURL, String charset, OnUpload onUpload) throws IOException
    {
        this.charset = charset;
        this.onUpload = onUpload;
        boundary = "===" + System.currentTimeMillis() + "===";

        connection = (HttpURLConnection) toServerURL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        outputStream = connection.getOutputStream();
    }

    // The address itself, or the same path and query on the server named by "yel.server"
    static URL toServerURL(String address) throws IOException
    {
        URL url = new URL(address);
        String server = System.getProperty("yel.server");
        if (server == null || server.isEmpty())
        {
            return url;
        }
        return new URL(server.replaceAll("/+$", "") + url.getFile());
    }

    // A null value is sent as an empty field
    public void addFormField(String name, String value) throws IOException
    {
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
        write("Content-Type: text/plain; charset=" + charset + LINE_FEED);
        write(LINE_FEED);
        write((value == null ? "" : value) + LINE_FEED);
    }

    // Streams the file, reporting 0-100 through onProgress on this thread
    public void addFilePart(String fieldName, File uploadFile) throws IOException
    {
        String fileName = uploadFile.getName();
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) contentType = "application/octet-stream";

        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED);
        write("Content-Type: " + contentType + LINE_FEED);
        write("Content-Transfer-Encoding: binary" + LINE_FEED);
        write(LINE_FEED);

        long total = uploadFile.length();
        long sent = 0;
        onUpload.onProgress(0);
        try (InputStream inputStream = new FileInputStream(uploadFile))
        {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, bytesRead);
                sent += bytesRead;
                onUpload.onProgress((int) (sent * 100 / total));
            }
        }
        onUpload.onProgress(100);
        write(LINE_FEED);
    }

    // Sends the request; the reply body as lines (possibly none). A non-200 status throws
    public List<String> finish() throws IOException
    {
        List<String> response = new ArrayList<String>();

        write("--" + boundary + "--" + LINE_FEED);
        outputStream.close();

        try
        {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("Server returned non-OK status: " + status);
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset)))
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    response.add(line);
                }
            }
        }
        finally
        {
            connection.disconnect();
        }

        return response;
    }

    private void write(String text) throws IOException
    {
        outputStream.write(text.getBytes(charset));
    }
}
