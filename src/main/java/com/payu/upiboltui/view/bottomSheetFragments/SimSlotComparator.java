/*
 * Orders PayUSimInfo entries by ascending slot index, with null indices first. Elements of any
 * other type throw ClassCastException.
 */
package com.payu.upiboltui.view.bottomSheetFragments;

import com.payu.commonmodelssdk.model.PayUSimInfo;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SimSlotComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((PayUSimInfo) first).getSlotIndex(), ((PayUSimInfo) second).getSlotIndex());
    }
}
