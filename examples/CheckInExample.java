/*
 * Data flows one way: the group and the response are filled through setters and read back only
 * through getters, so each printed line shows what the helpers kept. The license type is stored as
 * its value and turned back into a LicenseType to read its rules. The credentials pair the user
 * id's UTF-8 bytes with the password from DefaultPasswordModule. The only daily count is a legacy
 * AggregatedDailyMessageCount, yet getDailyCountHelpers still yields a helper for it.
 */
import com.elsarex.qie.engine.licensing.DefaultPasswordModule;
import com.elsarex.qie.engine.licensing.PasswordModule;
import com.elsarex.qie.web.persistable.shared.AggregatedDailyMessageCount;
import com.elsarex.qie.web.persistable.shared.BuildInfo;
import com.elsarex.qie.web.persistable.shared.CheckInResponseHelper;
import com.elsarex.qie.web.persistable.shared.DailyCountHelper;
import com.elsarex.qie.web.persistable.shared.LicenseGroupHelper;
import com.elsarex.qie.web.persistable.shared.LicenseType;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * The server's part of a check-in, done with the licensing and persistable classes: a license
 * group with its type, credentials and daily counts (one of them a legacy entry), and a check-in
 * response offering a newer build. It prints what it reads back.
 */
public class CheckInExample {

    public static void main(String[] args) {
        PasswordModule passwords = new DefaultPasswordModule();
        String userId = "admin";

        LicenseGroupHelper group = new LicenseGroupHelper();
        group.setLicenseGroupId("group-1");
        // The lookup ignores case and falls back to ENTERPRISE_MD on unmatched text, so a misspelt
        // name quietly gives that type.
        group.setLicenseGroupType(LicenseType.getLicenseCategory("aws").getValue());
        // With DefaultPasswordModule the password equals the user id.
        group.setLicenseCredentials(userId.getBytes(StandardCharsets.UTF_8), passwords.getDefaultPassword(userId));
        group.setTotalChannels(10);
        group.setActiveChannels(4);
        group.setAggregatedDailyMessageCounts(Collections.singletonList(
                new AggregatedDailyMessageCount("2026-12-16", 120, 3, 2, 1, 0, 0, 126)));

        BuildInfo build = new BuildInfo();
        build.setBuildNumber(2);
        build.setBuildVersion("2.0");
        CheckInResponseHelper response = new CheckInResponseHelper();
        response.setAvailableBuildInfo(build);
        // The example relies on getDependencies on a new helper returning a list that accepts add.
        response.getDependencies().add("jdbcDriver");

        LicenseType type = LicenseType.getLicenseCategory(group.getLicenseGroupType());
        System.out.println("License group " + group.getLicenseGroupId() + ": " + type.getName()
                + " (cloud " + type.isCloud() + ", one installed license at most " + type.allowsOneInstalledLicenseMaximum() + ")");
        // Credentials come back as a map keyed by byte array, and each key is decoded with the
        // same UTF-8 charset that encoded it.
        for (Map.Entry<byte[], String> credentials : group.getLicenseCredentials().entrySet()) {
            System.out.println("Credentials: " + new String(credentials.getKey(), StandardCharsets.UTF_8) + " / " + credentials.getValue());
        }
        System.out.println("Channels: " + group.getActiveChannels() + " active of " + group.getTotalChannels());
        for (DailyCountHelper day : group.getDailyCountHelpers()) {
            System.out.println("Daily count " + day.getDate() + ": inbound " + day.getInbound() + ", received " + day.getReceived());
        }
        // This prints through BuildInfo.toString, so the unset checksum and file size show as
        // null.
        System.out.println("Available build: " + response.getAvailableBuildInfo());
        System.out.println("Dependencies: " + response.getDependencies());
    }
}
