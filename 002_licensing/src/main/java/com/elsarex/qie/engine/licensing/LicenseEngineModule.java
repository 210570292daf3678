/*
 * Contract for a licensing engine: init and shutdown bracket its use, and reportUsage takes the
 * channel count and feature flags and returns a CloudLicenseReportingWrapper holding the check-in
 * result and payloads.
 */
package com.elsarex.qie.engine.licensing;

public interface LicenseEngineModule {
    public boolean init();

    public void shutdown();

    public int checkInFrequency();

    public Exception getCaughtException();

    String getAccountId();

    String getCloudServiceType();

    String getCloudServiceName();

    boolean isCloudCheckinSuccessful();

    CloudLicenseReportingWrapper reportUsage(final int numChannels,
                                             final boolean proModuleIsInstalled,
                                             final boolean advancedFormatsPresent,
                                             final boolean isCustomScriptingUsed,
                                             final boolean isEnterpriseHaEnabled);
}
