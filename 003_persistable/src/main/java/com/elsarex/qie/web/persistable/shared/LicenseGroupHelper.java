/*
 * Typed view over a license group's string-keyed map, holding values such as its name, id, type,
 * channel and form counts, credentials and per-day counts. Getters cast entries back, and setters
 * write into the same map. Daily counts are stored as a list of raw maps. When no such list is
 * present, getDailyCounts converts the deprecated AggregatedDailyMessageCount list instead.
 * getDailyCountHelpers wraps each map in a DailyCountHelper.
 */
package com.elsarex.qie.web.persistable.shared;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LicenseGroupHelper {
    /**
     * Still read by getDailyCounts as a fallback source of daily counts.
     */
    @Deprecated
    private final String AGGREGATED_DAILY_MESSAGE_COUNTS = "aggregatedDailyMessageCounts";

    private final String LICENSE_GROUP_ID = "licenseGroupId";

    private final String LICENSE_GROUP_TYPE = "licenseGroupType";

    private final String DAILY_COUNTS = "dailyCounts";

    private Map<String, Object> licenseGroupMap = new HashMap<String, Object>();

    public LicenseGroupHelper() {
        // A fresh helper gets an empty credential map so that single credentials can be added.
        // Byte arrays use identity equality, so two arrays with equal contents become two separate
        // entries.
        licenseGroupMap.put("licenseCredentials", new HashMap<byte[], String>());
    }

    public LicenseGroupHelper(Map<String, Object> licenseGroupMap) {
        this();

        // The supplied map replaces the one prepared by this(), together with its empty credential
        // map. If the caller's map has no "licenseCredentials" entry, adding a single credential
        // throws NullPointerException.
        this.licenseGroupMap = licenseGroupMap;
    }

    public Map<String, Object> getLicenseGroupMap() {
        return licenseGroupMap;
    }

    public void setLicenseGroupMap(Map<String, Object> licenseGroupMap) {
        this.licenseGroupMap = licenseGroupMap;
    }

    /**
     * Needs a credential map already in place: either the one made by the no-arg constructor or
     * one set through setLicenseCredentials(Map).
     */
    @SuppressWarnings({"unchecked"})
    public void setLicenseCredentials(byte[] userId, String password) {
        ((Map<byte[], String>) licenseGroupMap.get("licenseCredentials")).put(userId, password);
    }

    public String getGroupName() {
        return (String) licenseGroupMap.get("groupName");
    }

    public void setGroupName(String groupName) {
        licenseGroupMap.put("groupName", groupName);
    }

    @SuppressWarnings({"unchecked"})
    public Map<byte[], String> getLicenseCredentials() {
        return (Map<byte[], String>) licenseGroupMap.get("licenseCredentials");
    }

    public void setLicenseCredentials(Map<byte[], String> licenseCredentials) {
        licenseGroupMap.put("licenseCredentials", licenseCredentials);
    }

    public Integer getTotalChannels() {
        return (Integer) licenseGroupMap.get("totalChannels");
    }

    public void setTotalChannels(Integer totalChannels) {
        licenseGroupMap.put("totalChannels", totalChannels);
    }

    public Integer getActiveChannels() {
        return (Integer) licenseGroupMap.get("activeChannels");
    }

    public void setActiveChannels(Integer activeChannels) {
        licenseGroupMap.put("activeChannels", activeChannels);
    }

    public Integer getRunningChannels() {
        return (Integer) licenseGroupMap.get("runningChannels");
    }

    public void setRunningChannels(Integer runningChannels) {
        licenseGroupMap.put("runningChannels", runningChannels);
    }

    public Integer getTotalForms() {
        return (Integer) licenseGroupMap.get("totalForms");
    }

    public void setTotalForms(Integer totalForms) {
        licenseGroupMap.put("totalForms", totalForms);
    }

    public Integer getEnabledForms() {
        return (Integer) licenseGroupMap.get("enabledForms");
    }

    public void setEnabledForms(Integer enabledForms) {
        licenseGroupMap.put("enabledForms", enabledForms);
    }

    /**
     * Deprecated totals kept as plain map entries; nothing in this class derives them from the
     * daily counts or writes them into the daily counts.
     */
    @Deprecated
    public Integer getInboundCount() {
        return (Integer) licenseGroupMap.get("inboundCount");
    }

    @Deprecated
    public void setInboundCount(Integer inboundCount) {
        licenseGroupMap.put("inboundCount", inboundCount);
    }

    @Deprecated
    public Integer getOutboundCount() {
        return (Integer) licenseGroupMap.get("outboundCount");
    }

    @Deprecated
    public void setOutboundCount(Integer outboundCount) {
        licenseGroupMap.put("outboundCount", outboundCount);
    }

    @Deprecated
    public void setAggregatedDailyMessageCounts(List<AggregatedDailyMessageCount> aggregatedDailyMessageCounts) {
        licenseGroupMap.put(AGGREGATED_DAILY_MESSAGE_COUNTS, aggregatedDailyMessageCounts);
    }

    @Deprecated
    @SuppressWarnings("unchecked")
    public List<AggregatedDailyMessageCount> getAggregatedDailyMessageCounts() {
        return (List<AggregatedDailyMessageCount>) licenseGroupMap.get(AGGREGATED_DAILY_MESSAGE_COUNTS);
    }

    public void setLicenseGroupId(String licenseGroupId) {
        licenseGroupMap.put(LICENSE_GROUP_ID, licenseGroupId);
    }

    public String getLicenseGroupId() {
        return (String) licenseGroupMap.get(LICENSE_GROUP_ID);
    }

    public void setLicenseGroupType(String licenseGroupType) {
        licenseGroupMap.put(LICENSE_GROUP_TYPE, licenseGroupType);
    }

    public String getLicenseGroupType() {
        return (String) licenseGroupMap.get(LICENSE_GROUP_TYPE);
    }

    public void setDailyCounts(List<Map<String, Object>> dailyCounts) {
        licenseGroupMap.put(DAILY_COUNTS, dailyCounts);
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getDailyCounts() {
        // A stored daily count list always wins when present, even if it is empty.
        List<Map<String, Object>> retVal = (List<Map<String, Object>>) licenseGroupMap.get(DAILY_COUNTS);

        List<AggregatedDailyMessageCount> aggregatedDailyMessageCounts = getAggregatedDailyMessageCounts();
        // Conversion runs only when no daily list is stored and the legacy list has entries.
        // Example: with no "dailyCounts" key and two legacy counts, the call returns two new maps
        // of eight entries each. The result is not written back, so each call builds fresh maps,
        // and edits to them are lost.
        if (aggregatedDailyMessageCounts != null &&
                !aggregatedDailyMessageCounts.isEmpty() &&
                retVal == null) {
            retVal = new ArrayList<Map<String, Object>>(aggregatedDailyMessageCounts.size());

            for (AggregatedDailyMessageCount aggregatedDailyMessageCount : aggregatedDailyMessageCounts) {
                retVal.add(new DailyCountHelper(aggregatedDailyMessageCount).getDailyCountMap());
            }
        }

        return retVal;
    }

    public void setDailyCountHelpers(List<DailyCountHelper> dailyCountHelpers) {
        // A null list throws NullPointerException here. The helpers' own maps are stored rather
        // than copies, so later writes through those helpers show up in this group's map.
        List<Map<String, Object>> dailyCounts = new ArrayList<Map<String, Object>>(dailyCountHelpers.size());

        for (DailyCountHelper dailyCountHelper : dailyCountHelpers) {
            dailyCounts.add(dailyCountHelper.getDailyCountMap());
        }

        setDailyCounts(dailyCounts);
    }

    public List<DailyCountHelper> getDailyCountHelpers() {
        // Returns null when getDailyCounts returns null. Helpers wrap the returned maps directly,
        // so edits persist for a stored list but not for a list converted from legacy counts.
        List<DailyCountHelper> dailyCountHelpers = null;
        List<Map<String, Object>> dailyCounts = getDailyCounts();
        if (dailyCounts != null) {
            dailyCountHelpers = new ArrayList<DailyCountHelper>(dailyCounts.size());

            for (Map<String, Object> dailyCountMap : dailyCounts) {
                dailyCountHelpers.add(new DailyCountHelper(dailyCountMap));
            }
        }

        return dailyCountHelpers;
    }
}
