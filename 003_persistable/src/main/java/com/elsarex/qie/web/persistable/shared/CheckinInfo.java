/*
 * Deprecated serializable bean holding the same license list and available build as
 * CheckInResponseHelper, but in plain fields instead of a map.
 */
package com.elsarex.qie.web.persistable.shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CheckinInfo implements Serializable {
    /**
     * Starts as an empty list, so getLicenses returns non-null until a setter passes null.
     */
    private List<byte[]> licenses = new ArrayList<byte[]>(1);

    private BuildInfo availableBuildInfo;

    public List<byte[]> getLicenses() {
        return licenses;
    }

    public void setLicenses(List<byte[]> licenses) {
        this.licenses = licenses;
    }

    public BuildInfo getAvailableBuildInfo() {
        return availableBuildInfo;
    }

    public void setAvailableBuildInfo(BuildInfo availableBuild) {
        this.availableBuildInfo = availableBuild;
    }
}
