/*
 * Forwards each back press to the fragment's handleBackPress with a null argument. The callback is
 * enabled from construction, so it takes the press in place of the default back handling.
 */
package com.payu.upiboltui.view.fragments;

import androidx.activity.OnBackPressedCallback;


public final class FragmentBackPressCallback extends OnBackPressedCallback {
    public final BankBaseFragment fragment;

    public FragmentBackPressCallback(BankBaseFragment bankBaseFragment) {
        super(true);
        this.fragment = bankBaseFragment;
    }

    @Override
    public void handleOnBackPressed() {
        this.fragment.handleBackPress(null);
    }
}
