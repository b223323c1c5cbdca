/*
 * Orders PayUBankData entries by name in case-sensitive string order, with null names first.
 * Elements of any other type throw ClassCastException.
 */
package com.payu.upiboltui.view.bottomSheetFragments;

import com.payu.commonmodelssdk.model.response.PayUBankData;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class BankNameComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((PayUBankData) first).getName(), ((PayUBankData) second).getName());
    }
}
