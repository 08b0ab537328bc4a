/*
 * Keeps the state of a piecewise read of the log file from one call to the next. It holds a read
 * position, a buffer size fixed at 100, a read size, the last text part, the file length and the
 * lines shown in the list. Daily makes a new one to start again from the beginning and passes it
 * back for each later part.
 */
package com.zallenor.rt2014.UI.Daily;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of reading log file
 */
public class Result_LogFile {
    private long position;
    private int size;
    private int readSize;
    private String PartLogFile;
    private long fileLength;
    /**
     * The list is public and given to the ArrayAdapter as it is, so whatever is added here appears
     * in the list view.
     */
    public List<String> adapter_item;

    public Result_LogFile () {
        this.position = 0;
        this.size = 100; //size of buffer
        this.readSize = 0; //position reading bytes
        this.PartLogFile = "";
        this.fileLength = 0;
        adapter_item = new ArrayList<>();
    }
    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
    /**
     * Adds to the current position rather than replacing it; for example, a position of 200 with
     * IncPosition(100) becomes 300.
     */
    public void IncPosition(long position) {
        this.position = this.position + position;
    }
    public String getPartLogFile() {
        return PartLogFile;
    }

    public void setPartLogFile(String partLogFile) {
        PartLogFile = partLogFile;
    }

    public int getSize() {
        return size;
    }

    public int getReadSize() {
        return readSize;
    }

    public void setReadSize(int readSize) {
        this.readSize = readSize;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
