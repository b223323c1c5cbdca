/*
 * Gives five ActionType ordinals case numbers 1 to 5 and leaves the rest 0. The hard-coded indices
 * need ActionType to keep its order.
 */
package com.payu.upiboltui.view.fragments;

import com.payu.upiboltui.model.ActionType;

// Maps ActionType ordinals to switch case labels.
public abstract class ScreenActionSwitchMap {
    public static final int[] $SwitchMap$com$payu$upiboltui$model$ActionType;

    static {
        int[] map = new int[ActionType.values().length];
        map[37] = 1;
        map[31] = 2;
        map[30] = 3;
        map[29] = 4;
        map[39] = 5;
        $SwitchMap$com$payu$upiboltui$model$ActionType = map;
    }
}
