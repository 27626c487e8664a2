/*
 * Builds an on-screen ticket preview from a list of plays and shows it in a dialog with close,
 * print and share buttons. printTicket fills the preview layout, with header fields taken from the
 * first play and one row per play, then hands it to showPrintViewDialog. Sharing renders the
 * preview to a bitmap, writes it as a PDF in the external cache and shares that file. The cancel
 * path runs the caller's callback and deletes the same PDF. Printing is left entirely to the
 * caller's callback.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fendanex.hsloteriaapp.Objetos.Jugada;
import com.fendanex.hsloteriaapp.Objetos.Usuario;
import com.fendanex.hsloteriaapp.R;
import com.fendanex.hsloteriaapp.Service.TimerService;

import java.io.File;
import java.util.ArrayList;

public class PrintViewHelp {

    public static void showPrintViewDialog(final Context context, final View viewLayout, final Handler.Callback callPrint, final Handler.Callback callCancel) {

        // Buttons are created with null listeners so that real listeners can be attached later. A
        // listener set directly on a button replaces the default behavior of closing the dialog on
        // click, which keeps print and share from closing it.
        final AlertDialog dialodPrint = new AlertDialog.Builder(context)
                .setView(viewLayout)
                .setNeutralButton("CERRAR", null)
                .setNegativeButton("IMPRIMIR", null)
                .setPositiveButton("COMPARTIR", null)
                .create();

       // The first callback wires up the three buttons. The second one handles cancel.
       UtilAyuda.blockOrientacionDialog(dialodPrint, UtilAyuda.scanForActivity(context), new Handler.Callback(){
            @Override
            public boolean handleMessage (Message msg) {

                dialodPrint.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling rather than dismissing the dialog lets the cancel handling
                        // run.
                        dialodPrint.cancel();
                    }
                });

                dialodPrint.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(callPrint != null) {
                            // The print callback gets a null message, so callers must not read it.
                            callPrint.handleMessage(null);
                        }
                    }
                });

                dialodPrint.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bitmap bmp = UtilAyuda.convertViewToBitmap(viewLayout.findViewById(R.id.printView));
                        // A fixed file name is used, so each share overwrites the previous PDF.
                        // The cancel callback deletes this same path.
                        File filePDF = UtilAyuda.convertBitmapToPdf(bmp, context.getExternalCacheDir() + "/TicketView.pdf");
                        UtilAyuda.shareFile(context, filePDF, "application/pdf");
                        viewLayout.setVisibility(View.GONE);
                        viewLayout.setVisibility(View.VISIBLE);
                    }
                });

                return false;
            }}, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if(callCancel != null) {
                    callCancel.handleMessage(null);
                }
                // Removes the shared PDF from the cache once the dialog is cancelled, if one was
                // written.
                File filePDF = new File(context.getExternalCacheDir() + "/TicketView.pdf");
                if(filePDF.exists()) {
                    filePDF.delete();
                }
                return false;
            }
        });

        dialodPrint.show();
    }

    public static void printTicket(final Context context, ArrayList<Jugada> jugadas, boolean isCopia, final Handler.Callback callPrint, final Handler.Callback callCancel) {
        // A shallow copy of the list, so the rows show the plays as they were when called even if
        // the caller later adds or removes items. The Jugada objects themselves are shared.
        final ArrayList<Jugada> copiaJugadas = (ArrayList<Jugada>) jugadas.clone();
        final GlobarVariableDatos globarVariableDatos = (GlobarVariableDatos) context.getApplicationContext();
        Usuario usuActual = globarVariableDatos.getUsuarioIniciado();
        View viewLayout = LayoutInflater.from(context).inflate(R.layout.prompt_print_ticket, null);
        // The header date, ticket number and total all come from the first play. An empty list
        // throws here.
        Jugada jugFirst = copiaJugadas.get(0);
        ((TextView) viewLayout.findViewById(R.id.tvCompania)).setText(usuActual.getEmpresa().toUpperCase());
        viewLayout.findViewById(R.id.linearReimpresion).setVisibility(isCopia ? View.VISIBLE : View.GONE);
        ((TextView) viewLayout.findViewById(R.id.tvFechaImpresion)).setText("El: " + UtilAyuda.getDateToString(TimerService.dateNow, "dd/MMM/yyyy hh:mm:ss a"));
        String texto = UtilAyuda.getFechaSqliteFormat(jugFirst.getFecha(), "MMMM dd, yyyy hh:mm a");
        // Uppercases only the first character of the formatted date, turning a month like "enero"
        // into "Enero".
        texto = texto.substring(0, 1).toUpperCase() + texto.substring(1, texto.length());
        ((TextView) viewLayout.findViewById(R.id.tvFecha)).setText(texto);
        ((TextView) viewLayout.findViewById(R.id.tvNumtic)).setText("Ticket #" + jugFirst.getNumtic());

        final ViewAdapter<Jugada> viewAdapter = new ViewAdapter<Jugada>(viewLayout.findViewById(R.id.listView), context, copiaJugadas) {
            @Override
            public View getView(Jugada jug) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.row_print_ticket, null);
                // getHeader must return a View visibility constant, since it is passed straight to
                // setVisibility.
                view.findViewById(R.id.headView).setVisibility(jug.getHeader());
                ((TextView) view.findViewById(R.id.tvDeslot)).setText(jug.getDeslot());
                ((TextView) view.findViewById(R.id.tvFechaSorteo)).setText(UtilAyuda.getFechaSqliteFormat(jug.getFecsor(), "dd/MMM/yyyy hh:mm:ss a"));
                ((TextView) view.findViewById(R.id.tvTipo)).setText((jug.getTipo() + "  ").substring(0, 2).toUpperCase());
                ((TextView) view.findViewById(R.id.tvNumeros)).setText(jug.getNumeros2());
                ((TextView) view.findViewById(R.id.tvImporte)).setText(UtilAyuda.getFormattedNumber(jug.getImporte()));
                return view;
            }
        };
        ((TextView) viewLayout.findViewById(R.id.tvTotal)).setText("Total $ " + UtilAyuda.getFormattedNumber(jugFirst.getMonto()));
        ((TextView) viewLayout.findViewById(R.id.tvAppName)).setText(context.getString(R.string.app_name).toLowerCase());

        showPrintViewDialog(context, viewLayout, callPrint, callCancel);
    }

}
