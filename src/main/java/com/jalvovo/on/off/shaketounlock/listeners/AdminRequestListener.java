/*
 * Single-method callback for an accept click, taking no arguments.
 */
package com.jalvovo.on.off.shaketounlock.listeners;

public interface AdminRequestListener {

  void onAcceptClicked();
}
