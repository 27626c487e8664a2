/*
 * Holds one point in time in a Calendar and exposes its fields as separate integers, so callers
 * can read or set day, month, year and time parts one at a time. The month uses the Calendar
 * convention of 0 for January, so the string getters and the dd/MM/yyyy parser add or subtract one
 * at the edges. String output is either built by hand, for the padded local date, or handed to
 * UtilAyuda with a pattern. All setters change the same calendar, so later reads show every change
 * made before them.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class DateCustom implements Serializable{
    /**
     * Shared by every getter and setter; each instance owns its own Calendar from
     * Calendar.getInstance(), in the device's default time zone.
     */
    private  Calendar calendar;
    public DateCustom(){
        calendar = Calendar.getInstance();
        setDateTime(new Date());
    }
    /**
     * Takes epoch milliseconds, the same value that getDateTimeLong returns, so the two
     * round-trip.
     */
    public DateCustom(long timeMillis){
        calendar = Calendar.getInstance();
        setDateTime(new Date(timeMillis));
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setDay(int day) {
        this.calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Takes a 0-based month; passing 3 selects April.
     */
    public void setMonth(int month) {
        this.calendar.set(Calendar.MONTH, month);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public void setYear(int year) {
        this.calendar.set(Calendar.YEAR,year);
    }
    public int getHourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public void setHourOfDay(int hourOfDay) {
        this.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public void setMinute(int minute) {
        this.calendar.set(Calendar.MINUTE, minute);
    }

    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }

    public void setSecond(int second) {
        this.calendar.set(Calendar.SECOND, second);
    }
    public int getMillisecond() {
        return calendar.get(Calendar.MILLISECOND);
    }

    public void setMillisecond(int millisecond) {
        this.calendar.set(Calendar.MILLISECOND, millisecond);
    }
    /**
     * Pads day and month to two digits and shifts the month to 1-based. For example, day 5 with
     * month index 2 gives "05/03/" followed by the year.
     */
    public String getDateStringLocalFormat(){
        return (getDay() <= 9 ? "0" : "") + getDay() + "/"
                + (getMonth() + 1 <= 9 ? "0" : "") + (getMonth() + 1) + "/"
                + getYear() ;
    }
    public String getDateTimeStringLocalFormat(){
        return UtilAyuda.getFechaSqliteFormat(getDateTimeString(),"dd/MM/yyyy hh:mm a");
    }
    public String getDateString(){
        return UtilAyuda.getFechaSqlDate(getDay(),getMonth(),getYear());
    }
    /**
     * Joins the UtilAyuda date text with the time part, down to milliseconds, separated by one
     * space.
     */
    public String getDateAndHoursString() {
        return UtilAyuda.getFechaSqlDate(getDay(), getMonth(), getYear()) + " " +
                getDateTimeString("HH:mm:ss.SSS");
    }
    public String getDateTimeString(@NonNull String format){
        return UtilAyuda.getDateToString(calendar.getTime(),format);
    }
    /**
     * The default pattern runs from year down to milliseconds, so two results compare as text in
     * time order.
     */
    public String getDateTimeString(){
        return getDateTimeString("yyyy-MM-dd HH:mm:ss.SSS");
    }
    public String getDateTimeSqlString() {
        return getDateTimeString("yyyyMMdd HH:mm:ss.SSS");
    }
    public long getDateTimeLong(){
        return calendar.getTime().getTime();
    }
    public Date getDateTime(){
        return calendar.getTime();
    }
    public void setDateTime( @NonNull Date date){
        calendar.setTime(date);
    }
    /**
     * Needs three slash-separated integers in day, month, year order. Empty text, or text with no
     * slash, is first replaced by today's date, so the parse that follows always gets valid input.
     * Hour, minute and second are left as they were.
     */
    public void setDateStringLocalFormat(String dateString){
        if (dateString.isEmpty() || !dateString.contains("/")){
            resetDate();
            dateString = getDateStringLocalFormat();
        }
        // expects dd/MM/yyyy
        String[] DateInt=dateString.split("/");
        this.setDay(Integer.parseInt(DateInt[0]));
        // The text uses a 1-based month, so "15/08/..." stores month index 7.
        this.setMonth(Integer.parseInt(DateInt[1])-1);
        this.setYear(Integer.parseInt(DateInt[2]));
    }
    /**
     * Reads the current clock, not the stored calendar.
     */
    public String getToday(){
        return UtilAyuda.getDateToString(new Date(),"dd/MM/yyyy 00:00:00.000");
    }
    public void setDate(int Day, int Month, int Year){
        this.setDay(Day);
        this.setMonth(Month);
        this.setYear(Year);
    }
    public void setTime(int hourOfDay, int Minute, int Second, int Millisecond){
        this.setHourOfDay(hourOfDay);
        this.setMinute(Minute);
        this.setSecond(Second);
        this.setMillisecond(Millisecond);
    }
    public void setDateTime(int Day, int Month, int Year,int hourOfDay, int Minute, int Second, int Millisecond){
        this.setDay(Day);
        this.setMonth(Month);
        this.setYear(Year);
        this.setHourOfDay(hourOfDay);
        this.setMinute(Minute);
        this.setSecond(Second);
        this.setMillisecond(Millisecond);
    }
    /**
     * Also ignores the stored calendar and returns UtilAyuda's current-time text.
     */
    public String getNow(){
        return UtilAyuda.getFechaSQLITE();
    }
    public void resetDate(){
        setDateTime(new Date());
    }
}
