/*
 * Static helpers shared by the app's screens: they build transaction and reference numbers from
 * dates and counters, convert dates between string patterns and measure the time between them,
 * format numbers, build XML payloads and SQL search clauses, and handle views, dialogs, bitmaps,
 * files and share intents. Most date helpers go through the private getDate methods or
 * getStringToDate, which fall back to an empty string or to the current time when a string does
 * not parse, so an unparseable date does not throw. getUsuarioConfiguracionDefault reads users
 * from a bundled XML resource. For a matching login it stores connections and settings on the
 * GlobarVariableDatos application object, which the filter and activation dialogs also read. The
 * dialogs shown here go through blockOrientacionDialog, which pins the screen orientation while
 * one is showing, using a static flag shared by all of them.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.fendanex.hsloteriaapp.Activity.LoginActivity;
import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;
import com.fendanex.hsloteriaapp.Objetos.Jugada;
import com.fendanex.hsloteriaapp.Objetos.Loteria;
import com.fendanex.hsloteriaapp.Objetos.Usuario;
import com.fendanex.hsloteriaapp.R;
import com.fendanex.hsloteriaapp.Service.TimerService;
import com.fendanex.hsloteriaapp.View.slidedatetimepicker.SlideDateTimeListener;
import com.fendanex.hsloteriaapp.View.slidedatetimepicker.SlideDateTimePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UtilAyuda {

    /**
     * Prefixes CT to the counter padded to at least five digits: 42 gives CT00042, while 123456
     * keeps all six digits and gives CT123456.
     */
    public static String getNumeroClienteTabla(int contador)
    {

        return "CT"+String.format("%05d", contador);
    }


    /**
     * Joins the current date as yyyyMMdd with the counter zero-padded to five digits, so counter 7
     * adds 00007 after the eight date digits. The date is taken in the device's default time zone.
     */
    public static String getNumeroTransaccion( int contador)
    {
        Date date= new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String s =formatter.format(date);
        return  (s+String.format("%05d", contador));
    }

    /**
     * fecha must be in yyyy-MM-dd HH:mm:ss.SSS, the pattern the two-argument getDate parses. If it
     * does not match, getDate yields an empty string and the result is only the padded counter,
     * such as 00007.
     */
    public static String getNumeroTransaccion( int contador, String fecha)
    {
        String s = UtilAyuda.getDate(fecha, "yyyyMMdd");
        return  (s+String.format("%05d", contador));
    }

    /**
     * Joins the transaction number, the current time as HHmmss and the device id with no
     * separators, so two calls with the same numtra give different text only when they fall in
     * different seconds.
     */
    public static String getReferenciaUnica(String numtra, String IMEI)
    {

        return numtra + getHoraTime("HHmmss") + IMEI;
    }

    /**
     * Builds yyyyMMdd from fecha, then the counter padded to five digits, then the device id.
     * contador goes through Integer.parseInt, so an empty or non-numeric value throws
     * NumberFormatException. An unparseable fecha drops the date part, as in getNumeroTransaccion.
     */
    public static String getNumeroReferencia( String contador, String fecha, String IMEI)
    {

        String s = UtilAyuda.getDate(fecha, "yyyyMMdd");

        return (s + String.format("%05d", Integer.parseInt(contador)) + IMEI);
    }


    /**
     * Unlike the three-argument form, the order here is date-time, then device id, then counter,
     * and the date part keeps a space and colons: yyyyMMdd HH:mm:ss, then the id, then 00012 for
     * counter 12.
     */
    public static String getNumeroReferencia( String contador, String IMEI)
    {
        Date date= new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        String s =formatter.format(date);
        return  (s + IMEI + String.format("%05d", Integer.parseInt(contador)));
    }

    /**
     * Current local time as yyyy-MM-dd HH:mm:ss, without milliseconds.
     */
    public static String getFechaTimeSQL()
    {
        Date date= new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fecha =formatter.format(date);
        return  (fecha);
    }

    /**
     * Current local time with milliseconds, yyyy-MM-dd HH:mm:ss.SSS. getStringToDate, the private
     * getDate and the difference helpers parse this same pattern by default.
     */
    public static String getFechaSQL()
    {
        Date date= new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String fecha =formatter.format(date);
        return  (fecha);
    }

    /**
     * Gives exactly the same text as getFechaSQL(), since both format the current time with
     * yyyy-MM-dd HH:mm:ss.SSS.
     */
    public static String getFechaSQLITE()
    {
        Date date= new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String fecha =formatter.format(date);
        return  (fecha);
    }

    /**
     * Formats the current time with any SimpleDateFormat pattern. An invalid pattern throws
     * IllegalArgumentException from the constructor, and nothing here catches it.
     */
    public static String getFechaSQLITE( String formatoOut)
    {
        Date date= new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(formatoOut);
        String fecha =formatter.format(date);
        return  (fecha);
    }

    /**
     * month is the zero-based Calendar month, 0 for January. The five-argument set only zeroes
     * hour and minute, so the seconds printed come from the moment of the call.
     */
    public static String getFechaSqlDateTime(int day, int month, int year)
    {
        Calendar cal= Calendar.getInstance();
        cal.set(year,month, day, 0, 0);
        Date date = cal.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fecha =formatter.format(date);
        return  (fecha);
    }

    /**
     * Builds a full timestamp from its parts, with month zero-based as Calendar expects. Calendar
     * is lenient, so out-of-range values roll over: hour 24 becomes 00 of the next day.
     */
    public static String getFechaSqlDateTime(int day, int month, int year, int hour, int minute, int second, int milisecond)
    {
        Calendar cal= Calendar.getInstance();
        cal.set(year, month, day, hour, minute, second);
        cal.set(Calendar.MILLISECOND, milisecond);
        Date date = cal.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String fecha =formatter.format(date);
        return  (fecha);
    }

    /**
     * Date-only text yyyy-MM-dd with a zero-based month, so month 0 prints as 01. The time fields
     * left over from the current moment do not appear in this pattern.
     */
    public static String getFechaSqlDate(int day, int month, int year)
    {
        Calendar cal= Calendar.getInstance();
        cal.set(year,month, day);
        Date date = cal.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String fecha =formatter.format(date);
        return  (fecha);
    }


    /**
     * Prints the same start-of-day value as the three-argument getFechaSqlDateTime, but with
     * milliseconds. Seconds and milliseconds still come from the moment of the call, because only
     * hour and minute are set.
     */
    public static String getFechaSqLite(int day, int month, int year)
    {
        Calendar cal= Calendar.getInstance();
        cal.set(year,month, day, 0, 0);
        Date date = cal.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String fecha =formatter.format(date);
        return  (fecha);
    }



    /**
     * Current time on a 12-hour clock with an AM/PM marker, whose text depends on the default
     * locale.
     */
    public static String getHoraTime()
    {
        return  getHoraTime( "hh:mm:ss a");
    }

    /**
     * Formats the current moment with the given pattern; getReferenciaUnica calls it with HHmmss.
     */
    public static String getHoraTime(String format)
    {
        Date date= new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String fecha =formatter.format(date);
        return  (fecha);
    }


    /**
     * Rounds by printing the number with the given count of decimals and parsing the text back.
     * Locale.ENGLISH keeps '.' as the decimal separator, which Double.valueOf needs; a
     * comma-decimal locale would make the parse fail. Example: Round(3.14159, 2) prints 3.14 and
     * returns 3.14. A negative decimal makes the format string invalid.
     */
    public static double Round(double doublenumber, int decimal){
        return Double.valueOf(String.format(Locale.ENGLISH,"%1."+decimal+"f",doublenumber));
    }

    /**
     * Two decimals with comma grouping, always in English style: 1234567.891 gives 1,234,567.89.
     */
    public static String getFormattedNumber(double doublenumber){
        return String.format(Locale.ENGLISH,"%1$,.2f",doublenumber);
    }

    /**
     * Integer with comma grouping in English style: 1234567 gives 1,234,567.
     */
    public static String getFormattedNumberInt(int number){
        return String.format(Locale.ENGLISH,"%1$,d",number);
    }

    /**
     * Same two-decimal grouped format, but the separators come from the given locale, so a locale
     * that groups with '.' and uses ',' for decimals prints 1.234.567,89.
     */
    public static String getFormattedNumber(Double doublenumber, Locale locale){
        return String.format(locale, "%1$,.2f", doublenumber);
    }

    /**
     * Applies a DecimalFormat pattern with the default locale's symbols. The pattern 0.00 turns
     * 3.5 into 3.50 where '.' is the decimal separator.
     */
    public static String CustomFormatNumber(String format, double number) {
        DecimalFormat myFormatter = new DecimalFormat(format);

        String output = myFormatter.format(number);
        return output;
    }



    /**
     * fecha must be in yyyy-MM-dd HH:mm:ss.SSS. The dd/MM/yyyy output uses the default locale, and
     * an unparseable input gives an empty string.
     */
    public static String getFechaCorta(String fecha)
    {
        return getDate(fecha, "dd/MM/yyyy");
    }

    /**
     * Parses with formatoIn and prints dd/MM/yyyy. Input that does not match formatoIn returns an
     * empty string.
     */
    public static String getFechaCorta(String fecha, String formatoIn)
    {
        return getDate(fecha, "dd/MM/yyyy", formatoIn);
    }

    /**
     * 12-hour output with an AM/PM marker. The three-argument getDate formats with the es-ES
     * locale, so the marker text is the Spanish one, whatever the device locale.
     */
    public static String getFechaLarga(String fecha)
    {
        return getDate(fecha, "dd/MM/yyyy hh:mm a", "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Prints dd/MM/yyyy hh:mm from input in formatoIn: a 12-hour clock with no AM/PM marker,
     * unlike the one-argument version.
     */
    public static String getFechaLarga(String fecha, String formatoIn)
    {
        return getDate(fecha, "dd/MM/yyyy hh:mm", formatoIn);
    }

    /**
     * Reformats a yyyy-MM-dd HH:mm:ss.SSS string into formatOut with es-ES names, so MMMM yields
     * Spanish month names.
     */
    public static String getFechaSqliteFormat(String fecha, String formatOut)
    {
        return getDate(fecha, formatOut, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * The public method takes formatIn before formatOut, while the private getDate takes them the
     * other way round, hence the swap in this call.
     */
    public static String getFechaFormat(String fecha, String formatIn, String formatOut)
    {
        return getDate(fecha, formatOut, formatIn);
    }

    /**
     * Time part only, on a 12-hour clock with a marker, from a yyyy-MM-dd HH:mm:ss.SSS string;
     * empty string when the input does not parse.
     */
    public static String getHora(String fecha)
    {
        return getDate(fecha, "hh:mm:ss a", "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Parses both strings with yyyy-MM-dd. SimpleDateFormat stops after the pattern, so full
     * timestamps also parse and their time part is ignored. A string that fails to parse becomes
     * the current moment, time of day included. The millisecond gap is divided by 86,400,000 and
     * truncated toward zero, and the result is negative when lastModifier is later.
     */
    public static int getDiferenciasEnDias(String hoyDate, String lastModifier) {
        Date hoy = getStringToDate(hoyDate, "yyyy-MM-dd");
        Date last = getStringToDate(lastModifier, "yyyy-MM-dd");

        return  (int)((hoy.getTime()-last.getTime())/86400000);
    }

    /**
     * hoy is formatted and parsed back with the millisecond pattern, which yields the same
     * instant, so both dates are compared to the millisecond in the default time zone.
     * lastModifier must use yyyy-MM-dd HH:mm:ss.SSS; otherwise it is treated as now. The gap is
     * truncated to whole hours: 90 minutes gives 1, and -90 minutes gives -1.
     */
    public static int getDiferenciasEnHoras(Date hoy, String lastModifier) {

        Date fechaHoy = getStringToDate(getDateToString(hoy), "yyyy-MM-dd HH:mm:ss.SSS");
        Date last = getStringToDate(lastModifier, "yyyy-MM-dd HH:mm:ss.SSS");
        return  (int)((fechaHoy.getTime()-last.getTime())/3600000);
    }

    /**
     * Same conversion as getDiferenciasEnHoras, truncated to whole minutes: a gap of 150 seconds
     * gives 2.
     */
    public static int getDiferenciasEnMinutos(Date hoy, String lastModifier) {

        Date fechaHoy = getStringToDate(getDateToString(hoy), "yyyy-MM-dd HH:mm:ss.SSS");
        Date last = getStringToDate(lastModifier, "yyyy-MM-dd HH:mm:ss.SSS");
        return  (int)((fechaHoy.getTime()-last.getTime())/60000);
    }

    /**
     * Whole seconds between the two instants, truncated toward zero. getDiferenciasDates builds
     * all of its text from this value.
     */
    public static int getDiferenciasEnSegundos(Date hoy, String lastModifier) {

        Date fechaHoy = getStringToDate(getDateToString(hoy), "yyyy-MM-dd HH:mm:ss.SSS");
        Date last = getStringToDate(lastModifier, "yyyy-MM-dd HH:mm:ss.SSS");
        return  (int)((fechaHoy.getTime()-last.getTime())/1000);
    }

    /**
     * Chooses the largest unit that getDiferenciasDates breaks the difference into.
     */
    public enum TipoDiferencia{DIAS, HORAS, MINUTOS, SEGUNDOS}

    /**
     * Uses the absolute difference, so the order of the two dates doesn't matter. Each field is at
     * least two digits but is not capped. For 93,784 seconds the results are: DIAS "01:02:03:04",
     * HORAS "26:03:04", MINUTOS "1563:04" and SEGUNDOS "93784".
     */
    @SuppressLint("DefaultLocale")
    public static String getDiferenciasDates(Date hoy, String lastModifier, TipoDiferencia tipoDiferencia) {

        // Returned unchanged only if no case matches. A null tipoDiferencia throws
        // NullPointerException at the switch instead.
        String timerFormar = "00";
        int segundos = getDiferenciasEnSegundos(hoy, lastModifier);
        if (segundos < 0 ) segundos *= -1;
        switch (tipoDiferencia){
            case DIAS:
                int dias,horas,minutos;
                // Each unit is taken by integer division and then subtracted before the next one,
                // so the remaining segundos is always smaller than the unit just removed.
                dias = segundos / 60 / 60 / 24 ;
                segundos -= dias * 60 * 60 * 24;
                horas = segundos / 60 / 60 ;
                segundos -= horas * 60 * 60;
                minutos = segundos/ 60;
                segundos -= minutos *60;

                timerFormar = String.format("%02d",dias) + ":" + String.format("%02d",horas) + ":" + String.format("%02d",minutos) +":"+ String.format("%02d",segundos);
                break;
            case HORAS:
                int horas1,minutos1;
                horas1 = segundos / 60 / 60 ;
                segundos -= horas1 * 60 * 60;
                minutos1 = segundos/ 60;
                segundos -= minutos1 *60;

                timerFormar = String.format("%02d", horas1) + ":" + String.format("%02d", minutos1) + ":" + String.format("%02d", segundos);
                break;
            case MINUTOS:
                int minutos2;
                minutos2 = segundos/ 60;
                segundos -= minutos2 *60;

                timerFormar =  String.format("%02d",minutos2) + ":" + String.format("%02d", segundos);
                break;
            case SEGUNDOS:
                timerFormar =  String.format("%02d", segundos);
                break;
        }

        return  timerFormar;
    }


    /**
     * Returns a new Date made by formatting and reparsing with yyyy-MM-dd HH:mm:ss.SSS. The
     * pattern keeps milliseconds, so the instant normally equals the input; a parse failure gives
     * the current time.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date getDateToFormatSqlite(Date date) {
        String formatOut = "yyyy-MM-dd HH:mm:ss.SSS";
        SimpleDateFormat format = new SimpleDateFormat(formatOut);
        String dateString = format.format(date);

        Date newDate ;
        try {
            newDate = format.parse(dateString);
        } catch (IllegalArgumentException | ParseException e ) {
            newDate = new Date();
        }

        return newDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date getStringToDate(String date) {
       String formatIn = "yyyy-MM-dd HH:mm:ss.SSS";
        SimpleDateFormat format = new SimpleDateFormat(formatIn);

        Date newDate;
        try {
            newDate = format.parse(date);
        } catch (IllegalArgumentException | ParseException e) {
            newDate = new Date();
        }

        return newDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date getStringToDate(String date, String formatOut) {
        SimpleDateFormat format = new SimpleDateFormat(formatOut);

        Date newDate;
        try {
            newDate = format.parse(date);
        } catch (IllegalArgumentException | ParseException e) {
            newDate = new Date();
        }

        return newDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateToString(Date date) {
        String formatOut = "yyyy-MM-dd HH:mm:ss.SSS";
        SimpleDateFormat format = new SimpleDateFormat(formatOut);

        String newDate;
        try {
            newDate = format.format(date);
        } catch (IllegalArgumentException e) {
            newDate = format.format(new Date());
        }

        return newDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateToString(Date date, String formatOut) {
        SimpleDateFormat format = new SimpleDateFormat(formatOut);

        String newDate;
        try {
            newDate = format.format(date);
        } catch (IllegalArgumentException e) {
            newDate = format.format(new Date());
        }

        return newDate;
    }


    @SuppressLint("SimpleDateFormat")
    public static String getFechaSqliteFormater(String date) {
        String formatoIn = "yyyy-MM-dd HH:mm:ss.SSS";
        String formatOut = "yyyy-MM-dd HH:mm:ss.SSS";

        SimpleDateFormat format = new SimpleDateFormat(formatoIn);

        String newStringDate = "";
        try {
            Date newDate = format.parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat(formatOut);
            newStringDate = formatter.format(newDate);
        } catch (IllegalArgumentException | ParseException e) {

        }

        return newStringDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateStringSqlFormater(String date) {
        String formatIn = "yyyy-MM-dd HH:mm:ss.SSS";
        String formatOut = "yyyyMMdd HH:mm:ss.SSS";

        SimpleDateFormat format = new SimpleDateFormat(formatIn);

        String newStringDate = "";
        try {
            Date newDate = format.parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat(formatOut);
            newStringDate = formatter.format(newDate);
        } catch (IllegalArgumentException | ParseException e) {

        }

        return newStringDate;
    }


    @SuppressLint("SimpleDateFormat")
    private static String getDate(String date, String formatOut) {
        String formatIn = "yyyy-MM-dd HH:mm:ss.SSS";
        SimpleDateFormat format = new SimpleDateFormat(formatIn);

        String newStringDate = "";
        try {
            Date newDate = format.parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat(formatOut);
            newStringDate = formatter.format(newDate);
        } catch (IllegalArgumentException | ParseException e) {

        }

        return newStringDate;
    }

    @SuppressLint("SimpleDateFormat")
    private static String getDate(String date, String formatOut, String formatIn) {
        SimpleDateFormat format = new SimpleDateFormat(formatIn);

        String newStringDate = "";
        try {
            Date newDate = format.parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat(formatOut, new Locale("es", "ES"));
            newStringDate = formatter.format(newDate);
        } catch (IllegalArgumentException | ParseException e) {

        }

        return newStringDate;
    }

    /**
     * Takes a one-based month, unlike the other date builders here: month 3 is passed to Calendar
     * as 2 and prints as 03. Only the date part is printed.
     */
    public static String getFechaSQL(int day, int month, int year)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month-1, day);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date= cal.getTime();
        String fecha =formatter.format(date);
        return  (fecha);
    }

    /**
     * Resolves a theme attribute, following references, and returns the resource id it ends at.
     * When the attribute is missing or holds a plain value instead of a resource, resourceId stays
     * 0.
     */
    public static int getAttribute(Resources.Theme theme, int attribute) {
        TypedValue outValue = new TypedValue();
        theme.resolveAttribute(attribute, outValue, true);
        return outValue.resourceId;
    }

    /**
     * Resource id of the theme's selectableItemBackground, or 0 under the same rules as
     * getAttribute.
     */
    public static int getSelectableItemBackground(Resources.Theme theme) {
        return getAttribute(theme, android.R.attr.selectableItemBackground);
    }

    public static int getActivatedBackground(Resources.Theme theme) {
        return getAttribute(theme, android.R.attr.activatedBackgroundIndicator);
    }

    /**
     * Loads the drawable named by the theme's activatedBackgroundIndicator. From Lollipop on, the
     * getDrawable overload that takes a theme is used, so theme attributes inside the drawable
     * resolve; older versions only have the one-argument form. An attribute that resolves to id 0
     * makes getDrawable throw Resources.NotFoundException.
     */
    public static Drawable getActivatedBackground(Context context) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(getAttribute(context.getTheme(), android.R.attr.activatedBackgroundIndicator), context.getTheme());
        }else{
            drawable = context.getResources().getDrawable(getAttribute(context.getTheme(), android.R.attr.activatedBackgroundIndicator));
        }

        return drawable;
    }

    /**
     * Same as the one-argument version, for any theme attribute given as res_attr.
     */
    public static Drawable getActivatedBackground(Context context, int res_attr) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(getAttribute(context.getTheme(), res_attr), context.getTheme());
        }else{
            drawable = context.getResources().getDrawable(getAttribute(context.getTheme(), res_attr));
        }

        return drawable;
    }

    /**
     * Builds a ColorStateList from R.xml.textcolor_selected. The createFromXml overload that takes
     * a theme exists from Marshmallow on and also resolves theme attributes in the XML. Any
     * failure, such as a malformed file, returns null.
     */
    public static ColorStateList getActivatedTextColor(Context context) {
        ColorStateList colores = null;

        try {
            XmlResourceParser parser = context.getResources().getXml(R.xml.textcolor_selected);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                colores = ColorStateList.createFromXml(context.getResources(), parser, context.getTheme());
            }else{
                colores = ColorStateList.createFromXml(context.getResources(), parser);
            }
        }catch (Exception e){
        }

        return colores;
    }

    /**
     * Same as above for any XML color selector; null means the resource could not be read or
     * parsed.
     */
    public static ColorStateList getActivatedTextColor(Context context, int res_xml) {
        ColorStateList colores = null;

        try {
            XmlResourceParser parser = context.getResources().getXml(res_xml);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                colores = ColorStateList.createFromXml(context.getResources(), parser, context.getTheme());
            }else{
                colores = ColorStateList.createFromXml(context.getResources(), parser);
            }
        }catch (Exception e){
        }

        return colores;
    }

    /**
     * Tints the view's background with the selector in res_color_xml. mutate() gives this view's
     * drawable its own state, so the tint does not spread to other views built from the same
     * resource. A null selector clears any tint.
     */
    public static void setBackgroudStateListColor(View view, int res_color_xml){

        if(view != null) {
            DrawableCompat.setTintList(view.getBackground().mutate(), getActivatedTextColor(view.getContext(), res_color_xml));
        }
    }

    /**
     * Returns the parser for a compiled XML resource, or null when the resource cannot be opened.
     */
    public static XmlResourceParser getXmlFromResource(Context context, int idR) {

        XmlResourceParser read = null;

        try{
            read = context.getResources().getXml(idR);
        }catch (Exception e){

        }

        return read;
    }

    /**
     * Creates a pull parser over a raw resource with namespace processing off; a null encoding
     * lets the parser detect it from the stream. An XmlPullParserException is printed and can
     * leave a null parser or one with no input. A missing resource throws
     * Resources.NotFoundException, which is not caught.
     */
    public static XmlPullParser getXmlFromRawResource(Context context, int idR) {

        XmlPullParser read = null;

        try{
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            read = factory.newPullParser();
            InputStream in_s = context.getResources().openRawResource(idR);
            read.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            read.setInput(in_s, null);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }


        return read;
    }

    /**
     * Looks up a static int field by name on a generated resource class such as R.drawable.class.
     * getInt ignores its argument for static fields. A missing or non-int field returns -1.
     */
    public static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads every usuario entry from R.raw.configuracion_general and returns the first whose user
     * name matches without regard to case and whose password matches exactly, or null when none
     * does. For that user, unless it is an admin and connections are already stored, it saves
     * three connections and copies its settings and menu flags into the GlobarVariableDatos
     * application object.
     */
    public static Usuario getUsuarioConfiguracionDefault(Context context, String user, String pass) throws IOException, XmlPullParserException {

        XmlPullParser myParser;

        myParser = getXmlFromRawResource(context, R.raw.configuracion_general);

        // The first nextTag lands on the root element and the second on its first child, which is
        // the event the loop starts from.
        myParser.nextTag();
        int eventType = myParser.nextTag();

        ArrayList<Usuario> usuarios = new ArrayList<>();
        ArrayList<Conexion[]> conexions = new  ArrayList<>();
        ArrayList<boolean[]> menus = new  ArrayList<>();
        Usuario u = new Usuario();
        Conexion c1 = new Conexion();
        Conexion c2 = new Conexion();
        Conexion c3 = new Conexion();
        // Eight menu flags per user, applied further down to the menu items in a fixed order.
        boolean[] menu = new boolean[8];
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                // Every start tag resets the working objects. The closing usuario tag follows the
                // last field read below with no other start tag in between, so the objects
                // committed there are the filled ones. An extra child element after the last
                // expected one would reset them, and empty objects would be stored.
                case XmlPullParser.START_TAG:
                    u = new Usuario();
                    c1 = new Conexion();
                    c2 = new Conexion();
                    c3 = new Conexion();
                    menu = new boolean[8];
                    name = myParser.getName();
                    System.out.println("DD "+ name);
                    // Fields are read by position, not by tag name: each nextTag moves to the next
                    // child and nextText returns its text, so the XML must list text-only children
                    // in exactly this order. Boolean fields are false for anything but true, in
                    // any case, and a diasgracias or tipoimpresora that is not an integer throws
                    // NumberFormatException.
                    if (name.equalsIgnoreCase("usuario")) {
                        myParser.nextTag();
                        u.setCodigo(myParser.nextText());
                        myParser.nextTag();
                        u.setUsuario(myParser.nextText());
                        myParser.nextTag();
                        u.setNombre(myParser.nextText());
                        myParser.nextTag();
                        u.setClave(myParser.nextText());
                        myParser.nextTag();
                        u.setCodigo_cajero(myParser.nextText());
                        myParser.nextTag();
                        u.setSucursal(myParser.nextText());
                        myParser.nextTag();
                        u.setAdmin(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setReimprimir(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setCancelar(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setControl(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setDiasgracias(Integer.parseInt(myParser.nextText()));
                        myParser.nextTag();
                        u.setNotapedido(myParser.nextText());
                        myParser.nextTag();
                        u.setNotacobro(myParser.nextText());
                        myParser.nextTag();
                        u.setTipmonedanac(myParser.nextText());
                        myParser.nextTag();
                        u.setTipmonedaint(myParser.nextText());
                        myParser.nextTag();
                        u.setTipmonedaprecio(myParser.nextText());
                        myParser.nextTag();
                        u.setCodbanr(myParser.nextText());
                        myParser.nextTag();
                        u.setNumter(myParser.nextText());
                        myParser.nextTag();
                        u.setEsquema(myParser.nextText());
                        myParser.nextTag();
                        u.setEncriptar(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setUsarDosConexion(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setPerimisoLocation(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setEnviardatosauto(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setEliminardatosenviar(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setImpresion(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setCambiaprecio(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setPantallalock(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setCompartirticket(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setCondicioncontrol(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setFirmacliente(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setCompania(myParser.nextText().trim());
                        myParser.nextTag();
                        u.setNombrecompania(myParser.nextText().trim());
                        myParser.nextTag();
                        u.setCopiacobro(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setOferta(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setReseteardatosusuario(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setRelacionfactura(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setNombreimpresora(myParser.nextText());
                        myParser.nextTag();
                        u.setTipoimpresora(Integer.parseInt(myParser.nextText()));
                        myParser.nextTag();
                        u.setModificaprecio(Boolean.parseBoolean(myParser.nextText()));
                        myParser.nextTag();
                        u.setSeleccionlibrefactura(Boolean.parseBoolean(myParser.nextText()));

                        // The eight menu flags sit between seleccionlibrefactura and empresa in
                        // the file.
                        myParser.nextTag();
                        menu[0] = Boolean.parseBoolean(myParser.nextText());
                        myParser.nextTag();
                        menu[1] = Boolean.parseBoolean(myParser.nextText());
                        myParser.nextTag();
                        menu[2] = Boolean.parseBoolean(myParser.nextText());
                        myParser.nextTag();
                        menu[3] = Boolean.parseBoolean(myParser.nextText());
                        myParser.nextTag();
                        menu[4] = Boolean.parseBoolean(myParser.nextText());
                        myParser.nextTag();
                        menu[5] = Boolean.parseBoolean(myParser.nextText());
                        myParser.nextTag();
                        menu[6] = Boolean.parseBoolean(myParser.nextText());
                        myParser.nextTag();
                        menu[7] = Boolean.parseBoolean(myParser.nextText());


                        myParser.nextTag();
                        u.setEmpresa(myParser.nextText());
                        myParser.nextTag();
                        u.setNumemp(myParser.nextText());
                        myParser.nextTag();
                        u.setRnc(myParser.nextText());
                        myParser.nextTag();
                        u.setDireccion(myParser.nextText());
                        myParser.nextTag();
                        u.setTelefono(myParser.nextText());
                        myParser.nextTag();
                        // Three connection blocks follow, six fields each: local host, remote
                        // host, port, user, password and database.
                        c1.setHostLocal(myParser.nextText());
                        myParser.nextTag();
                        c1.setHostRemoto(myParser.nextText());
                        myParser.nextTag();
                        c1.setPuerto(myParser.nextText());
                        myParser.nextTag();
                        c1.setUser(myParser.nextText());
                        myParser.nextTag();
                        c1.setPassword(myParser.nextText());
                        myParser.nextTag();
                        c1.setDatabase(myParser.nextText());
                        myParser.nextTag();
                        c2.setHostLocal(myParser.nextText());
                        myParser.nextTag();
                        c2.setHostRemoto(myParser.nextText());
                        myParser.nextTag();
                        c2.setPuerto(myParser.nextText());
                        myParser.nextTag();
                        c2.setUser(myParser.nextText());
                        myParser.nextTag();
                        c2.setPassword(myParser.nextText());
                        myParser.nextTag();
                        c2.setDatabase(myParser.nextText());
                        myParser.nextTag();
                        c3.setHostLocal(myParser.nextText());
                        myParser.nextTag();
                        c3.setHostRemoto(myParser.nextText());
                        myParser.nextTag();
                        c3.setPuerto(myParser.nextText());
                        myParser.nextTag();
                        c3.setUser(myParser.nextText());
                        myParser.nextTag();
                        c3.setPassword(myParser.nextText());
                        myParser.nextTag();
                        c3.setDatabase(myParser.nextText());
                    }
                    break;
                // The closing usuario tag commits the current user, its three connections and its
                // menu flags at the same index in the three lists.
                case XmlPullParser.END_TAG:
                    name = myParser.getName();
                    if (name.equalsIgnoreCase("usuario")){
                        usuarios.add(u);
                        conexions.add(new Conexion[]{c1, c2, c3});
                        menus.add((menu));
                    }
                    break;
            }
            // next() rather than nextTag(), so text and whitespace between entries are stepped
            // over without error.
            eventType = myParser.next();
        }

        Usuario usuario = null;

        // The first matching entry wins. The three lists share indexes, so i picks that user's
        // connections and menu flags.
        for (int i = 0; i < usuarios.size(); i++) {
            usuario = usuarios.get(i);
            if(usuario.getUsuario().toLowerCase().equalsIgnoreCase(user.toLowerCase()) && usuario.getClave().equals(pass)){
                Conexion[] cs = conexions.get(i);
                c1 = cs[0];
                c2 = cs[1];
                c3= cs[2];
                menu = menus.get(i);

                ConexionesDataSource dataSourceConexiones = new ConexionesDataSource(context);
                dataSourceConexiones.open();

                // A non-admin user always gets its connections and settings written. An admin gets
                // them only when no connection is stored yet, so later admin logins keep the
                // stored connections.
                if(!usuario.isAdmin() || !dataSourceConexiones.getHayConexion()) {
                    // Each connection is tagged with the user's company and given a fixed name,
                    // local, backup or ftp, in that order.
                    c1.setCompania(usuario.getCompania());
                    c1.setNombrecompania(usuario.getNombrecompania());
                    c1.setNombre("local");

                    dataSourceConexiones.insertarConexion(c1);

                    c2.setCompania(usuario.getCompania());
                    c2.setNombrecompania(usuario.getNombrecompania());
                    c2.setNombre("backup");

                    dataSourceConexiones.insertarConexion(c2);

                    c3.setCompania(usuario.getCompania());
                    c3.setNombrecompania(usuario.getNombrecompania());
                    c3.setNombre("ftp");

                    dataSourceConexiones.insertarConexion(c3);

                    ((GlobarVariableDatos) context.getApplicationContext()).setEsquema(usuario.getEsquema(), usuario.getCompania());
                    ((GlobarVariableDatos) context.getApplicationContext()).setEncriptar(usuario.isEncriptar(), usuario.getCompania());
                    ((GlobarVariableDatos) context.getApplicationContext()).setUsarDosConexion(usuario.isUsarDosConexion(), usuario.getCompania());
                    ((GlobarVariableDatos) context.getApplicationContext()).setPermisoLocation(usuario.isPerimisoLocation(), usuario.getCompania());
                    ((GlobarVariableDatos) context.getApplicationContext()).setEnviarDatosAuto(usuario.isEnviardatosauto(), usuario.getCompania());
                    ((GlobarVariableDatos) context.getApplicationContext()).setElminarDatosEnviar(usuario.isEliminardatosenviar(), usuario.getCompania());
                    ((GlobarVariableDatos) context.getApplicationContext()).setImpresion((usuario.isImpresion()));
                    ((GlobarVariableDatos) context.getApplicationContext()).setCambiaPrecio(usuario.isCambiaprecio());
                    ((GlobarVariableDatos) context.getApplicationContext()).setisPantallaLock(usuario.isPantallalock());
                    ((GlobarVariableDatos) context.getApplicationContext()).setCompartirTicket(usuario.isCompartirticket());
                    ((GlobarVariableDatos) context.getApplicationContext()).setCondicionControl(usuario.isCondicioncontrol());
                    ((GlobarVariableDatos) context.getApplicationContext()).setFirmaCliente(usuario.isFirmacliente());
                    ((GlobarVariableDatos) context.getApplicationContext()).setCompania(c1);
                    ((GlobarVariableDatos) context.getApplicationContext()).setCompaniaIniciada(usuario.getCompania());
                    ((GlobarVariableDatos) context.getApplicationContext()).setNombreCompaniaIniciada(usuario.getNombrecompania());
                    ((GlobarVariableDatos) context.getApplicationContext()).setCopiaCobro(usuario.isCopiacobro());
                    ((GlobarVariableDatos) context.getApplicationContext()).setOferta(usuario.isOferta());
                    ((GlobarVariableDatos) context.getApplicationContext()).setResetearDatosUsuario(usuario.isReseteardatosusuario(), usuario.getCompania());
                    ((GlobarVariableDatos) context.getApplicationContext()).setRelacionFactura(usuario.isRelacionfactura());
                    ((GlobarVariableDatos) context.getApplicationContext()).setNombreImpresora(usuario.getNombreimpresora());
                    ((GlobarVariableDatos) context.getApplicationContext()).setTipoImpresora(usuario.getTipoimpresora());
                    ((GlobarVariableDatos) context.getApplicationContext()).setModificarPrecio(usuario.isModificaprecio());
                    ((GlobarVariableDatos) context.getApplicationContext()).setSeleccionLibreFactura(usuario.isSeleccionlibrefactura());

                    ((GlobarVariableDatos) context.getApplicationContext()).setItemMenus(R.id.sVentaTickets, menu[0]);
                    ((GlobarVariableDatos) context.getApplicationContext()).setItemMenus(R.id.sTarjetas, menu[1]);
                    ((GlobarVariableDatos) context.getApplicationContext()).setItemMenus(R.id.sResumen, menu[2]);
                    ((GlobarVariableDatos) context.getApplicationContext()).setItemMenus(R.id.sPremios, menu[3]);
                    ((GlobarVariableDatos) context.getApplicationContext()).setItemMenus(R.id.sTicketsVendidos, menu[4]);
                    ((GlobarVariableDatos) context.getApplicationContext()).setItemMenus(R.id.sTicketsGanadores, menu[5]);
                    ((GlobarVariableDatos) context.getApplicationContext()).setItemMenus(R.id.sMonitoreo, menu[6]);
                    ((GlobarVariableDatos) context.getApplicationContext()).setItemMenus(R.id.sReporteVentas, menu[7]);

                    ((GlobarVariableDatos) context.getApplicationContext()).setActivado(false);
                }

                // Closed on every matching path, whether or not connections were written.
                dataSourceConexiones.close();

                // Same object as usuario. Returning inside the loop skips any later entries.
                return usuarios.get(i);
            }
        }

        // No entry matched, or the file has no usuario entries.
        return null;
    }

    /**
     * Strictly later: equal instants return false. A string that fails to parse becomes the
     * current time, so a bad date2String compares date1 against now.
     */
    public static boolean getDate1MayorQueDate2(String date1String, String date2String) {
        Date date1 = getStringToDate(date1String, "yyyy-MM-dd HH:mm:ss.SSS");
        Date date2 = getStringToDate(date2String, "yyyy-MM-dd HH:mm:ss.SSS");

        long milSecDate1 = date1.getTime();
        long milSecDate2 = date2.getTime();
        return milSecDate1 > milSecDate2;
    }

    /**
     * Escapes the five XML special characters: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A
     * null argument throws.
     */
    public static String CaracteresReservadosXML(String cadena)
    {
        // "&" goes first so the entities added afterwards are not escaped again
        return cadena.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Makes count NUL characters and replaces each with the given text: repeatString(3, "0") gives
     * 000 and repeatString(2, "ab") gives abab. A count of zero or less gives an empty string.
     */
    public static String repeatString(int count, String with) {
        return count <= 0 ? "" : new String(new char[count]).replace("\0", with);
    }

    /**
     * Pads on the left by default.
     */
    public static String justificarCodigo(String codigo, String textAdd, int tamanoCampo) {
        return justificarCodigo(codigo, textAdd, tamanoCampo, false);
    }

    /**
     * Pads only values that Double.parseDouble accepts, such as 42 or 3.5. Any other text,
     * including null, comes back unchanged because the exception is swallowed. The padding is
     * textAdd repeated (tamanoCampo - length) times: ("42", "0", 5) gives 00042, or 42000 when
     * justificarIzquierda is true. A value at or over the size stays as it is, and a textAdd of
     * several characters can make the result longer than tamanoCampo.
     */
    public static String justificarCodigo(String codigo, String textAdd, int tamanoCampo, boolean justificarIzquierda) {
        try {
            Double.parseDouble(codigo);
            if (justificarIzquierda) {
                codigo = codigo + repeatString((tamanoCampo - codigo.length()), textAdd);
            } else {
                codigo = repeatString((tamanoCampo - codigo.length()), textAdd) + codigo;
            }
        } catch (Exception ignore) {
        }
        return codigo;
    }

    /**
     * DefaultCampoWhere is a WHERE fragment with %s placeholders. Runs of spaces in patron
     * collapse to one, each word fills every %s, and the clauses are wrapped in parentheses and
     * joined with AND. The template nombre LIKE '%%s%' with patron "ana  luz" gives (nombre LIKE
     * '%ana%') AND (nombre LIKE '%luz%'). A null or empty patron returns the template with %s
     * removed and no parentheses.
     */
    public static String GenerarBusquedaGlobal(String patron, String DefaultCampoWhere){
        String busquedaGlobalStringFormat = "";

        if(patron != null && !patron.isEmpty()) {
            String[] palabras = patron.replaceAll(" +", " ")
                    .split(" ");

            for (int i = 0; i < palabras.length; i++) {
                // The word is escaped for a SQL string literal and for use as a regex replacement
                // before it is substituted.
                String palabra = literalBusquedaSql(palabras[i]);
                if (i == 0) {
                    busquedaGlobalStringFormat = "(" + DefaultCampoWhere.replaceAll("%s", palabra) +")";
                } else {
                    busquedaGlobalStringFormat += " AND (" + DefaultCampoWhere.replaceAll("%s", palabra) +")";
                }
            }
        }else{
            busquedaGlobalStringFormat = DefaultCampoWhere.replaceAll("%s", "");
        }

        return busquedaGlobalStringFormat;
    }

    /**
     * Doubles single quotes, so O'Neil becomes O''Neil inside a quoted SQL literal. Then $ and \
     * are quoted so replaceAll inserts them as they are instead of reading group references.
     */
    private static String literalBusquedaSql(String palabra) {
        return Matcher.quoteReplacement(palabra.replace("'", "''"));
    }

    /**
     * Builds one cursor_detalles_ticket element per play inside ROOT, with every value as an
     * attribute. An empty list gives an empty string and a null list throws. numeros loses its
     * hyphens, so 12-34-56 is sent as 123456. tipo and deslot pass through
     * CaracteresReservadosXML; the other values are written as their plain string form.
     */
    public static String ConvertListJugadasToXML(ArrayList<Jugada> jugadas) {
        String XMLJugadas = "";
        if (jugadas.size() <= 0) {
            XMLJugadas = "";
        } else {
            // The header declares Windows-1252. This method only builds the string, so the
            // declaration holds only if whoever turns it into bytes uses that charset.
            XMLJugadas += "<?xml version = \"1.0\" encoding=\"Windows-1252\" standalone=\"yes\"?><ROOT>";
            for (Jugada det : jugadas) {
                XMLJugadas += "<cursor_detalles_ticket  ";
                XMLJugadas += "numeros=\"" + det.getNumeros().replaceAll("-", "") + "\" ";
                XMLJugadas += "canjug=\"" + det.getCanjug() + "\" ";
                XMLJugadas += "preven=\"" + det.getPreven() + "\" ";
                XMLJugadas += "importe=\"" + det.getImporte() + "\" ";
                XMLJugadas += "codpro=\"" + det.getCodpro() + "\" ";
                XMLJugadas += "numeros2=\"" + det.getNumeros2() + "\" ";
                XMLJugadas += "numenc=\"" + det.getNumenc() + "\" ";
                XMLJugadas += "canexi=\"" + det.getCanexi() + "\" ";
                XMLJugadas += "tipo=\"" + CaracteresReservadosXML(det.getTipo()) + "\" ";
                XMLJugadas += "posicion=\"" + det.getPosicion() + "\" ";
                XMLJugadas += "numter=\"" + det.getNumter() + "\" ";
                XMLJugadas += "transferi=\"" + det.getTransferi() + "\" ";
                XMLJugadas += "numlot=\"" + det.getNumlot() + "\" ";
                XMLJugadas += "deslot=\"" + CaracteresReservadosXML(det.getDeslot()) + "\" ";
                XMLJugadas += "numsor=\"" + det.getNumsor() + "\"></cursor_detalles_ticket>";
            }

            XMLJugadas += "</ROOT>";
        }
        return XMLJugadas;
    }


    /**
     * Same ROOT layout with one Datos element per lottery; numlot2 is filled from getNumlotdes. An
     * empty list gives an empty string.
     */
    public static String ConvertListLoteriasTicketToXML(ArrayList<Loteria> loterias) {
        String XMLLoterias = "";
        if (loterias.size() <= 0) {
            XMLLoterias = "";
        } else {
            XMLLoterias += "<?xml version = \"1.0\" encoding=\"Windows-1252\" standalone=\"yes\"?><ROOT>";
            for (Loteria det : loterias) {
                XMLLoterias += "<Datos  ";
                XMLLoterias += "numlot=\"" + det.getNumlot() + "\" ";
                XMLLoterias += "numlot2=\"" + det.getNumlotdes() + "\"></Datos>";
            }

            XMLLoterias += "</ROOT>";
        }

        return XMLLoterias;
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, but only when READ_PHONE_STATE is granted; without that
     * permission the result is an empty string.
     */
    @SuppressLint("HardwareIds")
    public static String getIdDispositivo(Context context){
        String imei = "";
        int permissionExecute = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        if (permissionExecute == PackageManager.PERMISSION_GRANTED){
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return imei;
    }

    /**
     * Hides the soft keyboard of this view's window and returns what hideSoftInputFromWindow
     * reports.
     */
    public static boolean OcultarTeclado(View view) {
        return OcultarTeclado(view.getContext(),view);
    }

    /**
     * Uses whichever view has focus in the activity; returns false when nothing is focused.
     */
    public static boolean OcultarTeclado(Activity context) {
        return OcultarTeclado(context,null);
    }

    /**
     * The view is looked up from the activity only when none is given. With no view or no
     * InputMethodManager, nothing happens and false is returned.
     */
    private static boolean OcultarTeclado(Context context,View view) {
        if(view == null && context != null && context instanceof Activity){
            view = ((Activity)context).getCurrentFocus();
        }

        if(view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        return false;
    }

    /**
     * The id column is aliased "_id" because CursorAdapter requires a column of that name. moreCampo
     * and defaultCol are added to the projection only when non-empty. When defaultCol is given,
     * setIndexSpinner matches its value against "_id" to choose the initial item.
     */
    public static void CargarSpinner(Spinner spinner, AdapterView.OnItemSelectedListener onItem, DataBaseSqliteSingleton dataSource,
                                     String column_id, String column_visible_name, String moreCampo, String defaultCol){
        // Opened before the query and closed after the adapter is built; the adapter holds the
        // cursor and registers a content observer on it.
        dataSource.open();
        // Projection: the id aliased as _id, then the visible column, then moreCampo and
        // defaultCol when present, each added after a comma, so moreCampo may itself list several
        // columns.
        Cursor cursor = dataSource.getData(new String[]{column_id + " AS _id", column_visible_name + (moreCampo != null && !moreCampo.isEmpty() ? ("," + moreCampo) : "") + (defaultCol != null && !defaultCol.isEmpty() ? ("," + defaultCol) : "")},null, null, null);
        SimpleCursorAdapter simpleCursorAdapter =
                new SimpleCursorAdapter(spinner.getContext(), android.R.layout.simple_spinner_dropdown_item, cursor, new String[]{column_visible_name}, new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        spinner.setAdapter(simpleCursorAdapter);
        spinner.setOnItemSelectedListener(onItem);
        dataSource.close();

        // Runs only when a default column was requested and the query returned rows; the
        // defaultCol value read from the cursor is matched against _id by setIndexSpinner.
        if(defaultCol != null && !defaultCol.isEmpty() && cursor.getCount() > 0){
            setIndexSpinner(spinner,cursor.getString(cursor.getColumnIndex(defaultCol)));
        }
    }

    /**
     * Scans the spinner's items, which must be Cursors from a cursor adapter, and selects the
     * first whose _id equals value without regard to case. No match leaves the selection
     * unchanged, and a null value never matches. Any exception, such as items that are not
     * Cursors, is printed and ignored.
     */
    public static void setIndexSpinner(Spinner spinner, String value) {
        try {

            for (int i = 0; i < spinner.getCount(); i++) {
                Cursor cursor = (Cursor) spinner.getItemAtPosition(i);
                String natural = cursor.getString(cursor.getColumnIndex("_id"));
                if (natural.equalsIgnoreCase(value)) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
        catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Collects the items at checked positions, cast unchecked to T, so the caller must know the
     * adapter's item type. A null ListView gives an empty list.
     */
    public static <T> ArrayList<T> getCheckedItemsListView(ListView listView){
        ArrayList<T> ret = new ArrayList<>();

        if(listView != null) {
            // Positions missing from the array count as unchecked, because SparseBooleanArray.get
            // returns false for them.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            int size = listView.getCount();
            for (int i = 0; i < size; i++)
                if (checked.get(i)) {
                    T item = (T) listView.getItemAtPosition(i);
                    ret.add(item);
                }

        }

        return ret;
    }

    /**
     * Clears the array returned by getCheckedItemPositions and then asks the adapter to redraw so
     * rows lose their checked look. The adapter must extend BaseAdapter or the cast throws.
     */
    public static void setUnCheckedItemsListView(ListView listView){
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        checked.clear();
        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * True when the device reports a phone type other than PHONE_TYPE_NONE; a missing
     * TelephonyManager gives false.
     */
    public static boolean isPhoneCall(Context context){
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        return (manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Reads the boolean resource R.bool.isTablet; a null context gives false.
     */
    public static boolean isTablet(Context context) {
        return context != null && context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Shared by every dialog passed to blockOrientacionDialog. It is true from the moment such a
     * dialog is shown until it is cancelled. While it is true, a newly wrapped dialog only
     * forwards the callbacks and leaves the orientation alone.
     */
    private static boolean isBlockOrientacion = false;
    /**
     * Locks the activity's current orientation while the dialog is showing, with no extra
     * callbacks.
     */
    public static void blockOrientacionDialog(Dialog dialog, Activity activity){
        blockOrientacionDialog(dialog, activity,null,null);
    }

    /**
     * Walks the ContextWrapper chain until an Activity is found, for example a dialog's themed
     * wrapper around its activity. Returns null when the chain ends without one.
     */
    public static Activity scanForActivity(Context cont) {
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity)cont;
        } else {
            return cont instanceof ContextWrapper ? scanForActivity(((ContextWrapper)cont).getBaseContext()) : null;
        }
    }

    /**
     * Replaces the dialog's OnCancelListener and OnShowListener, so a caller must not set its own
     * afterwards, or the lock and release are lost; pass onShow and onCancel instead.
     * handleMessage is called with a null Message.
     */
    public static void blockOrientacionDialog(Dialog dialog, final Activity activity, final Handler.Callback onShow, final Handler.Callback onCancel){

        if(dialog != null){
            Activity dialogActivity = activity;
            // Without an explicit activity, the dialog's own context is unwrapped to find one.
            if(dialogActivity == null) {
                dialogActivity = scanForActivity(dialog.getContext());
            }

            // Turns the configuration orientation into a requested-orientation value. Portrait is
            // 1 in both sets of constants, so it is passed on as is and reads as
            // SCREEN_ORIENTATION_PORTRAIT. Landscape or undefined become SENSOR_LANDSCAPE, which
            // still allows both landscape rotations.
            int orientacion = dialogActivity.getResources().getConfiguration().orientation;
            if (orientacion == Configuration.ORIENTATION_LANDSCAPE || orientacion == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE || orientacion == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || orientacion == Configuration.ORIENTATION_UNDEFINED) {
                orientacion = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }

            // Another dialog already holds the lock, so this one only forwards the callbacks and
            // must not release the lock when it is cancelled.
            if(isBlockOrientacion) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (onCancel != null) {
                            onCancel.handleMessage(null);
                        }
                    }
                });
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        if (onShow != null) {
                            onShow.handleMessage(null);
                        }
                    }
                });
            }else {
                final Activity finalDialogActivity = dialogActivity;
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Only cancel releases the lock, because a plain dismiss does not call
                        // this listener. This is why callers such as the activation dialog call
                        // cancel() after dismiss().
                        isBlockOrientacion = false;
                        finalDialogActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                        if (onCancel != null) {
                            onCancel.handleMessage(null);
                        }
                    }
                });
                final int finalOrientacion = orientacion;
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // The flag is set when the dialog is shown, not when it is wrapped, so a
                        // dialog that is built but never shown does not block others.
                        isBlockOrientacion = true;
                        finalDialogActivity.setRequestedOrientation(finalOrientacion);

                        if (onShow != null) {
                            onShow.handleMessage(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Whitespace-only text counts as empty: "  " returns true.
     */
    public static boolean isNullOrEmpty(String str) {

        return str == null || str.trim().isEmpty();
    }

    /**
     * Measures the view with no size limits, so it takes its natural size, and draws it into a
     * bitmap of that size. A view that measures to zero width or height makes createBitmap throw.
     * The background, or white when there is none, is drawn first, then the view is laid out at
     * the measured size and drawn on top.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        Drawable bgDrawable = view.getBackground();
        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }else{
            canvas.drawColor(Color.WHITE);
        }

        // layout gives a view that is not attached to a window its bounds before draw; on an
        // attached view it overwrites the current bounds.
        view.layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Writes a single PDF page whose size in points equals the bitmap's size in pixels, with the
     * bitmap drawn at the top-left over a white fill. A write error is printed and the File is
     * still returned, so the return value does not prove the file was written.
     */
    public static File convertBitmapToPdf(Bitmap bitmap,String filePath) {
        // create a new document
        PdfDocument document = new PdfDocument();

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight() ,1).create();
        PdfDocument.Page page = document.startPage(pageInfo);

        Canvas canvas = page.getCanvas();

        Paint paint = new Paint();
        // The white fill goes down first so transparent parts of the bitmap come out white.
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawPaint(paint);

        // Paint bitmap on canvas
        paint.setColor(Color.BLUE);
        // A null Paint draws the bitmap at full opacity with default settings.
        canvas.drawBitmap(bitmap, 0, 0, null);

        // finishPage must come before writeTo; close is reached whether or not the write
        // succeeded.
        document.finishPage(page);

        // write document content
        File filePdf = new File(filePath);
        try (FileOutputStream outPdf = new FileOutputStream(filePdf)) {
            document.writeTo(outPdf);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // close document
        document.close();

        return filePdf;
    }

    /**
     * Saves as JPEG at quality 50.
     */
    public static boolean salvarBitmap(Bitmap bitmap,String filePath) {
        return salvarBitmap(bitmap,filePath,50);
    }

    /**
     * quality is the 0 to 100 JPEG quality passed to compress. Returns true when opening the file
     * and compressing throw no exception. The stream is closed in the finally block in every case,
     * and an error on close does not change the result.
     */
    public static boolean salvarBitmap(Bitmap bitmap,String filePath,int quality) {
        boolean salvado = false;

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            salvado = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return salvado;
    }

    /**
     * Deletes the file at the path if it exists. The delete result is ignored, and a missing file
     * is not an error.
     */
    public static void EliminarFoto(String fotoview) {
        File file = new File(fotoview);

        if(file.exists()) {
            file.delete();
        }
    }

    /**
     * Creates the directory and any missing parents. Returns true when the path already exists,
     * whether as a directory or a file; otherwise returns what mkdirs reports.
     */
    public static boolean crearDirectorio(String rutaGuadar) {
        File file = new File(rutaGuadar);
        if (!file.exists()) {
            return file.mkdirs();
        }

        return true;
    }

    /**
     * The name is built from these parts, in order: the first three letters of the started company's
     * name and "_" (when the name has three or more), the prefix ("Foto" when empty), "_" and the
     * date and time as yyyyMMddHHmmss, "_" and a random number below 500, then ".jpg".
     */
    public static String generaFileNameRandom(String prefifijo) {
        Date fecha = new Date();

        String prefix = (prefifijo.isEmpty() ? "Foto" : prefifijo);
        String sufix = "_"+DateFormat.format("yyyyMMddHHmmss", fecha).toString()+"_"+new Random().nextInt(500);
        String pClient = DataBaseSqliteSingleton.getGlobarVariableDatos().getNombreCompaniaIniciada().length() >= 3 ? DataBaseSqliteSingleton.getGlobarVariableDatos().getNombreCompaniaIniciada().substring(0,3)+"_":"";

        return pClient+prefix+sufix+".jpg";
    }

    public static void showImagenInGalery(Context context, String mUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(mUri)), "image/*");
        context.startActivity(intent);
    }

    /**
     * MINIMA and MAXIMA are the start and end of the given day. The other values first move to the
     * first or last day of the month or year and then apply one of those two.
     */
    public enum tiposFecha{MINIMA, MAXIMA, INICIO_MES, FIN_MES, INICIO_DE_ANO, FIN_DE_ANO}

    /**
     * The ifs run in sequence and each one changes tipo, so INICIO_MES and INICIO_DE_ANO end in
     * the MINIMA branch and FIN_MES and FIN_DE_ANO in the MAXIMA branch. The input Date is cloned
     * and never modified. Example: any date in a 30-day month with FIN_MES gives day 30 of that
     * month at 23:59:59.999.
     */
    public static Date fechaMinimaMaxima(Date fecha, tiposFecha tipo){
        Date fecha1 = (Date)fecha.clone();
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(fecha1);

        if(tipo == tiposFecha.INICIO_MES) {
            fecha1 = junta_fecha(1 , calendario.get(Calendar.MONTH), calendario.get(Calendar.YEAR));
            tipo = tiposFecha.MINIMA;
            calendario.setTime(fecha1);
        }

        if(tipo == tiposFecha.FIN_MES) {
            fecha1 = junta_fecha(calendario.getActualMaximum(Calendar.DAY_OF_MONTH), calendario.get(Calendar.MONTH), calendario.get(Calendar.YEAR));
            tipo = tiposFecha.MAXIMA;
            calendario.setTime(fecha1);
        }

        if(tipo == tiposFecha.INICIO_DE_ANO) {
            // Day 1 of month index 0, January, of the same year.
            fecha1 = junta_fecha((calendario.getActualMinimum(Calendar.DAY_OF_MONTH)), calendario.getActualMinimum(Calendar.MONTH), calendario.get(Calendar.YEAR));
            tipo = tiposFecha.MINIMA;
            calendario.setTime(fecha1);
        }

        if(tipo == tiposFecha.FIN_DE_ANO) {
            // Day 31 of month 11, December, since getMaximum(MONTH) is 11 for the Gregorian
            // calendar.
            fecha1 = junta_fecha((31), calendario.getMaximum(Calendar.MONTH), calendario.get(Calendar.YEAR));
            tipo = tiposFecha.MAXIMA;
            calendario.setTime(fecha1);
        }

        if(tipo == tiposFecha.MAXIMA) {
            // End of day: 23:59:59 plus the largest millisecond value, 999.
            fecha1 = junta_fecha(calendario.get(Calendar.DAY_OF_MONTH), calendario.get(Calendar.MONTH), calendario.get(Calendar.YEAR), 23, 59, 59, calendario.getActualMaximum(Calendar.MILLISECOND));
            calendario.setTime(fecha1);
        }else{
            // Start of day: midnight with zero milliseconds.
            fecha1 = junta_fecha(calendario.get(Calendar.DAY_OF_MONTH), calendario.get(Calendar.MONTH), calendario.get(Calendar.YEAR));
            calendario.setTime(fecha1);
        }

        return calendario.getTime();
    }

    /**
     * Midnight of the given day; mes is zero-based.
     */
    public static Date junta_fecha(int dia, int mes, int anio) {
        return junta_fecha(dia, mes, anio, 0,0,0,0);
    }

    /**
     * Calendar is lenient, so values outside their range roll over: dia 0 gives the last day of
     * the previous month, and mes 12 gives January of the next year.
     */
    public static Date junta_fecha(int dia, int mes, int anio, int hora, int minuto, int segundo, int milisegundo) {

        Calendar calendario = Calendar.getInstance();
        calendario.set(anio, mes, dia, hora, minuto, segundo);
        calendario.set(Calendar.MILLISECOND, milisegundo);
        return calendario.getTime();
    }

    /**
     * Shows a dialog with two tappable texts that open date-time pickers and edit dateIni and
     * dateFin in place. ACEPTAR keeps the new values and calls callChange. CANCELAR puts back the
     * values held when the dialog opened. RESET sets today's start and end from
     * TimerService.dateNow and calls callChange. Does nothing if either date is null.
     */
    public static void showFecha_Ini_Fin_Filtro(final Context context, final FragmentManager fragmentManager, final DateCustom dateIni, final DateCustom dateFin, boolean isCancelable, final Handler.Callback callChange){
        if(dateIni == null || dateFin == null){
            return;
        }

        @SuppressLint("InflateParams")
        View prompt_fechas= LayoutInflater.from(context).inflate(R.layout.prompt_fechas_filtro, null);
        final TextView tvFechaIni = (TextView) prompt_fechas.findViewById(R.id.tvFechaIni);
        final TextView tvFechaFin = (TextView) prompt_fechas.findViewById(R.id.tvFechaFin);

        tvFechaIni.setText(dateIni.getDateTimeStringLocalFormat());
        tvFechaFin.setText(dateFin.getDateTimeStringLocalFormat());

        // Snapshots taken before any edit and cloned, so later setDateTime calls cannot change
        // them; CANCELAR restores these.
        final Date lastIni = (Date)dateIni.getDateTime().clone();
        final Date lastFin = (Date)dateFin.getDateTime().clone();

        tvFechaIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default locale is switched to es-ES while the picker is open and set to
                // Locale.US when a date is set or the picker is cancelled, whatever the default
                // was before.
                Locale.setDefault(new Locale("es","ES"));
                new SlideDateTimePicker.Builder(fragmentManager)
                        .setListener(new SlideDateTimeListener() {

                            @Override
                            public void onDateTimeSet(Date date) {
                                // Writes straight to the caller's DateCustom, so the caller sees
                                // the change even before ACEPTAR.
                                dateIni.setDateTime(date);
                                tvFechaIni.setText(dateIni.getDateTimeStringLocalFormat());
                                Locale.setDefault(Locale.US);
                            }

                            @Override
                            public void onDateTimeCancel() {
                                super.onDateTimeCancel();
                                Locale.setDefault(Locale.US);
                            }
                        })
                        .setInitialDate(dateIni.getDateTime())
                        .setIs24HourTime(false)
                        .build()
                        .show();
            }
        });

        tvFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale.setDefault(new Locale("es","ES"));
                new SlideDateTimePicker.Builder(fragmentManager)
                        .setListener(new SlideDateTimeListener() {

                            @Override
                            public void onDateTimeSet(Date date) {
                                dateFin.setDateTime(date);
                                tvFechaFin.setText(dateFin.getDateTimeStringLocalFormat());
                                Locale.setDefault(Locale.US);
                            }
                            @Override
                            public void onDateTimeCancel() {
                                super.onDateTimeCancel();
                                Locale.setDefault(Locale.US);
                            }
                        })
                        .setInitialDate(dateFin.getDateTime())
                        .setIs24HourTime(false)
                        .build()
                        .show();
            }
        });

        final AlertDialog dialogParent = new AlertDialog.Builder(context)
                .setView(prompt_fechas)
                .setTitle("Fechas")
                .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(callChange != null) {
                            callChange.handleMessage(null);
                        }

                        // cancel rather than dismiss, so the listener installed by
                        // blockOrientacionDialog releases the orientation lock.
                        dialog.cancel();
                    }
                })
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Restores the snapshots. callChange is not called, since the caller's
                        // values are back to what they were.
                        dateIni.setDateTime(lastIni);
                        dateFin.setDateTime(lastFin);

                        dialog.cancel();
                    }
                })
                .setNeutralButton("RESET", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dateIni.setDateTime(fechaMinimaMaxima(TimerService.dateNow, UtilAyuda.tiposFecha.MINIMA));
                        dateFin.setDateTime(fechaMinimaMaxima(TimerService.dateNow, UtilAyuda.tiposFecha.MAXIMA));

                        if(callChange != null) {
                            callChange.handleMessage(null);
                        }

                    }
                })
                .create();
        // isCancelable governs both the back key and touches outside. Cancelling that way keeps
        // any dates already picked.
        dialogParent.setCancelable(isCancelable);
        dialogParent.setCanceledOnTouchOutside(isCancelable);

        // Must run before show, so the show listener that locks the orientation is in place.
        blockOrientacionDialog(dialogParent, scanForActivity(context));

        dialogParent.show();
    }


    /**
     * Returns a separate copy of the view's background, or null when the view or its background is
     * null.
     */
    public static Drawable cloneDrawable(View vista){
        if(vista == null) {
            return null;
        }

        Drawable drawableClon = vista.getBackground();

        return cloneDrawable(drawableClon);
    }

    /**
     * mutate() first gives the original its own state. When it has a ConstantState, a new drawable
     * is created from it and mutated, so the copy shares no state with the original. A drawable
     * without a ConstantState is returned as the mutated original itself, not a copy.
     */
    public static Drawable cloneDrawable(Drawable drawable){
        Drawable drawableClon = null;
        if (drawable == null) {
            return null;
        }

        drawableClon = drawable.mutate();

        if (drawableClon.getConstantState() != null) {
            drawableClon = drawableClon.getConstantState().newDrawable().mutate();
        }

        return drawableClon;
    }

    public static Drawable drawableFromColor(@ColorInt int color) {

        return new ColorDrawable(color);
    }

    /**
     * Writes the bitmap as a full-quality JPEG named TicketView.jpg in the external cache
     * directory, replacing the previous one, and opens a share chooser for it through the app's
     * FileProvider. The authority string must match the provider declared for the app, and its
     * paths must cover the external cache, or getUriForFile throws. Every exception here is
     * printed and ignored, and a null bitmap does nothing.
     */
    public static void shareBitmap(Context context, Bitmap bitmap){
        if(bitmap != null) {
            try {
                File file = new File(context.getExternalCacheDir(),"TicketView.jpg");
                FileOutputStream fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.fendanex.hsloteriaapp.FileProvider", file));
                share.setType("image/jpg");
                context.startActivity(Intent.createChooser(share, "Compartir imagen via"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shares an existing file through the same FileProvider authority with the given MIME type. A
     * null file does nothing and failures are printed.
     */
    public static void shareFile(Context context, File file, String tipo){
        if(file != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.fendanex.hsloteriaapp.FileProvider", file));
                intent.setType(tipo);
                context.startActivity(Intent.createChooser(intent, "Compartir via..."));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Saves the bitmap to the same TicketView.jpg cache file and sends it to the given number
     * through the com.whatsapp package only. +1 is put before the number, so the number passed in
     * must not already carry it. setDataAndType sets the smsto Uri together with the image type.
     * If the app is missing, the ActivityNotFoundException is printed and ignored.
     */
    public static void openWhatsappContact(Context context,Bitmap bitmap,String number) {
        try {
            File file = new File(context.getExternalCacheDir(),"TicketView.jpg");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

            String smsNumber = "+1"+number;
            Uri uri = Uri.parse("smsto:"+smsNumber);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            sendIntent.setDataAndType(uri, "image/jpg");
            sendIntent.setPackage("com.whatsapp");
            context.startActivity(sendIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the result of showFiltroGeneral.
     */
    public interface OnBuscarListener{
        /**
         * fecha_ini and fecha_fin are new DateCustom objects; filtro holds numgru, codbanr and
         * numter, each empty when nothing is selected.
         */
        void onBuscar(View vista, DateCustom fecha_ini, DateCustom fecha_fin, Dictionary<String,String> filtro);
        void onCancelar(View vista);
    }

    /**
     * Opens a filter dialog with a date range set to today and three linked spinners, group, bank
     * and terminal, filled from GlobarVariableDatos. Picking a group narrows the banks to its
     * numgru, and picking a bank narrows the terminals to its codbanr. Position 0, SELECCIONAR,
     * means no filter; any other position p is item p - 1 of the list behind that spinner. context
     * must be a FragmentActivity whose application is GlobarVariableDatos.
     */
    @SuppressLint("WrongViewCast")
    public static void showFiltroGeneral(final Context context, View vistaActivity, final OnBuscarListener onBuscarListener){
        final GlobarVariableDatos globarVariableDatos = ((GlobarVariableDatos) context.getApplicationContext());

        final DateCustom dateIni = new DateCustom();
        final DateCustom dateFin = new DateCustom();
        dateIni.setDateTime(UtilAyuda.fechaMinimaMaxima(TimerService.dateNow, UtilAyuda.tiposFecha.MINIMA));
        dateFin.setDateTime(UtilAyuda.fechaMinimaMaxima(TimerService.dateNow, UtilAyuda.tiposFecha.MAXIMA));

        @SuppressLint("InflateParams")
        View prompt_filtro_general= LayoutInflater.from(context).inflate(R.layout.prompt_filtro_general, null);
        // The dialog view gets a copy of the calling screen's background, so both look alike
        // without sharing drawable state.
        prompt_filtro_general.setBackground(UtilAyuda.cloneDrawable(vistaActivity));

        final TextView tvFechas = (TextView) prompt_filtro_general.findViewById(R.id.tvFechas);
        final Spinner spGrupos = (Spinner) prompt_filtro_general.findViewById(R.id.spGrupos);
        final Spinner spBancas = (Spinner) prompt_filtro_general.findViewById(R.id.spBancas);
        final Spinner spTerminales = (Spinner) prompt_filtro_general.findViewById(R.id.spTerminales);

        // These lists mirror the entries shown in the bank and terminal spinners, so a position
        // can be mapped back to its Jugada after filtering.
        final ArrayList<Jugada> bancas = new ArrayList<>();
        final ArrayList<Jugada> terminales = new ArrayList<>();

        //Grupo
        ArrayList<String> listGrupos = new  ArrayList<String>();
        listGrupos.add("SELECCIONAR");
        // A spinner with one or no choices is disabled; with exactly one, that entry is
        // preselected at position 1.
        spGrupos.setEnabled(globarVariableDatos.getGrupos().size()  > 1);
        for (Jugada item_jugada : globarVariableDatos.getGrupos())
        {
            listGrupos.add(item_jugada.getDesgru().toUpperCase());
        }
        spGrupos.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item,listGrupos));
        spGrupos.setSelection(globarVariableDatos.getGrupos().size() == 1 ? 1 : 0 );

        //Bancas
        bancas.clear();
        ArrayList<String> listBancas = new  ArrayList<String>();
        listBancas.add("SELECCIONAR");
        spBancas.setEnabled(globarVariableDatos.getBancas().size() > 1);
        for (Jugada item_jugada : globarVariableDatos.getBancas())
        {
            bancas.add(item_jugada);
            listBancas.add(item_jugada.getDesbanr().toUpperCase());
        }
        spBancas.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item,listBancas));
        spBancas.setSelection(globarVariableDatos.getBancas().size() == 1 ? 1 : 0 );

        //Terminales
        terminales.clear();
        ArrayList<String> listTerminales = new  ArrayList<String>();
        listTerminales.add("SELECCIONAR");
        spTerminales.setEnabled(globarVariableDatos.getTerminales().size() > 1);
        for (Jugada item_jugada : globarVariableDatos.getTerminales())
        {
            terminales.add(item_jugada);
            listTerminales.add(item_jugada.getDester().toUpperCase());
        }
        spTerminales.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item,listTerminales));
        spTerminales.setSelection(globarVariableDatos.getTerminales().size() == 1 ? 1 : 0 );

        // Hashtable rejects null, so getNumgru, getCodbanr and getNumter must not return null when
        // a selection is stored. An empty string marks no filter for that key.
        final Dictionary<String,String> filtros = new Hashtable<>();
        filtros.put("numgru","");
        filtros.put("codbanr","");
        filtros.put("numter","");

        // Groups are never filtered, so position - 1 indexes getGrupos directly.
        spGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Grupo
                if(position == 0)
                {
                    // Clearing the group clears all three keys and shows every bank again.
                    filtros.put("numgru","");
                    filtros.put("codbanr","");
                    filtros.put("numter","");
                    //Bancas
                    bancas.clear();
                    ArrayList<String> listBancas = new  ArrayList<String>();
                    listBancas.add("SELECCIONAR");
                    spBancas.setEnabled(globarVariableDatos.getBancas().size() > 1);
                    for (Jugada item_jugada : globarVariableDatos.getBancas())
                    {
                        bancas.add(item_jugada);
                        listBancas.add(item_jugada.getDesbanr().toUpperCase());
                    }

                    spBancas.setAdapter(new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_dropdown_item,listBancas));
                    spBancas.setSelection(globarVariableDatos.getBancas().size() == 1 ? 1 : 0 );
                }else {

                    Jugada grupo = globarVariableDatos.getGrupos().get(position - 1);
                    filtros.put("numgru",grupo.getNumgru());
                    //Bancas
                    bancas.clear();
                    ArrayList<String> listBancas = new  ArrayList<String>();
                    listBancas.add("SELECCIONAR");
                    spBancas.setEnabled(globarVariableDatos.getBancas().size() > 1);
                    for (Jugada item_jugada : globarVariableDatos.getBancas())
                    {
                        // Only banks whose numgru equals the chosen group's are kept; the enabled
                        // state still comes from the full bank count.
                        if(item_jugada.getNumgru().equals(grupo.getNumgru())) {
                            bancas.add(item_jugada);
                            listBancas.add(item_jugada.getDesbanr().toUpperCase());
                        }
                    }
                    spBancas.setAdapter (new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_dropdown_item,listBancas));
                    // Preselects the first matching bank when there is one.
                    spBancas.setSelection(listBancas.size() > 1 ? 1 : 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spBancas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Bancas
                if(position == 0)
                {
                    // Clearing the bank clears the bank and terminal keys and shows every terminal
                    // again; numgru is kept.
                    filtros.put("codbanr","");
                    filtros.put("numter","");
                    //Terminales
                    terminales.clear();
                    ArrayList<String> listTerminales = new  ArrayList<String>();
                    listTerminales.add("SELECCIONAR");
                    spTerminales.setEnabled(globarVariableDatos.getTerminales().size() > 1);
                    for (Jugada item_jugada : globarVariableDatos.getTerminales())
                    {
                        terminales.add(item_jugada);
                        listTerminales.add(item_jugada.getDester().toUpperCase());
                    }

                    spTerminales.setAdapter(new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_dropdown_item,listTerminales));
                    spTerminales.setSelection(globarVariableDatos.getTerminales().size() == 1 ? 1 : 0 );
                }else {

                    // Indexes the filtered bancas list, which matches the spinner's current
                    // entries.
                    Jugada banca = bancas.get(position - 1);
                    filtros.put("codbanr",banca.getCodbanr());
                    //Terminales
                    terminales.clear();
                    ArrayList<String> listTerminales = new  ArrayList<String>();
                    listTerminales.add("SELECCIONAR");
                    spTerminales.setEnabled(globarVariableDatos.getTerminales().size() > 1);
                    for (Jugada item_jugada : globarVariableDatos.getTerminales())
                    {
                        // A terminal is kept only when its codbanr equals the chosen bank's.
                        if(item_jugada.getCodbanr().equals(banca.getCodbanr())) {
                            terminales.add(item_jugada);
                            listTerminales.add(item_jugada.getDester().toUpperCase());
                        }
                    }
                    spTerminales.setAdapter (new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_dropdown_item,listTerminales));
                    spTerminales.setSelection(listTerminales.size() > 1 ? 1 : 0);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spTerminales.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Terminales
                if(position == 0)
                {
                    filtros.put("numter","");
                }else {
                    // Indexes the filtered terminales list, which matches the spinner's current
                    // entries.
                    Jugada terminal = terminales.get(position - 1);
                    filtros.put("numter",terminal.getNumter());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvFechas.setText("DESDE: "+dateIni.getDateTimeStringLocalFormat()+"\n"+"HASTA: "+dateFin.getDateTimeStringLocalFormat());
        // Opens the range dialog on the same DateCustom objects; its callback refreshes this text
        // after ACEPTAR or RESET.
        tvFechas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilAyuda.showFecha_Ini_Fin_Filtro(context,((FragmentActivity)context).getSupportFragmentManager(), dateIni, dateFin, true, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        tvFechas.setText("DESDE: "+dateIni.getDateTimeStringLocalFormat()+"\n"+"HASTA: "+dateFin.getDateTimeStringLocalFormat());
                        return false;
                    }
                });
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(prompt_filtro_general).setCancelable(true).create();

        // Applies the red and blue color selectors to the exit and search buttons as background
        // tints.
        UtilAyuda.setBackgroudStateListColor(prompt_filtro_general.findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(prompt_filtro_general.findViewById(R.id.btIniciar), R.color.button_blue_colors);

        prompt_filtro_general.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onBuscarListener != null) {
                    onBuscarListener.onCancelar(v);
                }

                dialog.cancel();
            }
        });
        // Searching does not close the dialog, so the listener can run several searches with
        // different filters. The dates are passed as new DateCustom objects built from their
        // millisecond values, while filtros is the same table the spinners keep updating.
        prompt_filtro_general.findViewById(R.id.btIniciar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(onBuscarListener != null){
                    onBuscarListener.onBuscar(v, new DateCustom(dateIni.getDateTimeLong()),  new DateCustom(dateFin.getDateTimeLong()), filtros);
                }
            }
        });
        // Touches outside are ignored, but back still cancels, since the builder set the dialog
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);

        blockOrientacionDialog(dialog, UtilAyuda.scanForActivity(context));

        dialog.show();
    }


    /**
     * Shows the activation dialog: a non-admin enters a token, an admin enters user and password.
     * On ACTIVAR the visible fields are validated, the connection is checked through
     * RedAyuda.Autorizacion, and requestUsuarioDefaultApp runs with the company, token and
     * credentials. On success the user is copied into the globals, the stored login is cleared,
     * LoginActivity starts on a new task and the process exits.
     */
    public static void getUsuarioConfiguracionDefaultSql(final Activity activity) {
        final GlobarVariableDatos globarVariableDatos = (GlobarVariableDatos) activity.getApplicationContext();

        @SuppressLint("InflateParams")
        View promptActivacionApp = LayoutInflater.from(activity).inflate(R.layout.prompt_activacion_app, null);
        final AlertDialog dialogParent = new AlertDialog.Builder(activity)
                .setView(promptActivacionApp)
                .create();
        dialogParent.setCanceledOnTouchOutside(false);

        blockOrientacionDialog(dialogParent, activity);

        final FormEditText etToken = ((FormEditText) promptActivacionApp.findViewById(R.id.etToken));
        final FormEditText etUser = ((FormEditText) promptActivacionApp.findViewById(R.id.etUsuario));
        final FormEditText etPass = ((FormEditText) promptActivacionApp.findViewById(R.id.etClave));

        // Only the fields for the current role are shown, and only those are validated below.
        etToken.setVisibility(globarVariableDatos.getIsAmin() ? View.GONE : View.VISIBLE);
        etUser.setVisibility(globarVariableDatos.getIsAmin() ? View.VISIBLE : View.GONE);
        etPass.setVisibility(globarVariableDatos.getIsAmin() ? View.VISIBLE : View.GONE);

        promptActivacionApp.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogParent.dismiss();
                dialogParent.cancel();
            }
        });

        promptActivacionApp.findViewById(R.id.btActivar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if( !globarVariableDatos.getIsAmin() && !etToken.testValidity() ){
                    etToken.requestFocus();
                    return;
                }

                if( globarVariableDatos.getIsAmin() && !etUser.testValidity() ){
                    etUser.requestFocus();
                    return;
                }
                if( globarVariableDatos.getIsAmin() && !etPass.testValidity()){
                    etPass.requestFocus();
                    return;
                }

                final String token = etToken.getText().toString().trim();
                final String user = etUser.getText().toString().trim();
                final String clave = etPass.getText().toString().trim();

                UtilAyuda.OcultarTeclado(etToken);

                // For an admin on a device that is already activated, the bundled configuration is
                // first read for a fixed built-in user entry before connecting. Errors reading it
                // are printed and ignored.
                if(globarVariableDatos.isActivado(false) && globarVariableDatos.getIsAmin()){
                    try {
                        UtilAyuda.getUsuarioConfiguracionDefault(activity, "demo", "demo");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                }

                // The tapped view and its id are passed through to the callbacks; the button is
                // disabled at the start and enabled again on every outcome.
                RedAyuda.Autorizacion(v, v.getId(), activity, globarVariableDatos.getCompania(), true,false,true,
                        new RedAyuda.OnAutorizacion() {
                            @Override
                            protected void onPreinicio(View vista, int id,boolean showMessage) {
                                vista.setEnabled(false);
                            }

                            @Override
                            protected void onConectado(final View vista, int id, boolean isLocal, final ProgressDialog progressDialog,boolean showLoginSeccion) {


                                new AsyncThread<String, String, Boolean>() {
                                    @Override
                                    protected Boolean doInBackground(String... params) {
                                        // Starts false, so an SQLException counts as a failed
                                        // activation.
                                        Boolean inicioAplicacion = false;
                                        try {
                                            RequestAPIHelper requestAPIHelper = new RequestAPIHelper(activity);
                                            inicioAplicacion = requestAPIHelper.requestUsuarioDefaultApp(globarVariableDatos.getCompaniaIniciada(), token, user, clave);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        return inicioAplicacion;
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();

                                        // Reuses the progress dialog passed in by RedAyuda and
                                        // only changes its message.
                                        progressDialog.setMessage("Activando dispositivo...");
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean conectado) {
                                        super.onPostExecute(conectado);

                                        vista.setEnabled(true);

                                        progressDialog.dismiss();
                                        progressDialog.cancel();
                                        // A false result shows a message on the tapped button's
                                        // view and leaves the dialog open for another try.
                                        if (!conectado) {
                                            Snackbar.make(v, "Token, Usuario y/o Contraseña incorretos.", Snackbar.LENGTH_LONG).show();
                                        } else {

                                            // Reads the started user from the globals and copies
                                            // its code, user name, name, branch, password, admin
                                            // flag and employee number into the global settings,
                                            // along with the device id.
                                            Usuario usuario = globarVariableDatos.getUsuarioIniciado();
                                            globarVariableDatos.setCodigoUserForGPS(usuario.getCodigo(), globarVariableDatos.getCompaniaIniciada());
                                            globarVariableDatos.setLastNumsuc(usuario.getSucursal(), globarVariableDatos.getCompaniaIniciada());
                                            globarVariableDatos.setCodigo(usuario.getCodigo());
                                            globarVariableDatos.setUsuario(usuario.getUsuario());
                                            globarVariableDatos.setNombreUsuario(usuario.getNombre());

                                            globarVariableDatos.setClave(usuario.getClave());

                                            globarVariableDatos.setImei(UtilAyuda.getIdDispositivo(activity));
                                            globarVariableDatos.setNumsuc(usuario.getSucursal());

                                            globarVariableDatos.setIsAdmin(usuario.isAdmin());

                                            globarVariableDatos.setUsuarioIniciado(usuario);

                                            globarVariableDatos.setLastNumempGPS(usuario.getNumemp(), globarVariableDatos.getCompaniaIniciada());
                                            globarVariableDatos.setAutorizado(globarVariableDatos.getCompaniaIniciada(), false);
                                            globarVariableDatos.setActivado(true);

                                            // Empties the saved user and password and turns off
                                            // Mantener in the preferences file named Config
                                            // followed by the started company.
                                            SharedPreferences prefs = activity.getSharedPreferences("Config" + DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada(), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor=prefs.edit();
                                            editor.putString("Usuario", "");
                                            editor.putString("Clave", "");
                                            editor.putBoolean("Mantener", false);
                                            editor.apply();

                                            dialogParent.dismiss();
                                            dialogParent.cancel();

                                            // The application context starts LoginActivity, where
                                            // NEW_TASK is required for a context that is not an
                                            // activity and CLEAR_TASK drops the old stack. Then
                                            // the activity's task is finished and System.exit ends
                                            // the process, so nothing after this point runs.
                                            Context context = DataBaseSqliteSingleton.getGlobarVariableDatos();
                                            Intent intnetLoginActivity = new Intent(context, LoginActivity.class);
                                            intnetLoginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            context.startActivity(intnetLoginActivity);

                                            ActivityCompat.finishAffinity(activity);
                                            System.exit(0);
                                        }
                                    }




                                }.execute();

                            }

                            // The remaining outcomes only enable the button again and leave the
                            // dialog open.
                            @Override
                            protected void onCancelado(View vista,int id,boolean showMessage) {
                                vista.setEnabled(true);
                            }

                            @Override
                            protected void onErrorConexion(View vista,int id,boolean showMessage) {
                                vista.setEnabled(true);
                            }

                            @Override
                            protected void onErrorConexionNoConfigurada(View vista,int id,boolean showMessage) {
                                vista.setEnabled(true);
                            }
                        });
            }
        });


        dialogParent.show();
    }

    //CREAR CARPETAS
    public static String createDirectory(String foldername) {
        // Builds a path under the external storage root with a trailing slash and creates it if
        // missing. The mkdirs result is ignored, so the returned path may not exist.
        String root = Environment.getExternalStorageDirectory() + "/"+foldername+"/";
        File fs = new File(root);
        if (!fs.exists()) {
            fs.mkdirs();
        }
        return root;
    }


    //Copia la base de datos interna a la ruta indicada
    public static boolean copyDataBaseSqlLite(Context context, String backupDBPath, String databaseName) {

        // Copies the app database named databaseName plus .db to the file path backupDBPath in 8
        // KB chunks; the backup's parent directory must already exist. Both streams are closed by
        // try-with-resources, and any error returns false, possibly leaving a partial backup.
        boolean isCopiado = false;
        File backupDB = new File(backupDBPath);
        try {
            //para copiar
            File currentDB = new File(context.getDatabasePath(databaseName + ".db").getAbsolutePath());
            try (InputStream inputStream = new FileInputStream(currentDB);
                 OutputStream outputStream = new FileOutputStream(backupDB)) {
                byte[] buff = new byte[8192];
                int length;
                while ((length = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, length);
                }
            }

            isCopiado  = true;
        } catch (Exception e) {
            e.printStackTrace();
            isCopiado=false;
        }

        return isCopiado;
    }

    /**
     * False for a null context or for any orientation other than landscape, including undefined.
     */
    public static boolean isLandScapeOrientation(Context context) {
        return  context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
