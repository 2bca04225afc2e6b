/*
 * Shows a permission-request layout in a dialog with a transparent window background and custom
 * window animations, then passes the user's cancel or accept tap to the listener given at
 * construction. Each button dismisses the dialog before it calls the listener.
 */
package com.jalvovo.on.off.shaketounlock.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.jalvovo.on.off.shaketounlock.R;
import com.jalvovo.on.off.shaketounlock.listeners.PermissionRequestListener;

import java.util.Objects;

public class PermissionRequestDialog extends AlertDialog {

    /**
     * Both click handlers call this without a null check, so it must be non-null.
     */
    private PermissionRequestListener mListener;

    public PermissionRequestDialog(Context context, PermissionRequestListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setWindowAnimations(R.style.DialogStyle);
        setContentView(R.layout.dialog_request_permission);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener acts after the
                // dialog has been closed.
                dismiss();
                mListener.onCancelClicked();
            }
        });
        findViewById(R.id.tv_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onAcceptClicked();
            }
        });
    }
}
