/*
 * Gives sixteen ActionType ordinals case numbers 1 to 16 and leaves the rest 0.
 */
package com.payu.upiboltui.view.fragments;

import com.payu.upiboltui.model.ActionType;

// Maps ActionType ordinals to switch case labels.
public abstract class ScreenStateSwitchMap {
    public static final int[] $SwitchMap$com$payu$upiboltui$model$ActionType;

    static {
        // Index 43 is the highest, so ActionType needs at least 44 constants, or this static block
        // throws while the class loads.
        int[] map = new int[ActionType.values().length];
        map[11] = 1;
        map[18] = 2;
        map[20] = 3;
        map[26] = 4;
        map[28] = 5;
        map[9] = 6;
        map[8] = 7;
        map[21] = 8;
        map[10] = 9;
        map[13] = 10;
        map[7] = 11;
        map[29] = 12;
        map[39] = 13;
        map[19] = 14;
        map[6] = 15;
        map[43] = 16;
        $SwitchMap$com$payu$upiboltui$model$ActionType = map;
    }
}
