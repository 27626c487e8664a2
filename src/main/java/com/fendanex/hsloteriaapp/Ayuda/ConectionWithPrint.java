/*
 * Connects to a paired Bluetooth printer in the background while a modal progress dialog is shown,
 * and reports the result to a subclass through abstract callbacks. establishBluetoothConnection
 * hands its work to doJob, which shows the dialog on the UI thread and runs the work on a new
 * thread. When that thread ends without a cancel, doJob closes the dialog and passes the final
 * conecion flag to conexionStatus. The work picks candidate devices, opens an RFCOMM socket and
 * calls initPrinter, which wraps the socket streams in a ProtocolAdapter and builds the public
 * printer field. The flags conecion and isCancel are written from both the worker thread and the
 * UI thread, and closeBlutoothConnection releases printer and socket and reports through
 * closeConexionStatus.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.datecs.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public abstract class ConectionWithPrint extends Activity {

    private ProtocolAdapter mProtocolAdapter;
    private Socket mPrinterSocket;
    /**
     * Built by initPrinter, over either protocol channel 1 or the raw socket streams, and released
     * by closeBlutoothConnection.
     */
    public Printer printer;
    /**
     * Socket of the current attempt: a failed attempt closes it, and a successful one leaves it
     * open until closeBlutoothConnection.
     */
    private BluetoothSocket mBluetoothSocket;
    Context context;
    ProgressDialog dialog;
    /**
     * Passed as resetConnection to error; while it is false, error shows no message and does not
     * retry.
     */
    private boolean mRestart = false;
    /**
     * Result of the latest attempt, read by the status callbacks; it becomes true only after a
     * socket connects.
     */
    boolean conecion = false;
    /**
     * Set by the dialog's cancel button on the UI thread; the worker checks it before each device
     * attempt and in initPrinter, and while it is true doJob neither closes the dialog nor calls
     * conexionStatus.
     */
    boolean isCancel = false;

    public ConectionWithPrint(Context context) {
        this.context = context;
    }

    /**
     * The dialog is built on the UI thread, and the job then runs on a separate thread so the
     * blocking connect calls stay off it; the finally block runs even if job throws, so the dialog
     * is still dismissed and the status still reported unless cancel was pressed.
     */
    private void doJob(final Runnable job, final String mensaje) {
        runOnUiThread(new Runnable() {
            public void run() {
                dialog = new ProgressDialog(context);
                dialog.setMessage(mensaje);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is raised before onCancelPrint so the worker sees it at its
                        // next check; the callback gets the connection state at that moment.
                        isCancel = true;
                        onCancelPrint(conecion);
                    }
                });
                UtilAyuda.blockOrientacionDialog(dialog, UtilAyuda.scanForActivity(context));
                dialog.show();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            job.run();
                        } finally {
                            // After a cancel, the dialog and status handling are left to the
                            // cancel path.
                            if (!isCancel) {
                                dialog.cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        conexionStatus(conecion);
                                    }
                                });
                            }
                        }
                    }
                });
                t.start();
            }
        });
    }

    /**
     * Lower-cases the manufacturer string reported by Build and checks it for a fixed substring.
     */
    public boolean isAnHTCDevice() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.toLowerCase().contains("htc");
    }

    /**
     * Devices are chosen in two passes: first bonded devices whose name matches the configured
     * printer name, ignoring case, and only if none match, bonded devices carrying one of several
     * fixed printer names. The candidates are then tried in order until one socket connects.
     */
    public void establishBluetoothConnection() {
        doJob(new Runnable() {
            public void run() {
                BluetoothAdapter adaptadorBluetooth = BluetoothAdapter.getDefaultAdapter();// Holds the bluetooth adapter
                Set<BluetoothDevice> devices = null;
                try {
                    // If the device has no Bluetooth adapter, the null adapter throws here, is
                    // caught, and the job ends with conecion false.
                    devices = adaptadorBluetooth.getBondedDevices();
                } catch (Exception e) {
                    e.printStackTrace();
                    conecion = false;
                    return;
                }
                ArrayList<BluetoothDevice> bondedDevices = new ArrayList<>();
                for (BluetoothDevice deviceFind : devices) {
                    // A blank configured name skips this pass, and devices without a name never
                    // match.
                    if (!((GlobarVariableDatos) context.getApplicationContext()).getNombreImpresora().isEmpty() && deviceFind.getName() != null
                            && deviceFind.getName().equalsIgnoreCase(((GlobarVariableDatos) context.getApplicationContext()).getNombreImpresora())) {
                        bondedDevices.add(deviceFind);
                    }
                }
                if (bondedDevices.isEmpty()) {
                    for (BluetoothDevice deviceFind : devices) {
                        if (deviceFind.getName() != null && (deviceFind.getName().equalsIgnoreCase("DPP-250") ||// Verificando las umpresoras mas usadas con Bluetooth
                                deviceFind.getName().equalsIgnoreCase("DPP-350") ||
                                deviceFind.getName().equalsIgnoreCase("BlueTooth Printer") ||
                                deviceFind.getName().equalsIgnoreCase("RPP300-E") ||
                                deviceFind.getName().equalsIgnoreCase("DPP-350"))) {
                            bondedDevices.add(deviceFind);
                        }
                    }
                }
                // With no candidate, conecion stays false and doJob reports false without showing
                // an error message.
                if (bondedDevices.isEmpty()) {
                    conecion = false;
                } else {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    String WhichServicesToUse = "00001101-0000-1000-8000-00805F9B34FB";
                    UUID uid = UUID.fromString(WhichServicesToUse);
                    // Discovery is cancelled before connecting because a running discovery slows
                    // Bluetooth connections.
                    adaptadorBluetooth.cancelDiscovery();
                    for (BluetoothDevice device : bondedDevices) {
                        // The streams are reset for each device so a failed earlier attempt leaves
                        // nothing behind.
                        inputStream = null;
                        outputStream = null;
                        // A cancel between attempts closes the previous socket on the UI thread
                        // and ends the job with conecion false.
                        if (isCancel) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeBlutoothConnection();
                                }
                            });
                            conecion = false;
                            return;
                        }
                        try {
                            // First try: the createRfcommSocket method, looked up by reflection
                            // and called with channel 1. Any failure, including a missing method,
                            // falls through to the service-record socket below.
                            Method m = device.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                            mBluetoothSocket = (BluetoothSocket) m.invoke(device, 1);
                            mBluetoothSocket.connect();
                            inputStream = mBluetoothSocket.getInputStream();
                            outputStream = mBluetoothSocket.getOutputStream();
                            conecion = true;
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            conecion = false;
                            try {
                                // The failed socket is closed before the second attempt replaces it.
                                if (mBluetoothSocket != null) mBluetoothSocket.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                // Second try: a socket found through the service record for uid.
                                mBluetoothSocket = device.createRfcommSocketToServiceRecord(uid);
                                mBluetoothSocket.connect();
                                inputStream = mBluetoothSocket.getInputStream();
                                outputStream = mBluetoothSocket.getOutputStream();
                                conecion = true;
                                break;
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                conecion = false;
                                try {
                                    if (mBluetoothSocket != null) mBluetoothSocket.close();
                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }
                    }
                    // Every candidate failed, and error retries only when mRestart is true.
                    if (!conecion) {
                        error("No se pudo establecer la conexion", mRestart);
                        conecion = false;
                        return;
                    }
                    // An IOException from initPrinter is reported the same way and marks the
                    // connection as failed.
                    try {
                        initPrinter(inputStream, outputStream);
                        conecion = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        error("Error al iniciar la impresora", mRestart);
                        conecion = false;
                    }
                }
            }
        }, "Conectando dispositivo");
    }

    /**
     * Runs on the calling worker thread. It shows the text in a toast posted to the UI thread,
     * then starts a fresh connection job, which opens a new dialog. When resetConnection is false
     * it does nothing.
     */
    private void error(final String text, final boolean resetConnection) {
        if (resetConnection) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            text,
                            Toast.LENGTH_SHORT).show();
                }
            });
            establishBluetoothConnection();
        }
    }

    /**
     * Waits one second on the calling thread. Then, only if a socket exists, it releases the
     * printer and closes the socket; the callback gets true on a clean close and false if closing
     * threw. With no socket, no callback fires.
     */
    public void closeBlutoothConnection() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mBluetoothSocket != null) {
            try {
                if (printer != null) printer.release();
                mBluetoothSocket.close();
                mBluetoothSocket = null;
                closeConexionStatus(true);
            } catch (IOException e) {
                closeConexionStatus(false);
            }
        }
    }

    /**
     * Both streams come from the connected socket. If a cancel has arrived, they are flushed and
     * closed on the UI thread together with the connection, and no printer is built.
     */
    protected void initPrinter(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        if (isCancel) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        inputStream.close();
                        outputStream.flush();
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    closeBlutoothConnection();
                }
            });
            return;
        }
        mProtocolAdapter = new ProtocolAdapter(inputStream, outputStream);
        // When the printer uses the framed protocol, printing goes through channel 1 while the
        // thread below pulls its events; otherwise the raw socket streams are used directly.
        if (mProtocolAdapter.isProtocolEnabled()) {
            // Printer channel
            final ProtocolAdapter.Channel channel = mProtocolAdapter.getChannel(1);
            // This thread polls the channel for printer events until it fails
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls every 50 ms until pullEvent throws; that IOException ends the loop and
                    // is passed to error.
                    for (; ; ) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            channel.pullEvent();
                        } catch (IOException e) {
                            e.printStackTrace();
                            error(e.getMessage(),mRestart);
                            break;
                        }
                    }
                }
            }).start();
            // This static flag on Printer records which stream mode was chosen, and it is shared
            // by every Printer.
            Printer.isGeneralPrint = false;
            printer = new Printer(channel.getInputStream(),
                    channel.getOutputStream());
        } else {
            Printer.isGeneralPrint = true;
            printer = new Printer(mProtocolAdapter.getRawInputStream(),
                    mProtocolAdapter.getRawOutputStream());
        }
        // The dialog text changes once the printer exists, and doJob dismisses the dialog after
        // the job returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage("Imprimiendo");
            }
        });
    }

    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The toast is skipped while the activity is finishing.
                if (!isFinishing()) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Called on the UI thread after a job ends without a cancel, with the final connection result.
     */
    public abstract void conexionStatus(boolean status);

    /**
     * Gets the result of closeBlutoothConnection: true for a clean close, false if closing threw.
     */
    public abstract void closeConexionStatus(boolean status);

    /**
     * Called from the dialog's cancel button with the connection state at that moment.
     */
    public abstract void onCancelPrint(boolean status);

    public abstract void onSobreCalentado(boolean status);

    public abstract void onBatteriaBaja(boolean status);

    public abstract void onPaperListo(boolean status);

}
