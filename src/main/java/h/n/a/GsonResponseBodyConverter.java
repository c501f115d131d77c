/*
 * Turns an HTTP response body into an object of type T for Retrofit. The shared Gson builds a
 * reader over the body's characters, the adapter reads one value, and a check on the next token
 * makes trailing content an error. The body is closed however the read ends.
 */
package h.n.a;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Converts a Retrofit response body to T with the given Gson adapter.
 */
public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws java.io.IOException {
        // newJsonReader applies the Gson instance's reader settings, such as leniency, instead of
        // a bare JsonReader's defaults.
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            T result = adapter.read(jsonReader);
            // Anything left after the first JSON value fails the conversion instead of being
            // silently dropped.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                // JsonIOException is unchecked, so it leaves convert as a runtime exception, not
                // as an IOException.
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // Runs on success and on parse failure, so the body is always closed.
            value.close();
        }
    }
}
