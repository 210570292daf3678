/*
 * Deprecated serializable bean of one day's message counts: a date string plus seven int counters,
 * each with a getter and setter. LicenseGroupHelper still reads lists of these under a legacy key.
 * It turns each one into a DailyCountHelper map through DailyCountHelper's package-private
 * constructor, which copies all eight values.
 */
package com.elsarex.qie.web.persistable.shared;

import java.io.Serializable;

@Deprecated
public class AggregatedDailyMessageCount implements Serializable {
    /**
     * Stored as given with no format check, and it becomes the "date" entry of the converted map.
     */
    private String date;

    /**
     * Primitive counters default to 0 when the no-arg constructor is used, so a converted map gets
     * 0, not null, for any count left unset.
     */
    private int inbound;

    private int inboundSpawned;

    private int inboundSplit;

    private int resubmitted;

    private int resubmittedSpawned;

    private int resubmittedSplit;

    private int received;

    @SuppressWarnings("unused")
    public AggregatedDailyMessageCount() {
    }

    /**
     * Argument order matches the field order, and every count is an int, so swapping two counts
     * still compiles.
     */
    @SuppressWarnings("unused")
    public AggregatedDailyMessageCount(String date,
                                       int inbound,
                                       int inboundSpawned,
                                       int inboundSplit,
                                       int resubmitted,
                                       int resubmittedSpawned,
                                       int resubmittedSplit,
                                       int received) {
        // The delegated no-arg constructor does nothing, so the assignments below are the whole
        // initialisation.
        this();

        this.date = date;
        this.inbound = inbound;
        this.inboundSpawned = inboundSpawned;
        this.inboundSplit = inboundSplit;
        this.resubmitted = resubmitted;
        this.resubmittedSpawned = resubmittedSpawned;
        this.resubmittedSplit = resubmittedSplit;
        this.received = received;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getInbound() {
        return inbound;
    }

    public void setInbound(int inbound) {
        this.inbound = inbound;
    }

    public int getInboundSpawned() {
        return inboundSpawned;
    }

    public void setInboundSpawned(int inboundSpawned) {
        this.inboundSpawned = inboundSpawned;
    }

    public int getInboundSplit() {
        return inboundSplit;
    }

    public void setInboundSplit(int inboundSplit) {
        this.inboundSplit = inboundSplit;
    }

    public int getResubmitted() {
        return resubmitted;
    }

    public void setResubmitted(int resubmitted) {
        this.resubmitted = resubmitted;
    }

    public int getResubmittedSpawned() {
        return resubmittedSpawned;
    }

    public void setResubmittedSpawned(int resubmittedSpawned) {
        this.resubmittedSpawned = resubmittedSpawned;
    }

    public int getResubmittedSplit() {
        return resubmittedSplit;
    }

    public void setResubmittedSplit(int resubmittedSplit) {
        this.resubmittedSplit = resubmittedSplit;
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }
}
