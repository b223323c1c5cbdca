package com.payu.upiboltui.model;

import com.payu.commonmodelssdk.model.request.PayUUPIBoltPaymentParams;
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
}
