/* Stand-in for the platform SDK's list of incentive events. */
package net.talveren.asdk.api.incentive.model;

public class IncentiveEventArray {
    private final IncentiveEvent[] entry;

    public IncentiveEventArray(IncentiveEvent[] entry) {
        this.entry = entry;
    }

    public IncentiveEvent[] getEntry() {
        return entry;
    }
}
