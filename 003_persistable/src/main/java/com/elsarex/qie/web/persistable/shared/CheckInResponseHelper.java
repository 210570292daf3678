/*
 * Typed view over a string-keyed check-in response map: each getter casts the entry under its key
 * constant, and each setter writes into that same map.
 */
package com.elsarex.qie.web.persistable.shared;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckInResponseHelper {
    public final static String AVAILABLE_BUILD = "availableBuild";

    public final static String LICENSES = "licenses";

    public final static String DEPENDENCIES = "dependencies";

    private Map<String, Object> responseMap = new HashMap<String, Object>();

    public CheckInResponseHelper() {
        // A fresh helper starts with an empty license list and an empty dependency list; no
        // available build is set, so its getter returns null.
        responseMap.put(LICENSES, new ArrayList<byte[]>(1));
        responseMap.put(DEPENDENCIES, new ArrayList<String>());
    }

    public CheckInResponseHelper(Map<String, Object> responseMap) {
        this();

        // The supplied map replaces the one just filled by this(), so the empty-list defaults are
        // discarded, and the helper then reads and writes the caller's map directly.
        this.responseMap = responseMap;
    }

    public Map<String, Object> getResponseMap() {
        return responseMap;
    }

    public void setResponseMap(Map<String, Object> responseMap) {
        this.responseMap = responseMap;
    }

    @SuppressWarnings({"unchecked"})
    public List<byte[]> getLicenses() {
        return (List<byte[]>) responseMap.get(LICENSES);
    }

    public void setLicenses(List<byte[]> licenses) {
        responseMap.put(LICENSES, licenses);
    }

    public BuildInfo getAvailableBuildInfo() {
        return (BuildInfo) responseMap.get(AVAILABLE_BUILD);
    }

    public void setAvailableBuildInfo(BuildInfo availableBuild) {
        responseMap.put(AVAILABLE_BUILD, availableBuild);
    }

    @SuppressWarnings({"unchecked"})
    public List<String> getDependencies() {
        return (List<String>) responseMap.get(DEPENDENCIES);
    }

    public void setDependencies(List<String> dependencies) {
        responseMap.put(DEPENDENCIES, dependencies);
    }
}
