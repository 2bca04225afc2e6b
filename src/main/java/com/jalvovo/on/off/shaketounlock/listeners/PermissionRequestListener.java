/*
 * Callback pair for the cancel and accept choices of a prompt.
 */
package com.jalvovo.on.off.shaketounlock.listeners;

public interface PermissionRequestListener {
    void onCancelClicked();
    void onAcceptClicked();
}
