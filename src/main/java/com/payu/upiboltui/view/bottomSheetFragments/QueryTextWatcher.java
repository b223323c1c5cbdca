package com.payu.upiboltui.view.bottomSheetFragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Any edit to the watched text hides the given view.
 */
public final class QueryTextWatcher implements TextWatcher {
    public final TextView clearTextView;

    public QueryTextWatcher(TextView clearTextView) {
        this.clearTextView = clearTextView;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // 8 is View.GONE, so the hidden view also takes no layout space.
        this.clearTextView.setVisibility(8);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
