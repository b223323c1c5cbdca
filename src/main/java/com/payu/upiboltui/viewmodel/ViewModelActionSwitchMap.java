/*
 * Gives four ActionType ordinals case numbers 1 to 4 and leaves the rest 0. The indices follow the
 * order in which ActionType declares its constants.
 */
package com.payu.upiboltui.viewmodel;

import com.payu.upiboltui.model.ActionType;

// Maps ActionType ordinals to switch case labels.
public abstract class ViewModelActionSwitchMap {
    public static final int[] $SwitchMap$com$payu$upiboltui$model$ActionType;

    static {
        int[] map = new int[ActionType.values().length];
        map[21] = 1;
        map[33] = 2;
        map[23] = 3;
        map[10] = 4;
        $SwitchMap$com$payu$upiboltui$model$ActionType = map;
    }
}
