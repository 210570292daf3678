/*
 * Checks that LicenseType is found by display name, short name or value regardless of case, that
 * it falls back to ENTERPRISE_MD, and what each type allows for cloud, self-serve, pro, author,
 * uninstalling and the one-license limit.
 */
package com.elsarex.qie.web.persistable.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LicenseTypeTest {

    @Test
    public void isFoundByDisplayNameShortNameOrValueInAnyCase() {
        assertEquals(LicenseType.AWS, LicenseType.getLicenseCategory("amazon web services"));
        assertEquals(LicenseType.ENTERPRISE_VOLUME, LicenseType.getLicenseCategory("ENT VOLUME"));
        // Mixed-case input still matches, so the lookup ignores case.
        assertEquals(LicenseType.ENTERPRISE_OEM, LicenseType.getLicenseCategory("Ent_Oem"));
        assertEquals(LicenseType.UNKNOWN, LicenseType.getLicenseCategory("unknown"));
    }

    @Test
    public void nullAndUnmatchedInputFallBackToEnterpriseMd() {
        // Null does not throw: it gives ENTERPRISE_MD like any unmatched text, while UNKNOWN has
        // to be asked for by name.
        assertEquals(LicenseType.ENTERPRISE_MD, LicenseType.getLicenseCategory(null));
        assertEquals(LicenseType.ENTERPRISE_MD, LicenseType.getLicenseCategory("gold"));
    }

    @Test
    public void rulesFollowTheKindOfLicense() {
        LicenseType cloud = LicenseType.GOG;
        // GOG is cloud and self-serve with at most one installed license and cannot be
        // uninstalled, while PRO shares self-serve and that limit but is not cloud and can be
        // uninstalled.
        assertTrue(cloud.isCloud() && cloud.isSelfServe() && cloud.allowsOneInstalledLicenseMaximum());
        assertFalse(cloud.canBeUninstalled() || cloud.isPro());

        LicenseType pro = LicenseType.PRO;
        assertTrue(pro.isPro() && pro.isSelfServe() && pro.allowsOneInstalledLicenseMaximum() && pro.canBeUninstalled());
        assertFalse(pro.isCloud());

        LicenseType standard = LicenseType.STANDARD;
        assertTrue(standard.allowsOneInstalledLicenseMaximum() && standard.canBeUninstalled());
        assertFalse(standard.isSelfServe());

        LicenseType enterprise = LicenseType.ENTERPRISE_MD;
        assertTrue(enterprise.canBeUninstalled());
        assertFalse(enterprise.allowsOneInstalledLicenseMaximum() || enterprise.isSelfServe() || enterprise.isAuthor());
        assertTrue(LicenseType.AUTHOR.isAuthor());
    }
}
