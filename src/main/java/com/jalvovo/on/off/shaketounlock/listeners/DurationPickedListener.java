/*
 * Callback that receives the picked duration, as a long, on OK.
 */
package com.jalvovo.on.off.shaketounlock.listeners;

public interface DurationPickedListener {
    void onOKClicked(long duration);
}
