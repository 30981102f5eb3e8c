// Stand-in for the anti-cheat device SDK's init callback (net.security.device.api.SecurityInitListener).
package net.security.device.api;

public interface SecurityInitListener {
    void onInitFinish(int code);
}
