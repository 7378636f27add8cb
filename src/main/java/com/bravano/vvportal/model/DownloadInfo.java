/*
 * Serializable record of one book file download: target path, size, source url, checksum, progress
 * and retry count.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    public int bookId;
    public int status;
    public String path;
    public long size;
    public String url;
    public String md5;
    public int progress;
    public int retries;

    public DownloadInfo(int bookId, int status, String path, long size, String url, String md5, int progress, int retries) {
        this.bookId = bookId;
        this.status = status;
        this.path = path;
        this.size = size;
        this.url = url;
        this.md5 = md5;
        this.progress = progress;
        this.retries = retries;
    }

    /**
     * Compares status, size, progress, path, url and md5; bookId and retries are left out, so
     * records for different books in the same file state are equal.
     */
    @Override
    public boolean equals(Object o) {

        //自反性
        if (this == o) {
            return true;
        }

        if (o != null && DownloadInfo.class == o.getClass()) {

            final DownloadInfo other = (DownloadInfo) o;

            if (this.status != other.status) {
                return false;
            }

            if (this.size != other.size) {
                return false;
            }

            if (this.progress != other.progress) {
                return false;
            }

            if (this.path != null ? !this.path.equals(other.path) : other.path != null) {
                return false;
            }

            if (this.url != null ? !this.url.equals(other.url) : other.url != null) {
                return false;
            }

            return this.md5 != null ? this.md5.equals(other.md5) : other.md5 == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = status;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        // Folds the long into an int by XORing its two halves: size 4294967297, whose high and low
        // words are both 1, contributes 0 here.
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (md5 != null ? md5.hashCode() : 0);
        result = 31 * result + progress;
        return result;
    }
}
