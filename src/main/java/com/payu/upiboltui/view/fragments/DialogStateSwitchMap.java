/*
 * Gives four ActionType ordinals case numbers 1 to 4 and leaves every other ordinal 0. The indices
 * must track the order in which ActionType declares its constants.
 */
package com.payu.upiboltui.view.fragments;

import com.payu.upiboltui.model.ActionType;

// Maps ActionType ordinals to switch case labels.
public abstract class DialogStateSwitchMap {
    public static final int[] $SwitchMap$com$payu$upiboltui$model$ActionType;

    static {
        int[] map = new int[ActionType.values().length];
        map[14] = 1;
        map[15] = 2;
        map[35] = 3;
        map[17] = 4;
        $SwitchMap$com$payu$upiboltui$model$ActionType = map;
    }
}
