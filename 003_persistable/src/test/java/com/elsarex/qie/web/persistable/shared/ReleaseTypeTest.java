/*
 * Checks that ReleaseType is found by a name in its exact case, by short name or by value, and
 * that null or a differently cased name falls back to PRODUCTION.
 */
package com.elsarex.qie.web.persistable.shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReleaseTypeTest {

    @Test
    public void isFoundByExactNameShortNameOrValueElseProduction() {
        assertEquals(ReleaseType.BETA, ReleaseType.getReleaseType("Beta"));
        assertEquals(ReleaseType.NIGHTLY, ReleaseType.getReleaseType("ALPHA"));
        assertEquals(ReleaseType.NIGHTLY, ReleaseType.getReleaseType("2"));
        assertEquals(ReleaseType.PRODUCTION, ReleaseType.getReleaseType("beta"));
        assertEquals(ReleaseType.PRODUCTION, ReleaseType.getReleaseType(null));
    }
}
