/*
 * Gson model of an indexed rating valuation; it keeps the date as raw text and parses it only when
 * getDate is called, returning null for a null or empty string.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * The indexed rating valuation: a value range, from and to, as at a date.
 */
public class IndexedRv implements Serializable {

    @SerializedName(value = "date")
    private String date;

    @SerializedName(value = "from")
    private long from;

    @SerializedName(value = "to")
    private long to;

    public Date getDate() {
        return !TextUtils.isEmpty(date) ? DateFormats.DD_MM_YYYY.parseDate(date) : null;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public boolean isValid() {
        // Gson leaves absent numbers at 0, so a zero bound counts as missing; the date and both
        // bounds must all be present.
        return !TextUtils.isEmpty(date) && from != 0 && to != 0;
    }
}
