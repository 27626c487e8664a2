/*
 * Runs doInBackground on a new thread and hands progress and the result back through a Handler, in
 * the manner of AsyncTask. Each execute call appends a slot to cancelThread, and each message
 * carries a slot index, so the Handler can drop a message or route it to onCancel once that slot
 * is marked cancelled. Starting a run while another is busy cancels the old one first. cancel
 * interrupts the worker and posts a message that ends in onCancel.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;

public abstract class AsyncThread<Params, Progress, Result> {

    private Thread thread = null;
    /**
     * Keys are 0, 1, 2… in execute order; a true value marks that run as cancelled.
     */
    private SparseBooleanArray cancelThread = new SparseBooleanArray();
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object, which must have one. Every callback below runs on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            switch (msg.what) {
                case 1: // onPostExecute
                    Object[] resultado = (Object[]) msg.obj;
                    // A result from a cancelled run ends in onCancel instead of onPostExecute, and
                    // so does the null result that cancel posts.
                    if (cancelThread.get((Integer) resultado[1])) {
                        onCancel();
                    } else {
                        // Clears thread before onPostExecute, so isBusy is false inside that
                        // callback.
                        stop();
                        onPostExecute((Result) resultado[0]);
                    }
                    result = true;
                    break;
                case 2: // onProgressUpdate
                    Object[] progreso = (Object[]) msg.obj;
                    if (!cancelThread.get((Integer) progreso[1])) {
                        onProgressUpdate((Progress[]) progreso[0]);
                    }
                    result = true;
                    break;
            }
            return result;
        }
    });

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancel() {
    }

    //run on background
    protected abstract Result doInBackground(Params... params);

    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        // Only the task started last reports: the slot below is always the newest task's.
        if (Thread.currentThread() != thread) {
            return;
        }
        Message message = new Message();
        Object[] progreso = new Object[2];
        progreso[1] = cancelThread.size() - 1;
        progreso[0] = values;
        message.obj = progreso;
        message.what = 2;
        if (!cancelThread.get(cancelThread.size() != 0 ? cancelThread.size() - 1 : 0)) {
            handler.sendMessage(message);
        }
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        if (isBusy()) {
            // Marks the old run's slot first, so its late progress is dropped.
            cancel();
        }
        onPreExecute();
        cancelThread.put(cancelThread.size(), false);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                Object[] resultado = new Object[2];
                resultado[1] = cancelThread.size() - 1;
                resultado[0] = doInBackground(params);
                message.obj = resultado;
                message.what = 1;
                if (!cancelThread.get(cancelThread.size() != 0 ? cancelThread.size() - 1 : 0)) {
                    handler.sendMessage(message);
                }
            }
        }, "Procesando");
        thread.start();
    }

    public final void cancel() {
        if (thread != null && thread.isAlive()) {
            // Interrupting only sets the flag or wakes blocking calls; doInBackground must check
            // it to stop early.
            stop();
            if (cancelThread.size() == 0) {
                cancelThread.put(cancelThread.size(), true);
            } else {
                cancelThread.put(cancelThread.size() - 1, true);
            }
            Message message = new Message();
            message.what = 1;
            Object[] resultado = new Object[2];
            resultado[1] = cancelThread.size() - 1;
            resultado[0] = null;
            message.obj = resultado;
            handler.sendMessage(message);
        }
    }

    private void stop() {
        if (thread != null) {
            Thread hiloActual = thread;
            // Cleared before interrupting, so isBusy and publishProgress treat the run as over at
            // once.
            thread = null;
            hiloActual.interrupt();
        }
    }

    public boolean isBusy() {
        return thread != null && thread.isAlive() && !cancelThread.get(cancelThread.size() == 0 ? 0 : cancelThread.size() - 1);
    }
}
