package com.fendanex.hsloteriaapp.Ayuda;

import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;

public abstract class AsyncThread<Params, Progress, Result> {

    private Thread thread = null;
    private SparseBooleanArray cancelThread = new SparseBooleanArray();
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            switch (msg.what) {
                case 1: // onPostExecute
                    Object[] array = (Object[]) msg.obj;
                    if (cancelThread.get(((Integer) array[1]).intValue())) {
                        onCancel();
                    } else {
                        stop();
                        onPostExecute((Result) array[0]);
                    }
                    result = true;
                    break;
                case 2: // onProgressUpdate
                    Object[] array2 = (Object[]) msg.obj;
                    if (!cancelThread.get(((Integer) array2[1]).intValue())) {
                        onProgressUpdate((Progress[]) array2[0]);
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
        Object[] params2 = new Object[2];
        params2[1] = Integer.valueOf(cancelThread.size() - 1);
        params2[0] = values;
        message.obj = params2;
        message.what = 2;
        if (!cancelThread.get(cancelThread.size() != 0 ? cancelThread.size() - 1 : 0)) {
            handler.sendMessage(message);
        }
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        if (isBusy()) {
            cancel();
        }
        onPreExecute();
        cancelThread.put(cancelThread.size(), false);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                Object[] array = new Object[2];
                array[1] = Integer.valueOf(cancelThread.size() - 1);
                array[0] = doInBackground(params);
                message.obj = array;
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
            stop();
            if (cancelThread.size() == 0) {
                cancelThread.put(cancelThread.size(), true);
            } else {
                cancelThread.put(cancelThread.size() - 1, true);
            }
            Message message = new Message();
            message.what = 1;
            Object[] objArr = new Object[2];
            objArr[1] = Integer.valueOf(cancelThread.size() - 1);
            objArr[0] = null;
            message.obj = objArr;
            handler.sendMessage(message);
        }
    }

    private void stop() {
        if (thread != null) {
            Thread thread2 = thread;
            thread = null;
            thread2.interrupt();
        }
    }

    public boolean isBusy() {
        return thread != null && thread.isAlive() && !cancelThread.get(cancelThread.size() == 0 ? 0 : cancelThread.size() - 1);
    }
}
