/*
 * Keeps a shared static clock, dateNow, advancing one second per tick while the service runs, and
 * forwards each tick to one static listener unless isProcesando is set; the timer starts in
 * onCreate and stops in onDestroy.
 */
package com.fendanex.hsloteriaapp.Service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import java.util.Date;

public class TimerService extends Service {

    public static Date dateNow = new Date();
    public static Date tiempoSalvar = new Date();

    /**
     * Only one listener is held; setting a new one replaces the previous one.
     */
    private static OnTimerServiceListener onTimerServiceListener;
    public static boolean isProcesando = false;

    public TimerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused by returning null, so clients must start the service instead.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    // Advances dateNow by one second per tick and notifies the listener unless processing is in progress
    CountDownTimer timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (dateNow != null){
                dateNow.setTime(dateNow.getTime() + 1000);
            }
            if (!isProcesando && onTimerServiceListener != null){
                onTimerServiceListener.onTick(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            // Restarts the countdown so ticks continue after Long.MAX_VALUE milliseconds elapse.
            timer.start();
        }
    };

    public static void setOnTimerServiceListener(OnTimerServiceListener pOnTimerServiceListener){
        onTimerServiceListener = pOnTimerServiceListener;
    }

    public interface OnTimerServiceListener{
        void onTick(long millisUntilFinished);
    }
}
