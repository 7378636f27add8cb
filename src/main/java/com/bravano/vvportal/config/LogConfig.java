/*
 * Holds the server address as mutable static state and derives the crash and statistic upload URLs
 * and the API base from it. The static initialiser calls setHost once, so the URLs are set before
 * any caller reads them, and each later setHost call replaces all of them together.
 */
package com.bravano.vvportal.config;

/**
 * Where the app's server lives and the build-level settings read with it.
 * <p>
 * {@link #host} is "name:port/" (no scheme, trailing slash), because callers build
 * {@code "http://" + LogConfig.host + "files/..."}. It defaults to this machine; the system
 * property {@code vvportal.host} or {@link #setHost(String)} points it elsewhere (tests point it at
 * the server stand-in's port). The upload URLs follow the host.
 */
public final class LogConfig {

    /** Server host and port with a trailing "/", e.g. "localhost:8080/". */
    public static String host;

    /** Upload URL of the crash logs. */
    public static String crashLogUrl;

    /** Upload URL of the statistic log files. */
    public static String logDir;

    /** Configuration version; a change makes the app run its first-start init again. */
    public static final String version = "1";

    /** Whether the personal page shows the web-site button. */
    public static boolean websiteEnabled = false;

    static {
        setHost(System.getProperty("vvportal.host", "localhost:8080/"));
    }

    private LogConfig() {
    }

    /** Points the app at another server; the upload URLs are rebuilt from it. */
    public static void setHost(String newHost) {
        // A missing trailing slash is added, so "name:port" becomes "name:port/"; newHost must not
        // be null, because endsWith is called on it.
        host = newHost.endsWith("/") ? newHost : newHost + "/";
        // Assigning host directly leaves these two URLs on the old host; only setHost rebuilds
        // them.
        crashLogUrl = "http://" + host + "api/log/crash";
        logDir = "http://" + host + "api/log/statistic";
    }

    /** The base URL of every API request: "http://" + host + "api/". */
    public static String apiBase() {
        return "http://" + host + "api/";
    }

    public static boolean isWebsiteEnabled() {
        return websiteEnabled;
    }
}
