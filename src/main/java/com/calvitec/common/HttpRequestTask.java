/*
 * Carries out HTTP transfers that the caller identifies by a request id: downloading a body into a
 * file or a string, posting form text, uploading a file as multipart form data, and sending DELETE
 * and HEAD requests. Each transfer method opens its own connection, stores it with the id in
 * instance fields, reports progress through UpdateMonitorBridge.updateMonitor, disconnects in
 * finally and returns a string result. A false return from updateMonitor ends a download, post or
 * upload loop, and that method then returns "COMERROR={M8}". cancel() disconnects whatever
 * connection the field holds at that moment. url, connection, requestId, resumeOffset and
 * partFileName are overwritten by every call, so overlapping calls on one instance would share
 * them.
 */
package com.calvitec.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calvitec.twonav.app.UpdateMonitorBridge;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Wraps one HttpURLConnection per request for download, POST, multipart upload, DELETE and HEAD.
 * Results are strings: body text or "" on success, "COMERROR=..." on failure. settings.verbose
 * turns on verbose logging and detailed error suffixes.
 */
public class HttpRequestTask {
    /**
     * Set from the url string by each transfer method and left in place after it returns.
     */
    public URL url;
    /**
     * Holds the connection of the transfer under way so that cancel() can reach it; each transfer
     * method sets it back to null before returning.
     */
    private HttpURLConnection connection;
    /**
     * Read by every method for the verbose and resumeDownloads flags without a null check, so the
     * constructor must receive a non-null value.
     */
    private ConnectionFlags settings = null;
    /**
     * Used only by isNetworkConnected, to reach the system connectivity service.
     */
    private Activity activity;
    private static final String TAG = "twonav";

    /**
     * Each transfer method overwrites it right after opening its connection, and it is passed to
     * updateMonitor with every progress report.
     */
    public int requestId = 0; // The engine's id of the request, which JNI_HTTPCancel matches
    /**
     * Size of the leftover part file, measured in downloadFile only when afile is positive and
     * settings.resumeDownloads is set; a positive value is what lets a 206 answer count as
     * success.
     */
    private long resumeOffset = 0;
    /**
     * Path of the ".part" file of a resumable download; it is renamed onto the final name once the
     * body is complete.
     */
    private String partFileName = "";


    /**
     * Only stores its arguments; no connection is opened until a transfer method runs.
     */
    public HttpRequestTask(Activity pactivity, ConnectionFlags connectionFlags) {
        activity = pactivity;
        settings = connectionFlags;
        this.connection = null;
        this.url = null;
        resumeOffset = 0;
        partFileName = "";


    }


