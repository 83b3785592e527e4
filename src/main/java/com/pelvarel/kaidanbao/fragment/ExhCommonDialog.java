/*
 * Builds a fixed-layout two-button prompt: the Builder collects texts and click listeners, and
 * create inflates dialog_exh_common and wires them in. Nothing in the dialog dismisses it, so each
 * listener must close it itself.
 */
package com.pelvarel.kaidanbao.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;

/** A prompt with a title, a message and two buttons that call the given listeners. */
public class ExhCommonDialog extends Dialog {

    public ExhCommonDialog(Context context) {
        super(context);
    }

    /**
     * Setters return the builder so calls can chain; every value is optional, and an unset text
     * shows empty.
     */
    public static class Builder {
        private final Context context;
        private String title, message, negativeText, positiveText;
        private View.OnClickListener negativeListener, positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog, so one builder can make several.
         */
        public ExhCommonDialog create() {
            ExhCommonDialog dialog = new ExhCommonDialog(context);
            // Must come before setContentView, since Android rejects window features requested
            // after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_exh_common);
            ((TextView) dialog.findViewById(R.id.tv_exh_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_exh_message)).setText(message);
            Button negative = (Button) dialog.findViewById(R.id.btn_exh_negative);
            negative.setText(negativeText);
            negative.setOnClickListener(negativeListener);
            Button positive = (Button) dialog.findViewById(R.id.btn_exh_positive);
            positive.setText(positiveText);
            positive.setOnClickListener(positiveListener);
            // Back presses and outside taps no longer close it, so the two buttons are the only
            // way out.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
