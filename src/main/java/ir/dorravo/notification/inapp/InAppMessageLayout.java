/*
 * Lists four on-screen placements for an in-app message; isBanner is true only for the top and
 * bottom banners, and getEntries returns a Kotlin EnumEntries built once from values().
 */
package ir.dorravo.notification.inapp;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum InAppMessageLayout {
    TOP_BANNER,
    BOTTOM_BANNER,
    CENTER_MODAL,
    FULL_SCREEN;

    private static final EnumEntries<InAppMessageLayout> ENTRIES = EnumEntriesKt.enumEntries(values());

    public final boolean isBanner() {
        switch (this) {
            case TOP_BANNER:
            case BOTTOM_BANNER:
                return true;
            default:
                return false;
        }
    }

    public static EnumEntries<InAppMessageLayout> getEntries() {
        return ENTRIES;
    }
}
