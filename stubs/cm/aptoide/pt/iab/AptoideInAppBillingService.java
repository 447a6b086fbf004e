// Stand-in for the Aptoide store's billing interface (normally compiled from its .aidl file): the members
// BillingService calls.
package cm.aptoide.pt.iab;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface AptoideInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
