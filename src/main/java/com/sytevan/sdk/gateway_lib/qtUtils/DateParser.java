package com.sytevan.sdk.gateway_lib.qtUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateParser
{
    /**
     * True only when the whole value is a real date in the given format: no rollover such as
     * month 13 or day 32, and no trailing text. Never throws.
     */
    public static boolean isValidFormat(String format, String value)
    {
        if (format == null || value == null)
            return false;
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            dateFormat.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = dateFormat.parse(value, position);
            return date != null && position.getIndex() == value.length();
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }
}
