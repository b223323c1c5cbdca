/*
 * Builds two lookup tables. One gives twenty-two ActionType ordinals case numbers 1 to 22, and the
 * other gives five ManagementScreenType constants case numbers 1 to 5. Entries not listed stay 0.
 */
package com.payu.upiboltui.viewmodel;

import com.payu.upiboltui.model.ActionType;
import com.payu.upiboltui.model.ManagementScreenType;

// Maps ActionType and ManagementScreenType ordinals to switch case labels.
public abstract class ManagementScreenMapping {
    public static final int[] $SwitchMap$com$payu$upiboltui$model$ActionType;
    public static final int[] $SwitchMap$com$payu$upiboltui$model$ManagementScreenType;

    static {
        // These indices are hard-coded and run from 0 to 43, so ActionType needs at least 44
        // constants and a fixed order.
        int[] map = new int[ActionType.values().length];
        map[21] = 1;
        map[13] = 2;
        map[18] = 3;
        map[33] = 4;
        map[14] = 5;
        map[40] = 6;
        map[0] = 7;
        map[12] = 8;
        map[3] = 9;
        map[4] = 10;
        map[10] = 11;
        map[5] = 12;
        map[8] = 13;
        map[23] = 14;
        map[29] = 15;
        map[39] = 16;
        map[32] = 17;
        map[36] = 18;
        map[31] = 19;
        map[42] = 20;
        map[17] = 21;
        map[43] = 22;
        $SwitchMap$com$payu$upiboltui$model$ActionType = map;
        // This table is indexed through ordinal() calls, so it stays correct if
        // ManagementScreenType is reordered, unlike the hard-coded table above.
        int[] screenMap = new int[ManagementScreenType.values().length];
        screenMap[ManagementScreenType.TRANSACTIONHISTORY.ordinal()] = 1;
        screenMap[ManagementScreenType.MANAGEUPIACCOUNTS.ordinal()] = 2;
        screenMap[ManagementScreenType.DISPUTE.ordinal()] = 3;
        screenMap[ManagementScreenType.DEREGISTERUPI.ordinal()] = 4;
        screenMap[ManagementScreenType.ALL.ordinal()] = 5;
        $SwitchMap$com$payu$upiboltui$model$ManagementScreenType = screenMap;
    }
}
