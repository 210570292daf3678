/*
 * Enumerates license categories, each with a display name, a short name and a lowercase value.
 * Lookups match any of the three strings, and boolean predicates group the constants by cloud,
 * self-serve and single-install rules.
 */
package com.elsarex.qie.web.persistable.shared;

public enum LicenseType {
    ENTERPRISE_MD("Enterprise MD", "Ent MD", "ent_md"),
    ENTERPRISE_VOLUME("Enterprise Volume", "Ent Volume", "ent_vol"),
    ENTERPRISE_OEM("Enterprise OEM", "Ent OEM", "ent_oem"),

    STANDARD("Standard", "Std", "std"),

    UNKNOWN("Unknown", "Unknown", "unknown"),

    AWS("Amazon Web Services", "AWS", "aws"),
    GOG("Google Cloud", "GOG", "gog"),
    MSA("Microsoft Azure", "MSA", "msa"),

    PRO("Elsarex Self-Serve Portal", "PRO", "pro"),

    AUTHOR("Author", "Author", "author");

    private final String name;
    private final String shortName;
    private final String value;

    private LicenseType(String name, String shortName, String value) {
        this.name = name;
        this.shortName = shortName;
        this.value = value;
    }

    /**
     * Case-insensitive match against all three strings, in declaration order, and the first hit
     * wins; for example, "ENT_VOL" gives ENTERPRISE_VOLUME. Null or any unmatched text returns
     * ENTERPRISE_MD, not UNKNOWN.
     */
    public static LicenseType getLicenseCategory(String nameOrValue) {
        for (LicenseType licenseType : values()) {
            if (licenseType.name.equalsIgnoreCase(nameOrValue) ||
                    licenseType.shortName.equalsIgnoreCase(nameOrValue) ||
                    licenseType.value.equalsIgnoreCase(nameOrValue)) {
                return licenseType;
            }
        }

        return LicenseType.ENTERPRISE_MD;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the display name such as "Enterprise MD", unlike Enum.name(), which gives the
     * constant name.
     */
    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * True for AWS, GOG, MSA, PRO and STANDARD.
     */
    public boolean allowsOneInstalledLicenseMaximum() {
        return isSelfServe() || this == STANDARD;
    }

    /**
     * False only for the three cloud types.
     */
    public boolean canBeUninstalled() {
        return !isCloud();
    }

    public boolean isSelfServe() {
        return isCloud() || isPro();
    }

    public boolean isCloud() {
        return this == AWS || this == GOG || this == MSA;
    }

    public boolean isPro() {
        return this == PRO;
    }

    public boolean isAuthor() {
        return this == AUTHOR;
    }
}
