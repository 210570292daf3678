/*
 * Checks how LicenseGroupHelper turns legacy AggregatedDailyMessageCount entries into daily count
 * maps. It also checks that an explicitly set dailyCounts list takes priority over those entries,
 * and that DailyCountHelper changes are written through to the map the group was built on.
 */
package com.elsarex.qie.web.persistable.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class LicenseGroupHelperTest {

    @Test
    public void legacyCountsComeBackAsEightKeyDailyCountMaps() {
        LicenseGroupHelper group = new LicenseGroupHelper();
        // Each legacy entry carries a date and seven counts, in the order read back below:
        // inbound, inbound spawned, inbound split, resubmitted, resubmitted spawned, resubmitted
        // split and received.
        group.setAggregatedDailyMessageCounts(Arrays.asList(
                new AggregatedDailyMessageCount("2026-12-01", 1, 2, 3, 4, 5, 6, 7),
                new AggregatedDailyMessageCount("2026-12-02", 8, 0, 0, 0, 0, 0, 9)));

        List<Map<String, Object>> dailyCounts = group.getDailyCounts();

        assertEquals(2, dailyCounts.size());
        // The eight keys are the date plus the seven counts, and the second entry's last count, 9,
        // comes back as received.
        assertEquals(8, dailyCounts.get(0).size());
        DailyCountHelper first = new DailyCountHelper(dailyCounts.get(0));
        assertEquals("2026-12-01", first.getDate());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), Arrays.asList(first.getInbound(), first.getInboundSpawned(),
                first.getInboundSplit(), first.getResubmitted(), first.getResubmittedSpawned(),
                first.getResubmittedSplit(), first.getReceived()));
        assertEquals(Integer.valueOf(9), group.getDailyCountHelpers().get(1).getReceived());
    }

    @Test
    public void aStoredDailyCountsListWinsOverLegacyEntries() {
        LicenseGroupHelper group = new LicenseGroupHelper();
        group.setAggregatedDailyMessageCounts(Collections.singletonList(
                new AggregatedDailyMessageCount("2026-12-01", 1, 1, 1, 1, 1, 1, 1)));
        List<Map<String, Object>> stored = new ArrayList<Map<String, Object>>();
        // Even an empty stored list wins, so its presence, not its content, decides.
        group.setDailyCounts(stored);

        assertSame(stored, group.getDailyCounts());
    }

    @Test
    public void dailyCountHelpersWriteThroughToTheStoredMaps() {
        Map<String, Object> groupMap = new HashMap<String, Object>();
        DailyCountHelper day = new DailyCountHelper();
        day.setDate("2026-12-03");
        LicenseGroupHelper group = new LicenseGroupHelper(groupMap);
        group.setDailyCountHelpers(Collections.singletonList(day));

        // The helper is fetched fresh from the group, so setErred has to reach the list stored in
        // groupMap, where it appears as 4 under erred.
        group.getDailyCountHelpers().get(0).setErred(4);

        Map<?, ?> storedDay = (Map<?, ?>) ((List<?>) groupMap.get("dailyCounts")).get(0);
        assertEquals("2026-12-03", storedDay.get("date"));
        assertEquals(4, storedDay.get("erred"));
    }
}
