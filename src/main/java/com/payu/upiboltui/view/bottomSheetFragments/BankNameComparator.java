package com.payu.upiboltui.view.bottomSheetFragments;

import com.payu.commonmodelssdk.model.response.PayUBankData;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders banks by name with case-sensitive String comparison; a null name sorts first.
 */
public final class BankNameComparator implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((PayUBankData) t).getName(), ((PayUBankData) t2).getName());
    }
}
