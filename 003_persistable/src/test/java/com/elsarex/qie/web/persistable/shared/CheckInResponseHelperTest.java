/*
 * Fills a plain response map under the keys licenses, dependencies and availableBuild, and checks
 * that CheckInResponseHelper reads each one back through its getters.
 */
package com.elsarex.qie.web.persistable.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class CheckInResponseHelperTest {

    @Test
    public void readsLicensesDependenciesAndTheAvailableBuildFromAResponseMap() {
        BuildInfo build = new BuildInfo();
        build.setBuildNumber(42);
        build.setBuildVersion("4.2");
        Map<String, Object> response = new HashMap<String, Object>();
        // licenses holds a list of byte arrays, here a single two-byte array.
        response.put("licenses", Collections.singletonList(new byte[] {1, 2}));
        response.put("dependencies", Arrays.asList("dicom", "hl7"));
        response.put("availableBuild", build);

        CheckInResponseHelper helper = new CheckInResponseHelper(response);

        assertArrayEquals(new byte[] {1, 2}, helper.getLicenses().get(0));
        assertEquals(Arrays.asList("dicom", "hl7"), helper.getDependencies());
        // BuildInfo's toString is expected to print all four fields, show unset ones as null and
        // quote the version and checksum.
        assertEquals("[buildNumber = 42, buildVersion = '4.2', buildCheckSum = 'null', buildFileSize = null]",
                helper.getAvailableBuildInfo().toString());
    }
}
