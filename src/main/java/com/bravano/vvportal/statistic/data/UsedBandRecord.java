/*
 * A plain holder with no Room annotations and no table of its own, so any query filling it must
 * name columns matching these fields.
 */
package com.bravano.vvportal.statistic.data;

/**
 * A downloaded book file as it is uploaded in the used-bandwidth statistic, read from the
 * flow_download table.
 */
public class UsedBandRecord {

    public String sessionId;
    public int userId;
    public int userStyle;
    public long accessTime;
    public int tc;
    public int bi;
    public int it;
    public int et;
    public long sz;
}
