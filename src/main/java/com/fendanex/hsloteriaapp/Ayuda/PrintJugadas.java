/*
 * Builds one lottery ticket as printer-tagged text from a list of plays and sends it to a Printer.
 * The first play supplies the header date and ticket number, and its getMonto gives the final
 * total. Each play shown with a visible header opens a lottery group. Subtotals are printed only
 * when there is more than one group. Column widths and separators follow the printer type stored
 * in GlobarVariableDatos. Printing resets the printer, sends the text in code page CP858, feeds
 * paper and flushes.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fendanex.hsloteriaapp.Objetos.Jugada;
import com.fendanex.hsloteriaapp.Objetos.Usuario;
import com.fendanex.hsloteriaapp.R;
import com.fendanex.hsloteriaapp.Service.TimerService;

import java.io.IOException;
import java.util.ArrayList;

public class PrintJugadas extends Activity {
    private Context context;
    private Printer printer;

    /**
     * The context's application object must be GlobarVariableDatos, because every lookup here
     * casts getApplicationContext() to it.
     */
    public PrintJugadas(Context context, Printer printer){
        this.context = context;
        this.printer = printer;
    }

    /**
     * Returns true only when the whole ticket was sent and flushed. It returns false for a null
     * printer, a null or empty list, or an IOException while printing.
     */
    public boolean ImprimirJugadas(ArrayList<Jugada> jugadas, boolean isCopia){
        if (printer == null) return false;

        if (jugadas == null || jugadas.isEmpty()) return false;

        StringBuilder sb = new StringBuilder();
        // A signed-in user is required; with none, the calls on usuario below throw
        // NullPointerException.
        Usuario usuario = ((GlobarVariableDatos) context.getApplicationContext()).getUsuarioIniciado();
        Jugada jugadaHeader = jugadas.get(0);
        String textRepeat;
        int tipoImp = getGlobarVariableDatos().getTipoImpresora();

        sb.append("{reset}{center}{b}{h}" +  usuario.getEmpresa().toUpperCase() +  "{/b}{/h}{br}");
        sb.append("{reset}{br}{br}");
        if (isCopia) {
            // Printer type 2 gets shorter banners and separators than the other types.
            textRepeat = (tipoImp==2?"=====":"=============");
            sb.append("{reset}{center}" + textRepeat + "[ R E I M P R E S O ]" + textRepeat + "{br}");
            sb.append("{reset}{center}" + "El: " + UtilAyuda.getDateToString(TimerService.dateNow, "dd/MMM/yyyy hh:mm:ss a") + "{br}");
        }


        textRepeat = (tipoImp==2?"=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-":"=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
        sb.append("{reset}"+textRepeat+"{br}");

        String fechaHeader = UtilAyuda.getFechaSqliteFormat(jugadaHeader.getFecha(), "MMMM dd, yyyy hh:mm a");
        // Upper-cases only the first character of the formatted date, so it must not be empty.
        fechaHeader = fechaHeader.substring(0,1).toUpperCase() + fechaHeader.substring(1);
        sb.append("{reset}{center}{b}" + fechaHeader + "{/b}{br}");
        sb.append("{reset}{br}Usuario: " + usuario.getNombre());
        sb.append("{reset}{br}");
        sb.append("{reset}{b}{h}Ticket #" + jugadaHeader.getNumtic() + "{/b}{/h}{br}");

        double montoxloteria = 0;
        boolean isFirst = true;
        int countLoterias = 0;
        for (Jugada jugada: jugadas) {
            // A play with a visible header opens a new lottery group. Before every group except the first,
            // the previous group's subtotal is printed.
            if (!isFirst && jugada.getHeader() == View.VISIBLE) {
                sb.append("{reset}--------------------------------" + ((GlobarVariableDatos) context.getApplicationContext()).getRepeatTextByTipoImpresora("-") + "{br}");
                textRepeat = "{reset}{right}{b}{h}Sub Total $ " + UtilAyuda.getFormattedNumber(montoxloteria);
                sb.append(textRepeat + "{/b}{/h}{br}");
                sb.append("{reset}--------------------------------" + ((GlobarVariableDatos) context.getApplicationContext()).getRepeatTextByTipoImpresora("-") + "{br}");
                montoxloteria = 0;
            }
            if (jugada.getHeader() == View.VISIBLE) {
                sb.append("{reset}================================" + ((GlobarVariableDatos) context.getApplicationContext()).getRepeatTextByTipoImpresora("=") + "{br}");
                countLoterias++;
            }

            if (jugada.getHeader() == View.VISIBLE)
                textRepeat = "{reset}{center}{b}{h}" + jugada.getDeslot().trim().toUpperCase() + "{/b}{/h}{br}";
            else textRepeat = "";
            sb.append(textRepeat);
            if (jugada.getHeader() == View.VISIBLE)
                textRepeat = "{reset}{center}" + UtilAyuda.getFechaSqliteFormat(jugada.getFecsor(), "dd/MMM/yyyy hh:mm:ss a") + "{br}";
            else textRepeat = "";
            sb.append(textRepeat);

            // The play type is padded with two spaces and cut to two characters, so "P" gives "P "
            // and "PALE" gives "PA".
            String tmpTex = "{reset}" + (jugada.getTipo() + "  ").substring(0, 2).toUpperCase() + "  ";
            tmpTex += jugada.getNumeros2() + UtilAyuda.repeatString(12 - jugada.getNumeros2().length(), " ");
            tmpTex += UtilAyuda.repeatString(tipoImp==2?5:21, " ");
            // Right-aligns the amount in 11 columns after a "$". For "25.00", which has 5
            // characters, the prefix is "$" plus 5 spaces, giving 11 characters in all.
            textRepeat = ("$          ".substring(0, 11 - UtilAyuda.getFormattedNumber(jugada.getImporte()).length())) + UtilAyuda.getFormattedNumber(jugada.getImporte());
            tmpTex += textRepeat + "{br}";
            sb.append(tmpTex);

            isFirst = false;
            // A group's running sum starts from its own first play; for later groups it was
            // already zeroed when the previous subtotal was printed.
            if (jugada.getHeader() == View.VISIBLE) montoxloteria = 0;

            montoxloteria += jugada.getImporte();


        }

        // Prints the subtotal of the last group; with a single group only the Total line appears.
        if (countLoterias > 1) {
            sb.append("{reset}--------------------------------" + ((GlobarVariableDatos) context.getApplicationContext()).getRepeatTextByTipoImpresora("-") + "{br}");
            textRepeat = "{reset}{right}{b}{h}Sub Total $ " + UtilAyuda.getFormattedNumber(montoxloteria);
            sb.append(textRepeat + "{/b}{/h}{br}");
            sb.append("{reset}--------------------------------" + ((GlobarVariableDatos) context.getApplicationContext()).getRepeatTextByTipoImpresora("-") + "{br}");
        }

        sb.append("{reset}--------------------------------" + ((GlobarVariableDatos) context.getApplicationContext()).getRepeatTextByTipoImpresora("-") + "{br}");
        // The total comes from the first play's getMonto, not from the sum of the printed amounts.
        textRepeat = "{reset}{right}{b}{h}Total $ " + UtilAyuda.getFormattedNumber(jugadaHeader.getMonto());
        sb.append(textRepeat + "{/b}{/h}{br}");
        sb.append("{reset}================================" + ((GlobarVariableDatos) context.getApplicationContext()).getRepeatTextByTipoImpresora("=") + "{br}");
        sb.append("{reset}{right}" + this.context.getString(R.string.app_name).toLowerCase() + "{br}{br}");
        sb.append("{reset}{center}" + "favor revisar su ticket.".toUpperCase() + "{br}{br}");

        try {
            printer.reset();

            // CP858 is the code page the printer uses to encode the text.
            printer.printTaggedText(sb.toString(), "CP858");

            printer.feedPaper(25);
            printer.feedPaper(110);
            printer.flush();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private GlobarVariableDatos getGlobarVariableDatos(){
        return ((GlobarVariableDatos) context.getApplicationContext());
    }
}
