/*
 * Hides the handler's error text after any edit of the watched text, so a shown error clears as
 * soon as the text changes.
 */
package com.payu.upiboltui.view.handler;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class HandlerHideOnTextChangeWatcher implements TextWatcher {
    public final MessageHandler handler;

    public HandlerHideOnTextChangeWatcher(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // errorText is read on each change, and a null view is skipped.
        View view = this.handler.errorText;
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
