/*
 * A plain record mapped by the xUtils database annotations and filled through its setters.
 */
package com.jn.jsbridge.file;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 轻应用下载文件的本地缓存记录: 下载地址, 本地路径, 最后使用时间
 */
@Table(name = "CacheFile")
public class CacheFile {

    /**
     * The URL is the table's primary key, so each download address has at most one row.
     */
    @Id
    private String url;

    private String fileName;

    private long time;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
