/*
 * Turns a JSON string into a Date for Gson. An empty string gives null, and any other string is
 * parsed by the shared ParserFactory.dateTimeParser, which accepts several ISO-style layouts.
 */
package app.property;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

final class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type t, JsonDeserializationContext jsonDeserializationContext) {
        String json1 = json.getAsString();
        if (TextUtils.isEmpty(json1)) {
            return null;
        }
        return ParserFactory.dateTimeParser.parseDateTime(json1).toDate();
    }
}
