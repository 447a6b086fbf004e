package com.lorrevel.unityplugins.iab.util;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import cm.aptoide.pt.iab.AptoideInAppBillingService;

import com.android.vending.billing.IInAppBillingService;

import java.security.InvalidParameterException;

/**
 * Abstraction class for IInAppBillingService and AptoideInAppBillingService.<br>
 * Acts as a proxy so that either service implementation can be used.
 */
public class BillingService implements IInAppBillingService {

    /**
     * The Aptoide In App Billing client implementation.
     * The BillingService class will use this one if non-null.
     */
    AptoideInAppBillingService aptoideBilling = null;

    /**
     * The Google Play In App Billing client implementation.
     */
    IInAppBillingService defaultBilling = null;

    /**
     * Constructs a billing service abstraction.
     *
     * The received service implementation must be an instance of AptoideInAppBillingService
     * or IInAppBillingService.
     *
     * @param service Build the BillingService with a given client implementation (Google or Aptoide)
     * @throws InvalidParameterException If it receives an invalid service class
     */
    public BillingService(Object service) {
        if (service instanceof AptoideInAppBillingService)
            aptoideBilling = (AptoideInAppBillingService) service;
        else if (service instanceof IInAppBillingService)
            defaultBilling = (IInAppBillingService) service;
        else
            throw new InvalidParameterException("Service is not supported by BillingService.");
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
            throws RemoteException {
        return aptoideBilling != null ? aptoideBilling.isBillingSupported(apiVersion, packageName, type) :
                defaultBilling.isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException {
        return aptoideBilling != null ? aptoideBilling.getSkuDetails(apiVersion, packageName, type, skusBundle) :
                defaultBilling.getSkuDetails(apiVersion, packageName, type, skusBundle);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException {
        return aptoideBilling != null ? aptoideBilling.getBuyIntent(apiVersion, packageName, sku, type, developerPayload) :
                defaultBilling.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException {
        return aptoideBilling != null ? aptoideBilling.getPurchases(apiVersion, packageName, type, continuationToken) :
                defaultBilling.getPurchases(apiVersion, packageName, type, continuationToken);
    }


    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException {
        return aptoideBilling != null ? aptoideBilling.consumePurchase(apiVersion, packageName, purchaseToken) :
                defaultBilling.consumePurchase(apiVersion, packageName, purchaseToken);
    }

    @Override
    public IBinder asBinder() {
        return aptoideBilling != null ? aptoideBilling.asBinder() : defaultBilling.asBinder();
    }

    @Override
    public Bundle getBuyIntentV2(int apiVersion, String packageName, String sku, String type,
                                 String developerPayload) throws RemoteException {
        return aptoideBilling != null ? null :
                defaultBilling.getBuyIntentV2(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchaseConfig(int apiVersion) throws RemoteException {
        return aptoideBilling != null ? null : defaultBilling.getPurchaseConfig(apiVersion);
    }
}
