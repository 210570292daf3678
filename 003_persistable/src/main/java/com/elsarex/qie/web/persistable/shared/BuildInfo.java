/*
 * Serializable bean describing one build by number, version string, checksum and file size;
 * CheckInResponseHelper stores it under its "availableBuild" key.
 */
package com.elsarex.qie.web.persistable.shared;

import java.io.Serializable;

/**
 * Extra-class to provide information about the available latest build
 */
public class BuildInfo implements Serializable {
    /**
     * Integer rather than int, so the number and the file size can be null and then print as null
     * in toString.
     */
    private Integer buildNumber;

    private String buildVersion;

    private String buildCheckSum;

    private Integer buildFileSize;

    public Integer getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(Integer buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getBuildCheckSum() {
        return buildCheckSum;
    }

    public void setBuildCheckSum(String buildCheckSum) {
        this.buildCheckSum = buildCheckSum;
    }

    public Integer getBuildFileSize() {
        return buildFileSize;
    }

    public void setBuildFileSize(Integer buildFileSize) {
        this.buildFileSize = buildFileSize;
    }

    @Override
    public String toString() {
        // Example: with only buildNumber 7 set this yields [buildNumber = 7, buildVersion =
        // 'null', buildCheckSum = 'null', buildFileSize = null], because null strings are still
        // wrapped in quotes.
        return "[buildNumber = " + buildNumber +
                ", buildVersion = '" + buildVersion + '\'' +
                ", buildCheckSum = '" + buildCheckSum + '\'' +
                ", buildFileSize = " + buildFileSize +
                ']';
    }
}
