package com.elsarex.qie.engine.licensing;

/**
 * An enhanced version of the {@link LicenseEngineModuleV2} interface that allows
 * implementations to provide a usage reporting frequency, plus a productCode.
 */
public interface LicenseEngineModuleV3 extends LicenseEngineModuleV2 {

    String REPORTING_FREQUENCY_DAILY = "daily";
    String REPORTING_FREQUENCY_MONTHLY = "monthly";

    /**
     * The return type does not limit the value to the two constants above.
     */
    public String getReportingFrequency();
}
