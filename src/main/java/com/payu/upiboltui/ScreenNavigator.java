/*
 * Delivers a bottom-sheet description to observers by wrapping it in an Event and setting it on
 * the given LiveData. navigate, show and showSheet all do exactly what postEvent does.
 */
package com.payu.upiboltui;

import androidx.lifecycle.MutableLiveData;

import com.payu.upiboltui.model.PayUBottomSheetInfo;
import com.payu.upiboltui.utils.Event;

public abstract class ScreenNavigator {
    public static void postEvent(PayUBottomSheetInfo payUBottomSheetInfo, MutableLiveData<Event<PayUBottomSheetInfo>> screenEvents) {
        // setValue updates observers synchronously and must run on the main thread, even though
        // the method is named postEvent.
        screenEvents.setValue(new Event<PayUBottomSheetInfo>(payUBottomSheetInfo));
    }

    public static void navigate(PayUBottomSheetInfo payUBottomSheetInfo, MutableLiveData<Event<PayUBottomSheetInfo>> screenEvents) {
        postEvent(payUBottomSheetInfo, screenEvents);
    }

    public static void show(PayUBottomSheetInfo payUBottomSheetInfo, MutableLiveData<Event<PayUBottomSheetInfo>> screenEvents) {
        postEvent(payUBottomSheetInfo, screenEvents);
    }

    public static void showSheet(PayUBottomSheetInfo payUBottomSheetInfo, MutableLiveData<Event<PayUBottomSheetInfo>> screenEvents) {
        postEvent(payUBottomSheetInfo, screenEvents);
    }
}
