/*
 * Value object posted with the outcome of the service list request. The constructor sets all four
 * public fields, and subscribers parse the raw response themselves.
 */
package com.bravano.vvportal.bookopen;

import java.util.Map;

/**
 * Result of the service list request; showError tells whether a failure should be shown.
 */
public class ServiceDataEvent {
    public boolean success;
    public String response;
    public Map<String, String> params;
    public boolean showError;

    public ServiceDataEvent(boolean success, String response, Map<String, String> params, boolean showError) {
        this.success = success;
        this.response = response;
        this.params = params;
        this.showError = showError;
    }
}
