/*
 * An abstract CountDownTimer subclass that adds nothing to it.
 */
package com.dalnobex.event.utils

import android.os.CountDownTimer

abstract class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval)
