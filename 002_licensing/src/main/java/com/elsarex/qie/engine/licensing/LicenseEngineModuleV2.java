package com.elsarex.qie.engine.licensing;

/**
 * An enhanced version of the {@link LicenseEngineModule} interface that allows
 * implementations to provide a productCode.
 */
public interface LicenseEngineModuleV2 extends LicenseEngineModule {

    /**
     * Callers can test for this subtype before asking for a product code.
     */
    public String getProductCode();

}
