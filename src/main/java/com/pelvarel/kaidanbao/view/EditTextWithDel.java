package com.pelvarel.kaidanbao.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText with a clear icon at its end while it holds text; a tap on the icon empties it. */
public class EditTextWithDel extends EditText {

    private Drawable delIcon;

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the platform's clear icon at half its intrinsic size; setCompoundDrawables draws a
        // drawable at the bounds already set on it, so setBounds must come first.
        delIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        delIcon.setBounds(0, 0, delIcon.getIntrinsicWidth() / 2, delIcon.getIntrinsicHeight() / 2);
        // Each edit decides again whether the icon shows.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDelIcon();
            }
        });
        // Covers any text the XML attributes set in the super constructor, which runs before the
        // watcher exists.
        showDelIcon();
    }

    private void showDelIcon() {
        setCompoundDrawables(null, null, length() > 0 ? delIcon : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release to the right of width minus right padding minus icon width counts as a tap on
        // the icon. For example, width 400, padding 12 and icon 24 give x above 364; such a tap
        // empties the text and consumes the event.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() > getWidth() - getPaddingRight() - delIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
