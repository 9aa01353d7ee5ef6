package app.media

import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.internal.bind.util.ISO8601Utils
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.DateFormat
import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates in the user's files and the server's replies. Writes ISO-8601 in UTC with milliseconds;
 * reads that, the API's "MMM d, yyyy hh:mm:ss aaa" and Gson's default form.
 */
class DateTypeAdapter : TypeAdapter<Date>() {

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) out.nullValue() else out.value(ISO8601Utils.format(value, true))
    }

    override fun read(reader: JsonReader): Date? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val text = reader.nextString()
        for (format in listOf(SimpleDateFormat("MMM d, yyyy hh:mm:ss aaa", Locale.US),
                DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US))) {
            try {
                return format.parse(text)
            } catch (e: ParseException) {
            }
        }
        try {
            return ISO8601Utils.parse(text, ParsePosition(0))
        } catch (e: ParseException) {
            throw JsonSyntaxException(text, e)
        }
    }
}
