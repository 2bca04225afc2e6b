/*
 * Shows a dialog with a number picker for a duration in seconds. onCreate inflates the layout,
 * seeds the picker from the stored preference and wires the two buttons. Only OK reaches the
 * listener, after the dialog is dismissed.
 */
package com.jalvovo.on.off.shaketounlock.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.jalvovo.on.off.shaketounlock.R;
import com.jalvovo.on.off.shaketounlock.listeners.DurationPickedListener;
import com.jalvovo.on.off.shaketounlock.util.PreferenceUtils;

import java.util.Objects;

/**
 * Picks the swipe duration in whole seconds, 1 to 10, starting at the saved one. OK reports it to
 * the listener in milliseconds.
 */
public class DurationPickedDialog extends AlertDialog {

    /**
     * Not null-checked here, but the OK handler calls it directly.
     */
    private DurationPickedListener mListener;

    public DurationPickedDialog(Context context, DurationPickedListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the dialog has no window, so the next line can call getWindow()
        // without a check.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setWindowAnimations(R.style.DialogStyle);
        setContentView(R.layout.dialog_duration_picked);
        final NumberPicker npDuration = findViewById(R.id.np_duration);
        npDuration.setMinValue(1);
        npDuration.setMaxValue(10);
        // The stored value is in milliseconds; integer division truncates, so 3500 shows as 3.
        npDuration.setValue((int) (PreferenceUtils.getSwipeDuration(getContext()) / 1000));
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The long literal makes the product a long, so a picked 7 becomes 7000.
                mListener.onOKClicked(npDuration.getValue() * 1000L);
            }
        });
    }
}