    /**
     * With afile > 0 the body is streamed into the file nom and success returns ""; otherwise the
     * body is collected and returned as text, and an empty body leaves the default error in place.
     * fileName and contentType are only logged. segs_timeout is in seconds and bounds only the
     * connect phase.
     */
    public String downloadFile(UpdateMonitorBridge monitorBridge, String urlString, int afile, String nom, String fileName, String contentType, String userAgent, int requestId, int segs_timeout) {

        int bytesReaded = 0;
        // Turns off persistent HTTP connections for the whole process; together with the
        // "connection: close" header, each request gets a fresh socket instead of a pooled one.
        System.setProperty("http.keepAlive", "false");
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPDownload() urlString: " + urlString);
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPDownload() afile: " + afile);
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPDownload() nom: " + nom);
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPDownload() fileName: " + fileName);
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPDownload() contentType: " + contentType);
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPDownload() userAgent: " + userAgent);
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPDownload() monitor: " + requestId);
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPDownload() segs_timeout: " + segs_timeout);

        // This is the default result and stays in place unless a path overwrites it. Without
        // settings.verbose, the catch blocks below leave it unchanged, so every failure returns
        // "COMERROR={K35}". With it set, the suffixes D1 to D9 show where the failure happened.
        String response = "COMERROR={K35}";

        if (settings.verbose)
            response = "COMERROR={K35}" + " D1";
        String title = "";
        // Last path segment of nom, shown to the monitor: "/data/maps/area.bin" gives "area.bin".
        // A name without '/' is kept whole, since lastIndexOf returns -1 and substring starts at
        // 0.
        if (afile > 0)
            title = nom.substring(nom.lastIndexOf('/') + 1);
        // Turns false when updateMonitor returns false; that ends the read loop and, after
        // finally, replaces any result with "COMERROR={M8}".
        boolean ok = true;
        FileOutputStream myOutput = null;
        try {
            //Configurar peticion
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            this.requestId = requestId;
            // Returns the default error before any request is sent.
            if (connection == null) {
                if (settings.verbose)
                    Log.v(TAG, "_________________HTTPDownload() } Response (" + requestId + "):" + response);
                return response;
            }

            // With caches off, the response always comes from the server, which matters when a
            // part file is being extended.
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setRequestProperty("connection", "close");

            if (userAgent.length() > 0)
                connection.setRequestProperty("User-Agent", userAgent);

            // The value is converted to milliseconds, so 30 gives 30000. No read timeout is set,
            // so body reads keep the connection's default.
            connection.setConnectTimeout(segs_timeout * 1000);
            // A part file left by an earlier run is resumed from its size: the Range header has to
            // go out with the request, so it is set before connecting.
            if (afile > 0 && settings.resumeDownloads) {
                // File.length() returns 0 for a file that does not exist, so no Range header goes
                // out when no part is left over.
                resumeOffset = new File(nom + ".part").length();
                if (resumeOffset > 0)
                    connection.setRequestProperty("Range", "bytes=" + resumeOffset + "-");
            }
            connection.connect();
            // This is -1 when the server sends no length; for a 206 answer it counts only the
            // remaining bytes, matching bytesReaded, which also starts from 0.
            int contentLength = connection.getContentLength();
            int responseCode = connection.getResponseCode();
            // Only 200, or 206 for a resumed part, counts as success. The status code is appended, so
            // a 404 gives "COMERROR={K35} 404" (or "... D2 404" with settings.verbose).
            if (responseCode != 200 && !(responseCode == 206 && resumeOffset > 0)) {
                if (settings.verbose)
                    response = "COMERROR={K35} D2 ";
                else
                    response = "COMERROR={K35} ";
                response += responseCode;
                if (settings.verbose)
                    Log.v(TAG, "_________________HTTPDownload() } Response (" + requestId + "):" + response);
                return response;
            }

            InputStream httpInputStream = null;
            BufferedInputStream htmlBuffer = null;

            BufferedInputStream fileReader = null;
            ByteArrayOutputStream baos = null;
            // One buffer serves both the file branch and the string branch; each read fills at
            // most its length.
            byte[] buffer = new byte[8196];
            String progress = "";
            int counter = 1;
            if (afile > 0) {

                // Deleting nom up front means that, until the final rename, only the part file
                // holds this download.
                if (settings.resumeDownloads) {
                    File existingOutputFile = new File(nom);
                    if (existingOutputFile.exists()) {
                        existingOutputFile.delete();
                    }
                    // When settings.resumeDownloads is set, bytes go to nom + ".part". The part file
                    // replaces nom only once the whole body has arrived. A part file left by an
                    // earlier run is extended when the server resumes it (206), else rewritten.
                    partFileName = nom + ".part";
                    myOutput = new FileOutputStream(partFileName, responseCode == 206);// use append to enable resume
                    // The channel position is where the body continues: the part's size, the offset
                    // asked for above, when resumed (a leftover 5000-byte part gives 5000, sent as
                    // "bytes=5000-"), else 0.
                    resumeOffset = myOutput.getChannel().position();
                    if (resumeOffset > 0) {
                        if (settings.verbose)
                            Log.v(TAG, "_________________HTTPDownload() Range: " + resumeOffset);
                    }

                } else {
                    // Without resume, nom is opened directly and truncated, so a transfer that
                    // stops early leaves a partial nom.
                    myOutput = new FileOutputStream(nom);
                }

                httpInputStream = connection.getInputStream();
                htmlBuffer = new BufferedInputStream(httpInputStream);
                counter = 1;

                // read returns -1 at end of stream, which ends the loop; a read of 0 bytes is
                // skipped and the loop reads again.
                while (counter >= 0 && ok) {
                    counter = htmlBuffer.read(buffer, 0, buffer.length);
                    if (counter > 0) {
                        myOutput.write(buffer, 0, counter);
                        bytesReaded += counter;
                        // progress is updated after this call, so each report carries the previous
                        // chunk's text and the first one carries "". With contentLength 2097152
                        // and 8196 bytes read so far the next text is "8 / 2048 kb.", both values
                        // divided by 1024 and truncated.
                        ok = monitorBridge.updateMonitor(bytesReaded, contentLength, progress, title, this.requestId);
                        if (contentLength > 0)
                            progress = "" + (bytesReaded / 1024) + " / " + (contentLength / 1024) + " kb.";
                        else
                            progress = "" + (bytesReaded / 1024) + " kb.";
                    }
                }//while
                // The output is closed here on success; the second close in finally has no effect
                // on an already closed stream.
                htmlBuffer.close();
                myOutput.flush();
                myOutput.close();

                // The rename is skipped when the monitor stopped the loop, so the part file stays
                // on disk and a later call can resume from its size.
                if (settings.resumeDownloads && ok) {
                    File filePart = new File(partFileName);
                    filePart.renameTo(new File(nom));
                    if (settings.verbose)
                        Log.v(TAG, "_________________HTTPDownload() File " + partFileName + " .Renamed to:" + nom);
                }
                // An empty string marks a completed file download; the ok check after finally can
                // still replace it.
                response = "";
            } else {

                httpInputStream = connection.getInputStream();
                fileReader = new BufferedInputStream(httpInputStream);
                baos = new ByteArrayOutputStream();
                // Unlike the file branch, progress is computed before updateMonitor, so each
                // report carries the current chunk's text.
                while (counter >= 0 && ok) {
                    counter = fileReader.read(buffer, 0, buffer.length);
                    if (counter > 0) {
                        baos.write(buffer, 0, counter);
                        bytesReaded += counter;
                        if (contentLength > 0)
                            progress = "" + (bytesReaded / 1024) + " / " + (contentLength / 1024) + " kb.";
                        else
                            progress = "" + (bytesReaded / 1024) + " kb.";
                        ok = monitorBridge.updateMonitor(bytesReaded, contentLength, progress, title, this.requestId);
                    }
                }//while
                fileReader.close();
                // The bytes are decoded with the platform default charset.
                if (baos.size() > 0) {
                    response = baos.toString();
                }
            }

            if (settings.verbose)
                Log.v(TAG, "_________________HTTPDownload() bytesReaded: " + bytesReaded);
        } catch (SocketTimeoutException dae) {
            // No space precedes the suffix: a 30-second timeout on a string download gives
            // "COMERROR={K35}D9 0 timeout: 30".
            if (settings.verbose)
                response = "COMERROR={K35}" + "D9 " + afile + " timeout: " + segs_timeout;
        } catch (MalformedURLException mue) {
            if (settings.verbose)
                response = "COMERROR={K35}" + "D4 " + afile + " ";
        } catch (ProtocolException pe) {
            if (settings.verbose)
                response = "COMERROR={K35}" + "D5 " + afile + " ";
        } catch (IOException ioe) {
            // Covers failures opening or writing the local file as well as network reads.
            if (afile > 0) {
                if (settings.verbose)
                    response = "COMERROR={K35}" + " D6 " + afile + " " + nom;
            } else {

                if (settings.verbose)
                    response = "COMERROR={K35}" + " D7 " + afile;
            }
        } catch (Throwable e) {
            // Catches any other error raised inside the try, including runtime exceptions, and
            // prints its stack trace even when verbose is off.
            if (settings.verbose)
                response = "COMERROR={K35}" + "  D8 " + afile + " " + e;
            e.printStackTrace();
        } finally {
            try {
                // Disconnecting in finally releases the socket, and closing the file its
                // descriptor, on every path. A failure here is appended to whatever result was
                // already set.
                if (connection != null)
                    connection.disconnect();
                if (myOutput != null)
                    myOutput.close();
            } catch (Throwable ex) {
                response = response + " **** ERROR en el finally (disconnect)";
            }
            // With the field cleared, a later cancel() finds nothing to disconnect.
            connection = null;
        }

        // A stop from the monitor overrides every other result, including the "" of a file whose
        // loop ended early.
        if (!ok) {
            if (settings.verbose)
                Log.v(TAG, "_________________HTTPDownload() } Response (" + requestId + "):" + response);
            response = "COMERROR={M8}";
        }
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPDownload() } Response (" + requestId + "):" + response);
        return response;
    }

    /**
     * data goes out unchanged as the request body; the split on '&' and '=' only feeds the log. A
     * 200 answer returns its body, or "" when the body is empty; any other code returns the error
     * prefix with the status code and message.
     */
    public String postData(UpdateMonitorBridge monitorBridge,
                           String urlStr, String data, int requestId) {
        if (settings.verbose)
            Log.v(TAG, "_________________POSTPostHTTPStr() { url: " + urlStr);
        // Same process-wide keep-alive switch as in downloadFile.
        System.setProperty("http.keepAlive", "false");

        String response = "COMERROR={K35}";

        boolean ok = true;
        if (settings.verbose)
            response = "COMERROR={K35}" + " U1";
        try {

            //Configurar peticion
            url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();

            this.requestId = requestId;
            if (connection == null) {
                if (settings.verbose)
                    Log.v(TAG, "_________________POSTPostHTTPStr() } " + response);
                return response;
            }
            // "".split("&") gives one empty element, so an empty data string logs a length of 1;
            // the data.length() check below skips the loop for it.
            String[] params = data.split("&");
            if (settings.verbose)
                Log.v(TAG, "_________________POSTPostHTTPStr() length: " + params.length);
            if (settings.verbose)
                Log.v(TAG, "_________________POSTPostHTTPStr() data: " + data.length() + " " + data);
            if (data.length() > 0) {
                for (int i = 0; i < params.length; i++) {
                    String pair[] = params[i].split("=", 2);
                    if (pair.length > 1) {
                        if (settings.verbose)
                            Log.v(TAG, "_________________POSTPostHTTPStr() param: " + i + " " + pair[0] + "=" + pair[1]);
                    } else if (settings.verbose)
                        Log.v(TAG, "_________________POSTPostHTTPStr() param: " + i + " " + pair[0]);
                }
            }

            // Output has to be enabled before getOutputStream is called; that call then opens the
            // connection itself.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Only reads are bounded here, to 10 seconds; no connect timeout is set.
            connection.setReadTimeout(10000);

            // The text is encoded with the platform default charset.
            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            // Blocks until the server answers the body that was just written.
            int responseCode = connection.getResponseCode();
            if (settings.verbose)
                Log.v(TAG, "_________________POSTPostHTTPStr() response code " + responseCode);
            // Any code other than 200 counts as a failure, so a 404 with message "Not Found" gives
            // "COMERROR={K35} 404 Not Found" without verbose.
            if (responseCode != 200) {
                if (settings.verbose)
                    response = "COMERROR={K35} U3 ";
                else
                    response = "COMERROR={K35} ";
                response += responseCode;
                response += " ";
                response += connection.getResponseMessage();
            } else {

                InputStream httpInputStream = null;
                BufferedInputStream htmlBuffer = null;
                ByteArrayOutputStream baos = null;
                byte[] buffer = new byte[8196];
                int counter = 1;
                long bytesReaded = 0;
                if (settings.verbose)
                    Log.v(TAG, "_________________POSTPostHTTPStr() response code ok ");
                int responseContentLength = connection.getContentLength();
                if (settings.verbose)
                    Log.v(TAG, "_________________POSTPostHTTPStr() responseContentLength " + responseContentLength);
                httpInputStream = connection.getInputStream();
                htmlBuffer = new BufferedInputStream(httpInputStream);
                baos = new ByteArrayOutputStream();
                if (settings.verbose)
                    Log.v(TAG, "_________________POSTPostHTTPStr() start read ");
                // A known length stops the loop once that many bytes are counted; a length of -1
                // lets it run until read returns -1.
                while ((bytesReaded < responseContentLength || responseContentLength < 0) && counter >= 0 && ok) {

                    counter = htmlBuffer.read(buffer, 0, buffer.length);
                    if (settings.verbose)
                        Log.v(TAG, "_________________POSTPostHTTPStr() reading " + bytesReaded + " responseContentLength" + responseContentLength + "bytesRead" + counter + "ok" + ok);
                    if (counter > 0) {
                        baos.write(buffer, 0, counter);
                    }
                    bytesReaded += counter;
                    String title = ((int) (bytesReaded / 1024)) + " kb.";
                    // The total passed is 0, so the monitor gets only the running byte count and
                    // the kb text.
                    ok = monitorBridge.updateMonitor((int) bytesReaded, 0, title, "", this.requestId);
                }//while
                if (settings.verbose)
                    Log.v(TAG, "_________________POSTPostHTTPStr() bytesRead " + counter);
                // An empty 200 body counts as success and returns "".
                if (baos.size() > 0)
                    response = baos.toString();
                else
                    response = "";
                if (settings.verbose)
                    Log.v(TAG, "_________________POSTPostHTTPStr() finish " + baos.size());
            }
        } catch (MalformedURLException mue) {
            // Unlike downloadFile, the non-verbose branches reset the result to the bare prefix
            // explicitly, which gives the same text as the default.
            if (settings.verbose)
                response = "COMERROR={K35}" + " U4 ";
            else
                response = "COMERROR={K35}";
        } catch (ProtocolException pe) {
            if (settings.verbose)
                response = "COMERROR={K35}" + " U5 ";
            else
                response = "COMERROR={K35}";
        } catch (IOException ioe) {
            if (settings.verbose)
                response = "COMERROR={K35}" + " U6 ";
            else
                response = "COMERROR={K35}";
        } catch (Throwable t) {
            if (settings.verbose)
                response = "COMERROR={K35}" + " U7 ";
            else
                response = "COMERROR={K35}";

        } finally {
            // The connection is released on every path, and the field is cleared so cancel() no
            // longer reaches it.
            if (connection != null)
                connection.disconnect();
            connection = null;
        }

        // A stop from the monitor replaces both success and error results.
        if (!ok)
            response = "COMERROR={M8}";
        if (settings.verbose)
            Log.v(TAG, "_________________POSTPostHTTPStr() } " + response);
        return response;
    }

    /**
     * Builds a multipart/form-data body: a leading CRLF, one text part per name=value pair in
     * data, then a file part named by field whose filename is the last path segment of fsourcef,
     * the file bytes, and the closing boundary. Headers and footer are built as byte arrays first
     * so the exact body length is known before streaming the file from disk.
     */
    public String uploadFile(UpdateMonitorBridge monitorBridge, String urlStr, String fsourcef, String data, String field, int requestId) {
        //Upload a file
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPFileUpload() { url: " + urlStr + " file: " + fsourcef);
        System.setProperty("http.keepAlive", "false");

        String response = "COMERROR={K35}";
        if (settings.verbose)
            response = "COMERROR={K35}" + " U1";
        boolean ok = true;
        String sourceFileUri = fsourcef;
        // "/logs/track.gpx" gives "track.gpx"; a path without '/' is used whole.
        String fileName = sourceFileUri.substring(sourceFileUri.lastIndexOf('/') + 1);

        DataOutputStream dos = null;
        FileInputStream fileInputStream = null;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Every part starts with "--" plus this boundary on its own line, and the footer adds a
        // trailing "--" to close the body.
        String boundary = "MULTI-PARTS-FORM-DATA-BOUNDARY";
        int bytesRead, bufferSize;
        byte[] buffer;
        try {

            //Configurar peticion
            url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            this.requestId = requestId;
            if (connection == null) {
                if (settings.verbose)
                    Log.v(TAG, "_________________HTTPFileUpload() } " + response);
                return response;
            }

            StringBuilder postData = new StringBuilder();
            postData.append(lineEnd);

            String header = "";
            String[] params = data.split("&");
            if (settings.verbose)
                Log.v(TAG, "_________________HTTPFileUpload() length: " + params.length);
            if (settings.verbose)
                Log.v(TAG, "_________________HTTPFileUpload() data: " + data.length() + " " + data);
            // Each pair becomes one part. A pair without '=' gets an empty value, so "a=1&b"
            // yields part a with "1" and part b with nothing between its blank line and CRLF.
            if (data.length() > 0) {
                for (int i = 0; i < params.length; i++) {
                    String pair[] = params[i].split("=", 2);
                    // split with limit 2 keeps any further '=' inside the value.
                    postData.append(twoHyphens).append(boundary).append(lineEnd);
                    postData.append("Content-Disposition: form-data; name=\"").append(pair[0]).append("\"").append(lineEnd);
                    postData.append(lineEnd);
                    if (pair.length > 1) {

                        postData.append(pair[1]);
                    }
                    postData.append(lineEnd);

                    if (pair.length > 1) {
                        if (settings.verbose)
                            Log.v(TAG, "_________________HTTPFileUpload() param: " + i + " " + pair[0] + "=" + pair[1]);
                    } else if (settings.verbose)
                        Log.v(TAG, "_________________HTTPFileUpload() param: " + i + " " + pair[0]);
                }
            }

            StringBuilder footerData = new StringBuilder();
            //Informacion del fichero
            postData.append(twoHyphens).append(boundary).append(lineEnd);
            postData.append("Content-Disposition: form-data; ").append("name=\"").append(field).append("\"; ").append("filename=\"")
                    .append(fileName).append("\"").append(lineEnd);
            postData.append("Content-Type: application/octet-stream").append(lineEnd);
            postData.append(lineEnd);

            // The header now holds every text part plus the file part's headers; the file bytes
            // follow it directly.
            header = postData.toString();
            //Finalizadores
            footerData.append(lineEnd);
            footerData.append(twoHyphens).append(boundary).append(twoHyphens).append(lineEnd);
            // Lengths are taken in bytes after encoding, so Content-Length counts multibyte
            // characters correctly.
            byte[] paramenterBytes = header.getBytes();
            byte[] footerBytes = footerData.toString().getBytes();
            fileInputStream = new FileInputStream(sourceFileUri);
            // The channel size is the file's length when opened; the send loop relies on it to
            // know when to stop.
            long fileLength = fileInputStream.getChannel().size();
            // A 300-byte header, a 40-byte footer and a 10000-byte file give 10340.
            long contentLength = paramenterBytes.length + footerBytes.length + fileLength;

            if (settings.verbose)
                Log.v(TAG, "_________________HTTPFileUpload() contentLength: " + contentLength + " paramenterBytes.length: "
                        + paramenterBytes.length + " footerBytes.length:" + footerBytes.length + " fileLength: " + fileLength);
            if (settings.verbose)
                Log.v(TAG, "_________________HTTPFileUpload() parameters: \r\n" + header);
            if (settings.verbose)
                Log.v(TAG, "_________________HTTPFileUpload() footer: \r\n" + footerData.toString());

            //Write data
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Fixed-length mode streams the body without buffering it, and the connection expects
            // exactly this many bytes, so header, file and footer must add up to contentLength.
            connection.setFixedLengthStreamingMode((int) contentLength);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            connection.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
            connection.setRequestProperty("Content-Length", "" + contentLength);
            connection.setRequestProperty("Connection", "Close");

            // Everything that shapes the request (method, headers, streaming mode) has to be set
            // before this call.
            connection.connect();

            dos = new DataOutputStream(connection.getOutputStream());
            dos.write(paramenterBytes);

            bufferSize = 8196;
            buffer = new byte[bufferSize];

            long totalBytes = 0;
            while (totalBytes < fileLength && ok) {
                // Each read asks for at most what available() reports, capped at the buffer size.
                bytesRead = fileInputStream.read(buffer, 0, buffer.length > fileInputStream.available() ? fileInputStream.available() : buffer.length);

                // End of stream before fileLength bytes means the file got shorter while sending;
                // the IOException leads to the U6 result.
                if (bytesRead == -1) {// end of stream!
                    fileInputStream.close();
                    throw new IOException();//end of stream!
                }
                dos.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
                // The monitor gets bytes sent so far against the file size, for example "4 / 9
                // kb." after 4500 of 10000 bytes.
                ok = monitorBridge.updateMonitor((int) totalBytes, (int) fileLength, "" + ((int) (totalBytes / 1024)) + " / " + ((int) (fileLength / 1024)) + " kb.",
                        fileName, this.requestId);

            }//while

            fileInputStream.close();
            if (settings.verbose)
                Log.v(TAG, "_________________HTTPFileUpload() File readed ");
            // The loop ends short of fileLength only when the monitor stopped it.
            if (totalBytes != fileLength) {
                response = "COMERROR={K35} ";
                if (settings.verbose)
                    response = "COMERROR={K35} U2 ";
                response += sourceFileUri;
            }
            // The footer completes the declared length; only then can the response be read.
            dos.write(footerBytes);
            if (settings.verbose)
                Log.v(TAG, "_________________HTTPFileUpload() Out writted");
            dos.flush();
            if (settings.verbose)
                Log.v(TAG, "_________________HTTPFileUpload() Out flushed " + dos.size());
            dos.close();
            if (settings.verbose)
                Log.v(TAG, "_________________HTTPFileUpload() Out closed");

            // Blocks until the server answers the finished body.
            int responseCode = connection.getResponseCode();
            if (settings.verbose)
                Log.v(TAG, "_________________HTTPFileUpload() response code " + responseCode);
            // A non-200 result carries the status, message and any error body the server sent, for
            // example "COMERROR={K35} 500 Internal Server Error" followed by that body.
            if (responseCode != 200) {
                String errorStreamData = "";
                if (settings.verbose)
                    errorStreamData = "COMERROR={K35} U3 ";
                else
                    errorStreamData = "COMERROR={K35} ";
                response = errorStreamData + responseCode + " " + connection.getResponseMessage();
                InputStream httpInputStream = null;
                BufferedInputStream fileReader = null;
                ByteArrayOutputStream baos = null;
                byte[] buffer2 = new byte[8196];
                int counter2 = 1;
                httpInputStream = connection.getErrorStream();
                fileReader = new BufferedInputStream(httpInputStream);
                baos = new ByteArrayOutputStream();
                // ok does not change inside this loop, so it reads the error body to its end.
                while (counter2 >= 0 && ok) {
                    counter2 = fileReader.read(buffer2, 0, buffer2.length);
                    if (counter2 > 0) {
                        baos.write(buffer2, 0, counter2);
                    }
                }//while
                response = response + baos.toString();
            } else {
                if (settings.verbose)
                    Log.v(TAG, "_________________HTTPFileUpload() response code ok ");
                int responseContentLength = connection.getContentLength();
                if (settings.verbose)
                    Log.v(TAG, "_________________HTTPFileUpload() responseContentLength " + responseContentLength);
                InputStream httpInputStream = null;
                BufferedInputStream htmlBuffer = null;
                ByteArrayOutputStream baos = null;
                byte[] buffer2 = new byte[8196];
                int counter2 = 1;
                long bytesReaded2 = 0;

                httpInputStream = connection.getInputStream();
                htmlBuffer = new BufferedInputStream(httpInputStream);
                baos = new ByteArrayOutputStream();
                if (settings.verbose)
                    Log.v(TAG, "_________________HTTPFileUpload() start read ");
                // Reading stops at the declared length; a response without Content-Length (-1)
                // skips the loop, and the result below is "".
                while (bytesReaded2 < responseContentLength && counter2 >= 0 && ok) {
                    counter2 = htmlBuffer.read(buffer2, 0, buffer2.length);
                    if (counter2 > 0) {
                        baos.write(buffer2, 0, counter2);
                    }
                    bytesReaded2 += counter2;
                    String progress = "" + (int) (bytesReaded2 / 1024) + " / " + (int) (fileLength / 1024) + " kb.";
                    // The monitor is told the response bytes read against the file size, not the
                    // response size.
                    ok = monitorBridge.updateMonitor((int) bytesReaded2, (int) fileLength, progress, fileName, this.requestId);
                }//while
                if (settings.verbose)
                    Log.v(TAG, "_________________HTTPFileUpload() bytesRead " + counter2);
                // Body text is returned only when the server declared a positive length and sent
                // bytes; otherwise success is "".
                if (baos.size() > 0 && responseContentLength > 0)
                    response = baos.toString();
                else
                    response = "";
                if (settings.verbose)
                    Log.v(TAG, "_________________HTTPFileUpload() finish " + baos.size());
            }
        } catch (MalformedURLException mue) {
            if (settings.verbose)
                response = "COMERROR={K35}" + " U4 ";
            else
                response = "COMERROR={K35}";

        } catch (ProtocolException pe) {
            if (settings.verbose)
                response = "COMERROR={K35}" + " U5 ";
            else
                response = "COMERROR={K35}";
        } catch (IOException ioe) {
            if (settings.verbose)
                response = "COMERROR={K35}" + " U6 " + fsourcef + " ";
            else
                response = "COMERROR={K35}";
        } catch (Throwable t) {
            if (settings.verbose)
                response = "COMERROR={K35}" + " U7 ";
            else
                response = "COMERROR={K35}";
        } finally {
            // The file stream is closed here again in case an exception skipped the earlier close;
            // a failure to close is ignored.
            if (connection != null)
                connection.disconnect();
            connection = null;
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException e) {
            }
        }

        // A stop from the monitor replaces every other result.
        if (!ok)
            response = "COMERROR={M8}";
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPFileUpload() } " + response);
        return response;
    }

    /**
     * Sends DELETE to urlStr. Only 204 counts as success and returns "Successfully removed"; any
     * other code, 200 included, returns the default error text followed by the error body, for
     * example "COMERROR={K35}" plus the server's message.
     */
    public String deleteResource(String urlStr, int requestId) {

        System.setProperty("http.keepAlive", "false");
        String response = "COMERROR={K35}";
        if (settings.verbose)
            response = "COMERROR={K35}" + " D1";

        try {

            //Configurar peticion
            url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();

            this.requestId = requestId;
            if (connection == null) {
                return response;
            }
            connection.setRequestMethod("DELETE");
            // getResponseCode sends the request and waits for the status.
            int responseCode = connection.getResponseCode();
            if (responseCode == 204) {
                response = "Successfully removed";
            } else {
                InputStream httpInputStream = null;
                BufferedInputStream htmlBuffer = null;
                ByteArrayOutputStream baos = null;
                byte[] buffer = new byte[8196];
                int counter = 1;

                httpInputStream = connection.getErrorStream();
                htmlBuffer = new BufferedInputStream(httpInputStream);
                baos = new ByteArrayOutputStream();

                while (counter >= 0) {

                    counter = htmlBuffer.read(buffer, 0, buffer.length);
                    if (counter > 0) {
                        baos.write(buffer, 0, counter);
                    }
                }//while
                // The body is appended to the default error, not put in its place.
                response += baos.toString();
            }
        } catch (MalformedURLException mue) {
            if (settings.verbose)
                response = "COMERROR={K35}" + "D4 ";
        } catch (ProtocolException pe) {
            if (settings.verbose)
                response = "COMERROR={K35}" + "D5 ";
        } catch (IOException ioe) {
            // Non-verbose catches leave the default error untouched.
            if (settings.verbose)
                response = "COMERROR={K35}" + " D6 ";
        } catch (Throwable e) {
            if (settings.verbose)
                response = "COMERROR={K35}" + "  D8 " + e;
            e.printStackTrace();
        } finally {
            try {
                if (connection != null)
                    connection.disconnect();
            } catch (Throwable ex) {
                response = response + " **** ERROR en el finally (disconnect)";
            }
        }
        // Cleared after finally so cancel() no longer reaches this connection.
        connection = null;
        return response;
    }

    /**
     * Disconnects whatever connection a transfer method holds at this moment; between transfers
     * the field is null and nothing happens. requestId is only logged here, not compared.
     */
    public void cancel() {
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPCancel() { " + requestId);
        try {
            // Any error from disconnect is swallowed, so cancel() never throws.
            if (connection != null)
                connection.disconnect();
        } catch (Throwable e) {
            if (settings.verbose)
                Log.v(TAG, "_________________HTTPCancel() exception ");
        }
        if (settings.verbose)
            Log.v(TAG, "_________________HTTPCancel() }");
    }

    /**
     * Sends HEAD to urlStr. A 200 answer returns one "name:values\r\n" line per header field, with
     * several values of one field joined without a separator, so two values "a" and "b" give
     * "name:ab". Any other code returns the default error followed by the error body.
     */
    public String fetchHeaders(String urlStr, int requestId) {

        System.setProperty("http.keepAlive", "false");
        String response = "COMERROR={K35}";
        if (settings.verbose)
            response = "COMERROR={K35}" + " D1";

        try {

            //Configurar peticion
            url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();

            this.requestId = requestId;
            if (connection == null) {
                return response;
            }
            connection.setRequestMethod("HEAD");
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                // The default error is cleared so that the header lines alone form the result.
                response = "";
                Map<String, List<String>> headers = connection.getHeaderFields();
                for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                    response += header.getKey() + ":";
                    List<String> values = header.getValue();
                    String lineValues = "";
                    // Values are concatenated in list order with nothing between them.
                    for (String value : values) {
                        lineValues += value;
                    }
                    response += lineValues + "\r\n";

                }
            } else {
                InputStream httpInputStream = null;
                BufferedInputStream htmlBuffer = null;
                ByteArrayOutputStream baos = null;
                byte[] buffer = new byte[8196];
                int counter = 1;

                // For a non-200 answer the error stream supplies whatever body the server sent
                // with the status.
                httpInputStream = connection.getErrorStream();
                htmlBuffer = new BufferedInputStream(httpInputStream);
                baos = new ByteArrayOutputStream();

                while (counter >= 0) {

                    counter = htmlBuffer.read(buffer, 0, buffer.length);
                    if (counter > 0) {
                        baos.write(buffer, 0, counter);
                    }
                }//while
                // As in deleteResource, the body is appended to the default error.
                response += baos.toString();
            }
        } catch (MalformedURLException mue) {
            if (settings.verbose)
                response = "COMERROR={K35}" + "D4 ";
        } catch (ProtocolException pe) {
            if (settings.verbose)
                response = "COMERROR={K35}" + "D5 ";
        } catch (IOException ioe) {
            if (settings.verbose)
                response = "COMERROR={K35}" + " D6 ";
        } catch (Throwable e) {
            if (settings.verbose)
                response = "COMERROR={K35}" + "  D8 " + e;
            e.printStackTrace();
        } finally {
            try {
                if (connection != null)
                    connection.disconnect();
            } catch (Throwable ex) {
                response = response + " **** ERROR en el finally (disconnect)";
            }
        }
        connection = null;
        return response;
    }

    /**
     * Asks the connectivity service, through the application context, for the active network; no
     * active network yields false, as does one that is not connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) this.activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

}
