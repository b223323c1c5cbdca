/*
 * Gives five ActionType ordinals case numbers 1 to 5 and leaves the rest 0. The indices are fixed
 * ordinals, so reordering ActionType reroutes them.
 */
package com.payu.upiboltui.viewmodel;

import com.payu.upiboltui.model.ActionType;

// Maps ActionType ordinals to switch case labels.
public abstract class ViewModelEventSwitchMap {
    public static final int[] $SwitchMap$com$payu$upiboltui$model$ActionType;

    static {
        int[] map = new int[ActionType.values().length];
        map[21] = 1;
        map[18] = 2;
        map[13] = 3;
        map[10] = 4;
        map[34] = 5;
        $SwitchMap$com$payu$upiboltui$model$ActionType = map;
    }
}
