package com.payu.upiboltui.view.bottomSheetFragments;

import com.payu.commonmodelssdk.model.PayUSimInfo;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders sims by slot index, ascending; Kotlin compareValues puts null before any value.
 */
public final class SimSlotComparator implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((PayUSimInfo) t).getSlotIndex(), ((PayUSimInfo) t2).getSlotIndex());
    }
}
