/*
 * Collects the token and device details as plain fields and serialises them into the JSON body
 * that PaymentService posts to the gateway's token path.
 */
package com.telnono.lib.mpl.model.payment;

import org.json.JSONException;
import org.json.JSONObject;

/** A session request for a payment token, with the device it comes from. */
public class PaymentRequest {
    private String token, deviceId, osVersion, deviceModel, ipAddress;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public JSONObject toJson() throws JSONException {
        // org.json's put removes a key whose value is null, so any field never set is left out of
        // the body rather than sent as null.
        return new JSONObject().put("token", token).put("deviceId", deviceId).put("osVersion", osVersion)
                .put("deviceModel", deviceModel).put("ipAddress", ipAddress);
    }
}
