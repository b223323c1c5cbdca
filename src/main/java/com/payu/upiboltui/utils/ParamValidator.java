/*
 * Checks the payment params and the UI config. Each check returns a Pair of a success flag and a
 * message, which is empty on success and otherwise names the first failed check. The checks run in
 * a fixed order and stop at the first failure. The config check also asks the class loader whether
 * the plugin libraries needed by the first plugin type are present.
 */
package com.payu.upiboltui.utils;

import com.payu.commonmodelssdk.enums.PluginType;
import com.payu.commonmodelssdk.model.request.PayUUPIBoltPaymentParams;
import com.payu.upiboltui.model.PayUUPIBoltUIConfig;

import java.util.Collection;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class ParamValidator {
    public static Pair<Boolean, String> validatePaymentParams(PayUUPIBoltPaymentParams payUUPIBoltPaymentParams) {
        if (payUUPIBoltPaymentParams == null) {
            return new Pair(false, "Mandatory param missing " + "PayUUPIBoltPaymentParams");
        }
        // Writes the formatted amount back into the params before later checks, so the caller's
        // object changes even if validation then fails. The grouping commas are left out: the
        // core, the analytics and the pay buttons read the amount as a plain number.
        String formattedAmount = UpiBoltUtils.formatAmount(payUUPIBoltPaymentParams.getAmount());
        // A null result from formatAmount counts as a missing amount, and the params are left
        // untouched in that case.
        if (formattedAmount == null) {
            return new Pair(false, "Mandatory param missing " + "amount");
        }
        payUUPIBoltPaymentParams.setAmount(formattedAmount.replace(",", ""));
        String amount = payUUPIBoltPaymentParams.getAmount();
        Double parsedAmount = amount != null ? StringsKt.toDoubleOrNull(amount) : null;
        // An amount that does not parse becomes 0.0 and passes the cap. The cap excludes its
        // limit, so 100000.00 passes and 100000.01 fails.
        double amountValue = parsedAmount != null ? parsedAmount.doubleValue() : 0.0d;
        if (amountValue > 1.0E5d) {
            return new Pair(false, "Amount cannot be greater than 100,000");
        }
        String txnId = payUUPIBoltPaymentParams.getTxnId();
        // A null or empty id fails, but an id made only of spaces passes.
        if (txnId == null || txnId.length() == 0) {
            return new Pair(false, "Mandatory param missing " + "unqTxnId");
        }
        String productInfo = payUUPIBoltPaymentParams.getProductInfo();
        if (productInfo != null && productInfo.length() != 0) {
            return new Pair(true, "");
        }
        return new Pair(false, "Mandatory param missing " + "productInfo");
    }

    public static Pair<Boolean, String> validateConfig(PayUUPIBoltUIConfig payUUPIBoltUIConfig) {
        if (payUUPIBoltUIConfig == null) {
            return new Pair(false, "Mandatory param missing " + "PayUUPIBoltUIConfig");
        }
        if (payUUPIBoltUIConfig.getMerchantKey().length() == 0) {
            return new Pair(false, "Mandatory param missing " + "merchant_key");
        }
        // Regex.matches must match the whole string: a first digit from 5 to 9, then 9 to 11 more
        // digits, so 10 to 12 digits in all. A leading plus sign fails.
        if (!new Regex("^[5-9][0-9]{9,11}$").matches(payUUPIBoltUIConfig.getPhone())) {
            return new Pair(false, "Mandatory param missing " + "mobilenumber");
        }
        if (payUUPIBoltUIConfig.getMerchantName().length() == 0) {
            return new Pair(false, "Mandatory param missing " + "merchantName");
        }
        if (!new Regex("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}").matches(payUUPIBoltUIConfig.getEmail())) {
            return new Pair(false, "Mandatory param missing " + "emailId");
        }
        if (payUUPIBoltUIConfig.getPluginTypes().isEmpty()) {
            return new Pair(false, "Mandatory param missing " + "plugInTypes");
        }
        // Only the first plugin type in the list decides which runtime classes are probed and
        // whether issuing banks are needed; later entries are ignored here.
        if (CollectionsKt.firstOrNull(payUUPIBoltUIConfig.getPluginTypes()) == PluginType.AXIS) {
            // All three classes must load; if any one is missing, the check fails with the AXIS
            // name in the message.
            if (!isClassAvailable("com.olive.upi.OliveUpiManager") || !isClassAvailable("com.payu.upiboltaxiswrapper.Test") || !isClassAvailable("org.npci.upi.security.services.CLServices")) {
                return new Pair(false, "Mandatory param missing " + " + runtime dependency " + PluginType.AXIS.name());
            }
        } else if (CollectionsKt.firstOrNull(payUUPIBoltUIConfig.getPluginTypes()) == PluginType.HDFC || CollectionsKt.firstOrNull(payUUPIBoltUIConfig.getPluginTypes()) == PluginType.BHIM) {
            if (!isClassAvailable("com.payu.upiboltcore.PayUUPIPlugin") || !isClassAvailable("org.npci.upi.security.services.CLServices")) {
                return new Pair(false, "Mandatory param missing " + " + runtime dependency " + PluginType.HDFC.name());
            }
        }
        if (CollectionsKt.firstOrNull(payUUPIBoltUIConfig.getPluginTypes()) == PluginType.BHIM) {
            Collection issuingBanks = payUUPIBoltUIConfig.getIssuingBanks();
            // Only BHIM also needs a non-empty issuing bank collection.
            if (issuingBanks == null || issuingBanks.isEmpty()) {
                return new Pair(false, "Mandatory param missing " + " + issuing bank");
            }
        }
        return new Pair(true, "");
    }

    public static Pair<Boolean, String> validate(PayUUPIBoltPaymentParams payUUPIBoltPaymentParams) {
        return validatePaymentParams(payUUPIBoltPaymentParams);
    }

    /**
     * The callers put "Mandatory param missing " before the second value, so it is the missing
     * param's name alone.
     */
    public static Pair<Boolean, String> validate(PayUUPIBoltUIConfig payUUPIBoltUIConfig) {
        // Example: a missing email gives "Mandatory param missing emailId", which is returned as
        // "emailId". A runtime dependency failure keeps its leading " + ", and a success keeps its
        // empty message.
        Pair<Boolean, String> result = validateConfig(payUUPIBoltUIConfig);
        return new Pair<>(result.getFirst(), result.getSecond().replaceFirst("^Mandatory param missing ", ""));
    }

    public static boolean isClassAvailable(String className) {
        try {
            // A null name throws inside the try, and the method then returns false.
            if (className.length() == 0) {
                return false;
            }
            ClassLoader classLoader = ParamValidator.class.getClassLoader();
            // With no class loader nothing is looked up, and the class is reported as available.
            if (classLoader != null) {
                // A missing class makes loadClass throw ClassNotFoundException, which is printed
                // and turned into false.
                classLoader.loadClass(className);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
