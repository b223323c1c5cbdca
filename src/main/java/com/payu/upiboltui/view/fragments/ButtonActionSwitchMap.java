/*
 * Gives six ActionType ordinals case numbers 1 to 6 and leaves every other ordinal 0. Because the
 * indices are fixed, reordering ActionType reroutes the cases.
 */
package com.payu.upiboltui.view.fragments;

import com.payu.upiboltui.model.ActionType;

// Maps ActionType ordinals to switch case labels.
public abstract class ButtonActionSwitchMap {
    public static final int[] $SwitchMap$com$payu$upiboltui$model$ActionType;

    static {
        int[] map = new int[ActionType.values().length];
        map[7] = 1;
        map[6] = 2;
        map[9] = 3;
        map[8] = 4;
        map[11] = 5;
        map[34] = 6;
        $SwitchMap$com$payu$upiboltui$model$ActionType = map;
    }
}
