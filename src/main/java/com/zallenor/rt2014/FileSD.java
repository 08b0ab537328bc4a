/*
 * Keeps a text log in Files/Log.txt under the app's internal files directory. WriteFile appends
 * entries, ReadRandomFile pages through them from newest to oldest, and DeleteFile removes the
 * file and posts the outcome as a snack message on the shared event bus. Each entry is stored as
 * "@.", a header line "--* yyyy-MM-dd HH:mm:ss *--", the text, then ".@", and the reader finds
 * entries only by these two markers. Writefile_Task runs WriteFile on an AsyncTask, with a
 * progress dialog when source_activ is true. Between reads, the scan position is kept in the
 * Result_LogFile passed in.
 */
package com.zallenor.rt2014;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventShowSnackMessage;
import com.zallenor.rt2014.UI.Daily.Result_LogFile;
import com.zallenor.rt2014.UI.MainActivity.SnackBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class FileSD {

    private Context context;
    /**
     * When true, WriteFileTask shows a progress dialog before the write and dismisses it
     * afterwards.
     */
    private Boolean source_activ = false;
    BusEvent bus;
    /**
     * Holds the outcome of the last DeleteFile call and picks the message it posts; if the file is
     * missing, the value from the previous call stands, which is false on a new instance.
     */
    boolean deleted;
    /**
     * Markers that bracket each entry; both are two bytes, matching the two-byte window that
     * ReadRandomFile compares against.
     */
    final String indexStart = "@.", indexEnd = ".@";
    final byte[] indStart = indexStart.getBytes(), indEnd = indexEnd.getBytes();

    public FileSD(Context context, Boolean source_activ) {
        this.context = context;
        this.source_activ = source_activ;
        bus = BusEvent.getInstance();
    }

    /**
     * Deletes the log at the same path that getDirect builds, then posts an info message on
     * success or a warning otherwise.
     */
    public void DeleteFile() {
        Log.i("FileSD", "delete file");
        File sampleFile;
        try {
        	sampleFile = new File(context.getFilesDir() + "/Files/" + "Log.txt");
            if (sampleFile.exists())
                deleted = sampleFile.delete();
        } catch (Exception e) {
            deleted = false;
        }

        if (deleted)
            SendEventToMainActivity(context.getString(R.string.dziennikSkasowany), SnackBarView.info);
        else
            SendEventToMainActivity(context.getString(R.string.errorOperationOnFile), SnackBarView.warning);
    }

    private File getDirect() {
        Log.i("FileSD", "get direct");
        File dir = new File(context.getFilesDir() + "/Files");
        // mkdirs creates the Files folder on first use so that createNewFile and the output stream
        // have a parent; if the folder already exists it simply returns false.
        dir.mkdirs();

        return new File(dir, "Log.txt");
    }

    /**
     * Runs WriteFile off the UI thread, and only the first string argument is written.
     */
    private class WriteFileTask extends AsyncTask<String, Void, Void> {
        public Dialog d;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (source_activ) {
                d = ProgressDialog.show(context, context.getString(R.string.proszeCzekac), context.getString(R.string.zapisujePlikDziennika), true, true);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // d is set only when source_activ is true, so the same flag guards the dismiss.
            if (source_activ)
                d.dismiss();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            Log.i("FileSD", "doInBackground write file");
            try {
                WriteFile(arg0[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Wraps the text and style in an EventShowSnackMessage and posts it on the bus for the main
     * screen to show.
     */
    private void SendEventToMainActivity(String message, SnackBarView view) {
        EventShowSnackMessage event = new EventShowSnackMessage();
        event.setMessage(message);
        event.setView(view);
        bus.getBus().post(event);
    }

    private String getStringData(String format) {
        Date localRecvTime = new Date();
        DateFormat converter = new SimpleDateFormat(format); // Set format
        // Formats the current moment with the given SimpleDateFormat pattern in the device's
        // default time zone.
        converter.setTimeZone(TimeZone.getDefault()); // Local time
        return converter.format(localRecvTime);
    }

    public void WriteFile(String log) throws IOException {
        Log.i("FileSD", "start write");

        if (!getDirect().exists()) {
            getDirect().createNewFile();
        }

        File file = getDirect();
        String append = indexStart + "--* " + getStringData("yyyy-MM-dd HH:mm:ss") + " *--\n" + log + indexEnd;
        // Append mode keeps earlier entries in place and puts the newest at the end of the file,
        // which is where ReadRandomFile starts.
        FileOutputStream fOut = new FileOutputStream(file, true);
        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
        myOutWriter.write(append);

        myOutWriter.flush();
        myOutWriter.close();
        fOut.close();
    }

    /**
     * Adds up to logFile.getSize() entries to logFile.adapter_item, newest first; each string is
     * the header line plus the text, without the markers.
     */
    public Result_LogFile ReadRandomFile(Result_LogFile logFile) throws IOException {
        int cntLog = 0;
        byte[] buffByte, pointer = {0, 0};
        long position, positionEnd = 0;

		File sampleFile = getDirect();

		if (sampleFile.exists()){
			Log.i("FileSD", "file direct exist file size: " + sampleFile.length());
			logFile.setFileLength(sampleFile.length());

            // A stored position of 0 means a fresh read from the end of the file, and any other
            // value resumes where the last call stopped.
            if(logFile.getPosition() == 0)
                position = sampleFile.length();
            else
                position = logFile.getPosition();
			
			RandomAccessFile raf = new RandomAccessFile(sampleFile, "r");

            // scan backwards: remember the end marker, stop at the start marker (the oldest one is at 0)
            while (true) {
                if (!Arrays.equals(pointer, indStart) && position >= 0) {
                    raf.seek(position);
                    raf.read(pointer);
                    // Stepping backwards, each match overwrites positionEnd, so the end marker
                    // kept is the one just after the start marker found next.
                    if (Arrays.equals(pointer, indEnd))
                        positionEnd = position;

                    position--;
                    continue;
                }

                cntLog++;

                // When the start marker is found at offset s, position has already dropped to s -
                // 1 and the file pointer sits at s + 2. The length positionEnd - position - 3
                // therefore equals positionEnd - s - 2, which is exactly the bytes between the
                // markers. For "@.AB.@" at offset 0: s = 0, positionEnd = 4, position = -1, the
                // length is 2, and the read returns "AB".
                buffByte = new byte[(int) (positionEnd - position - 3)];
                raf.read(buffByte, 0, (int) (positionEnd - position - 3));
                logFile.adapter_item.add(new String(buffByte, Charset.forName("UTF8")));

                // Clearing the window lets the backward scan continue past this start marker to
                // the previous entry.
                pointer = new byte[]{0, 0};
                // Stops once enough entries are collected or the start of the file is reached,
                // saving position so that the next call continues with older entries.
                if (cntLog >= logFile.getSize() || position <= 0) {
                    logFile.setPosition(position);
                    raf.close();
                    return logFile;
                }
            }
        }
        return logFile;
    }

    /**
     * Starts a WriteFileTask with text and period; the task writes only text.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void Writefile_Task(String text, String period) {
        String[] stringData = {text, period};
        WriteFileTask writeTask = new WriteFileTask();
        writeTask.execute(stringData);
    }
}
