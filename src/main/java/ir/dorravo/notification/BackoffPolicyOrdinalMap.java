/*
 * Builds a lookup from each BackoffPolicy ordinal to a case number, with EXPONENTIAL giving 1,
 * LINEAR giving 2 and any other ordinal left at 0.
 */
package ir.dorravo.notification;

import androidx.work.BackoffPolicy;

// Maps BackoffPolicy ordinals to switch case indices.
public abstract class BackoffPolicyOrdinalMap {
    public static final int[] CASE_BY_ORDINAL;

    static {
        int[] switchMap = new int[BackoffPolicy.values().length];
        try {
            // If a constant is absent at runtime, the NoSuchFieldError is swallowed and its slot
            // stays 0.
            switchMap[BackoffPolicy.EXPONENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[BackoffPolicy.LINEAR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CASE_BY_ORDINAL = switchMap;
    }
}
