/*
 * Plain mutable holder with public fields and no checks, so any value, null included, may be set.
 */
package com.lorleza.wifiair.vo;

/**
 * One row of WifiAir_File_Download: a download and how far it got. finishFlag is "Y" or "N".
 */
public final class DownloadRecord {
    public String url;
    public String fileName;
    public String savePath;
    public String finishFlag;
    public long readLength;
    public long totalLength;
    public long firstTime;
    public long lastTime;
}
