/*
 * Holds mutable display fields for an in-app message: lastDisplayTime starts at -1,
 * displayQuantity at 0, displayLimit at 1 and displayDelay at 0.
 */
package ir.dorravo.notification.inapp;

/**
 * In-app message display stats.
 */
public final class InAppMessageDisplayStats {
    /**
     * Last display time.
     */
    public long lastDisplayTime = -1;

    /**
     * Display quantity.
     */
    public int displayQuantity;

    public int displayLimit = 1;

    public long displayDelay;

    @Override
    public String toString() {
        return "OSInAppMessageDisplayStats{lastDisplayTime=" + this.lastDisplayTime + ", displayQuantity=" + this.displayQuantity + ", displayLimit=" + this.displayLimit + ", displayDelay=" + this.displayDelay + "}";
    }
}
