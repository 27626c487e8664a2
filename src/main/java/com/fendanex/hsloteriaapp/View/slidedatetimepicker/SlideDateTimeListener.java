/*
 * Picker callback; subclasses must handle a chosen date, and cancelling is optional.
 */
package com.fendanex.hsloteriaapp.View.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {
    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {}
}
