/*
 * Builds Gson instances that handle Date with DateSerializer and DateDeserializer, and holds the
 * Joda formatter that the deserializer parses with. The formatter accepts layouts ranging from a
 * bare date up to a time with fractional seconds and an offset.
 */
package app.property;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

import java.util.Date;
import java.util.regex.Pattern;

public final class ParserFactory {

    private static final Pattern dateTimePattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})T?((\\d{2}:\\d{2}:\\d{2})(.(\\d{1,3}))?([+-]\\d{1,2}:\\d{2})?)?");

    private static final DateTimeParser[] dateFormats = {
            DateTimeFormat.forPattern("yyyy-MM-dd").getParser(),
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").getParser(),
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").getParser(),
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").getParser(),
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ").getParser(),
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").getParser(),
    };

    /**
     * append with a null printer and several parsers gives a parse-only formatter. It tries the
     * parsers and uses the one that reads the most text, and it cannot be used to print.
     */
    static final DateTimeFormatter dateTimeParser = new DateTimeFormatterBuilder()
            .append(null, dateFormats)
            .toFormatter();

    public static Gson createGson() {
        // Each call builds a new Gson with both Date adapters registered.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateSerializer())
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .create();
    }
}
