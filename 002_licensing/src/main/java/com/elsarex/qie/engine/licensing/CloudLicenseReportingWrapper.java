/*
 * Holds the outcome of one cloud license check-in: a success flag plus the request and response
 * payloads as string-to-string maps. The constructor sets all three, and each has a plain getter
 * and setter. The maps are kept by reference, so later changes made through the caller's map show
 * here.
 */
package com.elsarex.qie.engine.licensing;

import java.util.Map;

public class CloudLicenseReportingWrapper {
    public static String CHANNEL_COUNT = "CHANNEL_COUNT";
    /**
     * The value, PRO_LICENSE_MODULE, differs from the constant's name, so text comparisons must
     * use the value.
     */
    public static String PRO_MODULE = "PRO_LICENSE_MODULE";
    public static String ADVANCED_FORMATS = "ADVANCED_FORMATS";
    public static String CUSTOM_SCRIPTING = "CUSTOM_SCRIPTING";
    public static String DICOM = "DICOM";
    public static String ENTERPRISE_HA = "ENTERPRISE_HA";

    private boolean checkinSuccessful;
    private Map<String, String> requestPayload;
    private Map<String, String> responsePayload;

    /**
     * Nothing is checked, so null maps are kept and later returned as null.
     */
    public CloudLicenseReportingWrapper(boolean checkinSuccessful, Map<String, String> requestPayload, Map<String, String> responsePayload) {
        this.checkinSuccessful = checkinSuccessful;
        this.requestPayload = requestPayload;
        this.responsePayload = responsePayload;
    }

    public boolean isCheckinSuccessful() {
        return checkinSuccessful;
    }

    public void setCheckinSuccessful(boolean checkinSuccessful) {
        this.checkinSuccessful = checkinSuccessful;
    }

    public Map<String, String> getRequestPayload() {
        return requestPayload;
    }

    public void setRequestPayload(Map<String, String> requestPayload) {
        this.requestPayload = requestPayload;
    }

    public Map<String, String> getResponsePayload() {
        return responsePayload;
    }

    public void setResponsePayload(Map<String, String> responsePayload) {
        this.responsePayload = responsePayload;
    }
}
