/*
 * Formats a sales summary for a date range and sends it to a receipt printer as one tagged-text
 * string. Headers come from the logged-in user held by the application object, one line is printed
 * per play, and the amount, won, commission and net totals are summed in the same loop. The caller
 * supplies the printer and the context, and the method reports success as a boolean.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.app.Activity;
import android.content.Context;

import com.fendanex.hsloteriaapp.Objetos.Jugada;
import com.fendanex.hsloteriaapp.Objetos.Usuario;
import com.fendanex.hsloteriaapp.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Used as a plain helper built with a context and printer rather than started as a screen, so all
 * app state comes through the supplied context.
 */
public class PrintResumens extends Activity {

    private Context context;
    private Printer printer;

    public PrintResumens(Context context, Printer printer) {
        this.context = context;
        this.printer = printer;
    }

    public boolean ImprimirResumens(ArrayList<Jugada> resumensJugadas, String fechaI, String fechaF){
        // Without a printer or with no plays, nothing is printed and false is returned.
        if (printer == null) { return false; }
        if (resumensJugadas == null || (resumensJugadas != null && resumensJugadas.isEmpty())) { return false; }
        StringBuilder sb = new StringBuilder();
        double monto = 0;
        double gan = 0;
        double ganT = 0;
        double neto = 0;

        // Both the user and the printer type come from the application object, so the application
        // class must be GlobarVariableDatos or the cast fails.
        Usuario usuIniciado = getGlobarVariableDatos().getUsuarioIniciado();
        int tipoImpreso = getGlobarVariableDatos().getTipoImpresora();
        String smbTipo;

        sb.append("{reset}{center}{b}{h}" + usuIniciado.getEmpresa().toUpperCase() + "{/b}{/h}{br}");
        sb.append("{reset}{br}{br}");
        sb.append("{reset}{center}{b}- R E S U M E N DE V E N T A S -{/b}{br}");
        // Printer type 2 gets a shorter separator than every other type, so the rule fits narrower
        // paper.
        if (tipoImpreso == 2) {
            smbTipo = "=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-";
        } else {
            smbTipo = "=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-";
        }
        sb.append("{reset}" + smbTipo + "{br}");
        sb.append("{reset}{center}{b}DESDE:{/b} " + fechaI + "{br} {b}HASTA:{/b} " + fechaF + "{br}");
        sb.append("{reset}{br}USUARIO: " + usuIniciado.getNombre() + "{br}");
        sb.append("{reset}================================" + getGlobarVariableDatos().getRepeatTextByTipoImpresora("=") + "{br}");

        for (Jugada jug : resumensJugadas) {
            // Lottery name padded to 20 chars, then the amount right-aligned in 11 chars
            String sorteo = jug.getDeslot().trim().toUpperCase();
            // Padding and then taking 20 characters also cuts any lottery name longer than 20 down
            // to its first 20 characters.
            smbTipo = sorteo + "                    ";
            sorteo = "{reset}{center}{b}" + smbTipo.substring(0, 20);
            // The gap after the name is 1 space on printer type 2 and 17 on other types.
            smbTipo = UtilAyuda.repeatString(tipoImpreso == 2 ? 1 : 17, " ");
            sorteo = sorteo + smbTipo;
            smbTipo = "$          ";
            // Keeps "$" plus enough spaces for the amount to end at column 11. For "1,250.00" (8
            // chars) the prefix is "$  ". An amount of 11 chars or more, such as "1,000,000.00",
            // gets no prefix.
            smbTipo = smbTipo.substring(0, Math.max(0, 11 - UtilAyuda.getFormattedNumber(jug.getMonto()).length()));
            sorteo = sorteo + smbTipo + UtilAyuda.getFormattedNumber(jug.getMonto()) + "{/b}{br}";
            sb.append(sorteo);
            // Totals are summed from every play in the loop, not only from the amounts printed on
            // each line.
            monto += jug.getMonto();
            gan += jug.getGanado();
            ganT += jug.getGanadoTerminal();
            neto += jug.getNeto();
        }
        sb.append("{reset}--------------------------------" + getGlobarVariableDatos().getRepeatTextByTipoImpresora("-") + "{br}");
        sb.append("{reset}VENDIDO: " + UtilAyuda.getFormattedNumber(monto) + "{br}");
        sb.append("{reset}GANADO: " + UtilAyuda.getFormattedNumber(gan) + "{br}");
        sb.append("{reset}COMISION: " + UtilAyuda.getFormattedNumber(ganT) + "{br}");
        sb.append("{reset}--------------------------------" + getGlobarVariableDatos().getRepeatTextByTipoImpresora("-") + "{br}");
        sb.append("{reset}{b}{h}NETO: " + UtilAyuda.getFormattedNumber(neto) + "{/b}{/h}{br}{br}");
        sb.append("{reset}================================" + getGlobarVariableDatos().getRepeatTextByTipoImpresora("=") + "{br}");
        sb.append("{reset}{right}" + context.getString(R.string.app_name).toLowerCase() + "{br}{br}");

        try {

            // Returns true only when reset, print, feed and flush all finish without an
            // IOException. Otherwise the trace is logged and false is returned.
            printer.reset();
            // The tags are passed together with the CP858 character encoding name.
            printer.printTaggedText(sb.toString(), "CP858");
            printer.feedPaper(110);
            printer.flush();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    private GlobarVariableDatos getGlobarVariableDatos() {
        // Casts the application context, so this holds across screens and needs
        // GlobarVariableDatos as the application class.
        return (GlobarVariableDatos) context.getApplicationContext();
    }

}
