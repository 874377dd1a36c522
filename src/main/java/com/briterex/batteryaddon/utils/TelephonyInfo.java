package com.briterex.batteryaddon.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the phone's telephony values. Each getter gives "" when the value needs a permission the
 * app lacks (SecurityException) or the telephony service is missing.
 */
public class TelephonyInfo {

    private final TelephonyManager telephonyManager;

    public TelephonyInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getImei() {
        try { return telephonyManager.getDeviceId(); } catch (Exception e) { return ""; }
    }

    public String getOperator() {
        try { return telephonyManager.getNetworkOperatorName(); } catch (Exception e) { return ""; }
    }

    public String getCountryCode() {
        try { return telephonyManager.getNetworkCountryIso(); } catch (Exception e) { return ""; }
    }

    public String getSimCountryCode() {
        try { return telephonyManager.getSimCountryIso(); } catch (Exception e) { return ""; }
    }

    public String getSimSerialNumber() {
        try { return telephonyManager.getSimSerialNumber(); } catch (Exception e) { return ""; }
    }

    /**
     * The network operator's MCC and MNC, for example "310260".
     */
    public String getMccMnc() {
        try { return telephonyManager.getNetworkOperator(); } catch (Exception e) { return ""; }
    }

    public String getPhoneNumber() {
        try { return telephonyManager.getLine1Number(); } catch (Exception e) { return ""; }
    }
}
