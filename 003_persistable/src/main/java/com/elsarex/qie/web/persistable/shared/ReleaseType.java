/*
 * Enumerates release channels, each with a display name, a short name and a numeric string value,
 * and resolves a channel from any of the three.
 */
package com.elsarex.qie.web.persistable.shared;

public enum ReleaseType {
    PRODUCTION("Production", "PROD", "0"),
    BETA("Beta", "BETA", "1"),
    NIGHTLY("Nightly", "ALPHA", "2");

    private final String name;
    private final String shortName;
    private final String value;

    private ReleaseType(String name, String shortName, String value) {
        this.name = name;
        this.shortName = shortName;
        this.value = value;
    }

    /**
     * Matching is case-sensitive, so "beta" and null both fall through to PRODUCTION, while
     * "ALPHA" or "2" give NIGHTLY.
     */
    public static ReleaseType getReleaseType(String nameOrValue) {
        for (ReleaseType rt : values()) {
            if (rt.name.equals(nameOrValue) ||
                    rt.shortName.equals(nameOrValue) ||
                    rt.value.equals(nameOrValue)) {
                return rt;
            }
        }

        return ReleaseType.PRODUCTION;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }
}
