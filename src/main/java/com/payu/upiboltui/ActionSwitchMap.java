/*
 * Builds a table giving 28 ActionType ordinals case numbers 1 to 28; every ordinal not listed
 * stays 0.
 */
package com.payu.upiboltui;

import com.payu.upiboltui.model.ActionType;

// Maps ActionType ordinals to switch case labels.
public abstract class ActionSwitchMap {
    public static final int[] $SwitchMap$com$payu$upiboltui$model$ActionType;

    static {
        // The indices are hard-coded ordinals, so reordering ActionType changes which constant
        // reaches each case. Index 42 needs at least 43 constants, or this static block throws
        // while the class loads.
        int[] map = new int[ActionType.values().length];
        map[1] = 1;
        map[41] = 2;
        map[2] = 3;
        map[3] = 4;
        map[33] = 5;
        map[21] = 6;
        map[7] = 7;
        map[10] = 8;
        map[12] = 9;
        map[11] = 10;
        map[25] = 11;
        map[23] = 12;
        map[22] = 13;
        map[35] = 14;
        map[13] = 15;
        map[16] = 16;
        map[37] = 17;
        map[38] = 18;
        map[8] = 19;
        map[9] = 20;
        map[5] = 21;
        map[31] = 22;
        map[30] = 23;
        map[39] = 24;
        map[29] = 25;
        map[24] = 26;
        map[42] = 27;
        map[6] = 28;
        $SwitchMap$com$payu$upiboltui$model$ActionType = map;
    }
}
