package com.payu.upiboltui.model;

import com.payu.commonmodelssdk.model.request.PayUUPIBoltPaymentParams;
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse;
import com.payu.upiboltui.listeners.PayUUPIBoltUICallback;

/**
 * Shared static state read across screens; it keeps its values until overwritten.
 */
public abstract class UpiBoltConfigHolder {
    public static PayUUPIBoltUIConfig config;
    public static PayUUPIBoltUICallback callback;
    public static PayUUPIBoltPaymentParams paymentParams;
    public static String upiId;
    public static String vpa;
    /**
     * Starts at -1, below any valid list index.
     */
    public static int selectedPosition = -1;
    public static boolean isProcessing;
    public static String flowType = "registration";
    /**
     * Flow type reported with the analytics events ("registration", "repeat", "management"); the
     * same value as flowType, so every writer sets both.
     */
    public static String ctFlowType = "registration";
    /**
     * Flow type of the bank-list (change bank) path of the setup screen.
     */
    public static final String BANK_LIST = "bankList";
    /**
     * Label of the host application, shown in the consent texts.
     */
    public static String appName;
    public static PayUUPIBoltResponse lastResponse;
    public static int errorCode = -1;
    public static Object cachedAccountsData;
    public static String cachedDefaultVpa;
    public static Object cachedRegistrationData;
    /**
     * Set once the registration handshake status has been sent.
     */
    public static boolean handshakeSent;
    /**
     * Highest numeric VPA suffix seen so far; -1 when there is none.
     */
    public static int savedVpaSuffix = -1;
}
