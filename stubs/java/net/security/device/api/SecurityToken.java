// Stand-in for the anti-cheat device SDK's device token (net.security.device.api.SecurityToken).
package net.security.device.api;

public class SecurityToken {
    public int code;
    public String token;

    SecurityToken(int code, String token) {
        this.code = code;
        this.token = token;
    }
}
