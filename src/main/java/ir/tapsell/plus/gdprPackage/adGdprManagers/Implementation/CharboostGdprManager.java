/*
 * Forwards the app's GDPR consent choice to the Chartboost SDK and records it through the base
 * manager's status, after a runtime check that the needed classes are present. getExtra supplies
 * no extra data, and isGDPRApproved defers to the base class.
 */
package ir.tapsell.plus.gdprPackage.adGdprManagers.Implementation;

import android.content.Context;

import com.chartboost.sdk.Chartboost;

import ir.tapsell.plus.AppLogger;
import ir.tapsell.plus.gdprPackage.adGdprManagers.GeneralGdprManager;
import ir.tapsell.plus.ClassUtils;
import ir.tapsell.plus.GdprExtra;

public class CharboostGdprManager extends GeneralGdprManager<GdprExtra> {

    private static final String TAG = "CharboostGdprManager";

    @Override
    public GdprExtra getExtra() {
        return null;
    }

    @Override
    public boolean isGDPRApproved() {
        return super.isGDPRApproved();
    }

    @Override
    public void setConsent(Context context, boolean consent) {
        // Consent can only be forwarded when both the advertising id client and the Chartboost SDK are available
        if (ClassUtils.isClassPresent("com.google.android.gms.ads.identifier.AdvertisingIdClient") &&
                ClassUtils.isClassPresent("com.chartboost.sdk.Chartboost")
        ) {
            // A true choice maps to behavioral consent and false to non-behavioral, so a refusal
            // still sends a consent object to Chartboost.
            com.chartboost.sdk.Privacy.model.GDPR gdpr = consent ?
                    new com.chartboost.sdk.Privacy.model.GDPR(com.chartboost.sdk.Privacy.model.GDPR.GDPR_CONSENT.BEHAVIORAL) :
                    new com.chartboost.sdk.Privacy.model.GDPR(com.chartboost.sdk.Privacy.model.GDPR.GDPR_CONSENT.NON_BEHAVIORAL);
            Chartboost.addDataUseConsent(context, gdpr);
        } else {
            AppLogger.logError(TAG, "chartboost imp error");
            // Returning here skips setGdprStatus, so the stored status stays unchanged when the
            // classes are missing.
            return;
        }
        super.setGdprStatus(consent);
    }
}
