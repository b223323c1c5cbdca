/*
 * Hides the given text view after every change to the watched text, whether or not the text is now
 * empty. Nothing here shows it again, and the other two callbacks do nothing.
 */
package com.payu.upiboltui.view.bottomSheetFragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public final class QueryTextWatcher implements TextWatcher {
    public final TextView clearTextView;

    public QueryTextWatcher(TextView clearTextView) {
        this.clearTextView = clearTextView;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.clearTextView.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
