/*
 * A custom-layout AlertDialog with two text buttons and a transparent window background. The
 * caller passes a listener at construction. Cancel only dismisses. Accept dismisses and then calls
 * the listener, so the admin request itself is made by the caller.
 */
package com.jalvovo.on.off.shaketounlock.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.jalvovo.on.off.shaketounlock.R;
import com.jalvovo.on.off.shaketounlock.listeners.AdminRequestListener;

import java.util.Objects;

/**
 * Asks for device admin. Cancel only closes the dialog; accept closes it and tells the listener.
 */
public class AdminRequestDialog extends AlertDialog {

    /**
     * Read only when accept is tapped, so a null listener goes unnoticed until then and then
     * throws.
     */
    private AdminRequestListener mListener;

    public AdminRequestDialog(Context context, AdminRequestListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getWindow() is declared nullable, hence requireNonNull on the first use. Clearing the
        // window background leaves the layout's own background as the only one seen.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setWindowAnimations(R.style.DialogStyle);
        setContentView(R.layout.dialog_request_admin);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback lets the listener open the next screen with this
                // dialog already gone; MainActivityTest checks isShowing() is false after accept.
                dismiss();
                mListener.onAcceptClicked();
            }
        });
    }
}
