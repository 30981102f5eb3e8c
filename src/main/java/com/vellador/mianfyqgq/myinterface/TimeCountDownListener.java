/*
 * Callback with two methods, each receiving an integer time value.
 */
package com.vellador.mianfyqgq.myinterface;

public interface TimeCountDownListener {
    void getTimeCountDown(int time);

    void getCurrentCountDown(int time);
}
