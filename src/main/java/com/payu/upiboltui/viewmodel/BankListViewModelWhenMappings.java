/*
 * Gives only ActionType ordinal 34 case number 1 and leaves every other ordinal 0. That index must
 * stay the constant's position.
 */
package com.payu.upiboltui.viewmodel;

import com.payu.upiboltui.model.ActionType;

// Maps ActionType ordinals to switch case labels.
public abstract class BankListViewModelWhenMappings {
    public static final int[] $SwitchMap$com$payu$upiboltui$model$ActionType;

    static {
        int[] map = new int[ActionType.values().length];
        map[34] = 1;
        $SwitchMap$com$payu$upiboltui$model$ActionType = map;
    }
}
