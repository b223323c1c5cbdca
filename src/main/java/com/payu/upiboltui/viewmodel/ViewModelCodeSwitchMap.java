/*
 * Gives only ActionType ordinal 35 case number 1, and every other ordinal reads 0. Reordering
 * ActionType changes which constant that is.
 */
package com.payu.upiboltui.viewmodel;

import com.payu.upiboltui.model.ActionType;

// Maps ActionType ordinals to switch case labels.
public abstract class ViewModelCodeSwitchMap {
    public static final int[] $SwitchMap$com$payu$upiboltui$model$ActionType;

    static {
        int[] map = new int[ActionType.values().length];
        map[35] = 1;
        $SwitchMap$com$payu$upiboltui$model$ActionType = map;
    }
}
