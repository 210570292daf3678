/*
 * Typed view over one day's count map: each setter puts a value under a fixed string key, and each
 * getter casts it back. This map is the object that LicenseGroupHelper keeps in its daily count
 * list. Wrapping an existing map shares it, so writes through the helper change the caller's map.
 * The package-private constructor instead fills a new map from a legacy
 * AggregatedDailyMessageCount.
 */
package com.elsarex.qie.web.persistable.shared;

import java.util.HashMap;
import java.util.Map;

public class DailyCountHelper {

    private Map<String, Object> dailyCountMap = new HashMap<String, Object>();

    /**
     * Lookups use these exact strings, so renaming one makes values already stored under the old
     * key unreachable through this helper.
     */
    private final String DATE = "date";

    private final String INBOUND = "inbound";

    private final String INBOUND_SPAWNED = "inboundSpawned";

    private final String INBOUND_SPLIT = "inboundSplit";

    private final String RESUBMITTED = "resubmitted";

    private final String RESUBMITTED_SPAWNED = "resubmittedSpawned";

    private final String RESUBMITTED_SPLIT = "resubmittedSplit";

    private final String ERRED = "erred";

    private final String COMPLETED = "completed";

    private final String RECEIVED = "received";

    public DailyCountHelper() {
    }

    /**
     * No copy is made and null is not checked; a null map makes every accessor throw
     * NullPointerException.
     */
    public DailyCountHelper(Map<String, Object> dailyCountMap) {
        this.dailyCountMap = dailyCountMap;
    }

    /**
     * Fills the default empty map from the legacy bean, autoboxing its int counts. The erred and
     * completed keys stay absent, so getErred and getCompleted return null for converted days.
     */
    DailyCountHelper(AggregatedDailyMessageCount aggregatedDailyMessageCount) {
        setDate(aggregatedDailyMessageCount.getDate());
        setInbound(aggregatedDailyMessageCount.getInbound());
        setInboundSpawned(aggregatedDailyMessageCount.getInboundSpawned());
        setInboundSplit(aggregatedDailyMessageCount.getInboundSplit());
        setResubmitted(aggregatedDailyMessageCount.getResubmitted());
        setResubmittedSpawned(aggregatedDailyMessageCount.getResubmittedSpawned());
        setResubmittedSplit(aggregatedDailyMessageCount.getResubmittedSplit());
        setReceived(aggregatedDailyMessageCount.getReceived());
    }

    public Map<String, Object> getDailyCountMap() {
        return dailyCountMap;
    }

    public void setDailyCountMap(Map<String, Object> dailyCountMap) {
        this.dailyCountMap = dailyCountMap;
    }

    public void setDate(String date) {
        dailyCountMap.put(DATE, date);
    }

    public String getDate() {
        return (String) dailyCountMap.get(DATE);
    }

    public void setInbound(Integer inbound) {
        dailyCountMap.put(INBOUND, inbound);
    }

    public Integer getInbound() {
        // A value stored under the key as another type, such as Long, makes this cast throw
        // ClassCastException; a missing key gives null, so unboxing the result to int needs a null
        // check.
        return (Integer) dailyCountMap.get(INBOUND);
    }

    public void setInboundSpawned(Integer inboundSpawned) {
        dailyCountMap.put(INBOUND_SPAWNED, inboundSpawned);
    }

    public Integer getInboundSpawned() {
        return (Integer) dailyCountMap.get(INBOUND_SPAWNED);
    }

    public void setInboundSplit(Integer inboundSplit) {
        dailyCountMap.put(INBOUND_SPLIT, inboundSplit);
    }

    public Integer getInboundSplit() {
        return (Integer) dailyCountMap.get(INBOUND_SPLIT);
    }

    public void setResubmitted(Integer resubmitted) {
        dailyCountMap.put(RESUBMITTED, resubmitted);
    }

    public Integer getResubmitted() {
        return (Integer) dailyCountMap.get(RESUBMITTED);
    }

    public void setResubmittedSpawned(Integer resubmittedSpawned) {
        dailyCountMap.put(RESUBMITTED_SPAWNED, resubmittedSpawned);
    }

    public Integer getResubmittedSpawned() {
        return (Integer) dailyCountMap.get(RESUBMITTED_SPAWNED);
    }

    public void setResubmittedSplit(Integer resubmittedSplit) {
        dailyCountMap.put(RESUBMITTED_SPLIT, resubmittedSplit);
    }

    public Integer getResubmittedSplit() {
        return (Integer) dailyCountMap.get(RESUBMITTED_SPLIT);
    }

    public void setErred(Integer erred) {
        dailyCountMap.put(ERRED, erred);
    }

    public Integer getErred() {
        return (Integer) dailyCountMap.get(ERRED);
    }

    public void setCompleted(Integer completed) {
        dailyCountMap.put(COMPLETED, completed);
    }

    public Integer getCompleted() {
        return (Integer) dailyCountMap.get(COMPLETED);
    }

    public void setReceived(Integer received) {
        dailyCountMap.put(RECEIVED, received);
    }

    public Integer getReceived() {
        return (Integer) dailyCountMap.get(RECEIVED);
    }
}
