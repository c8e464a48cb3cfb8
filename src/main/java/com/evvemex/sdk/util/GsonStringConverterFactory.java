package com.evvemex.sdk.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts values that are passed to an API as a parameter into a JSON encoded string.
 * The resulting encoded string is shortened by removing the surrounding double quotes
 * that are added by the Gson converter.
 */
public class GsonStringConverterFactory extends Converter.Factory {

    private final Gson gson;

    public GsonStringConverterFactory(final Gson gson) {
        this.gson = gson;
    }

    /**
     * This never returns null, so Retrofit uses it for every parameter type. Any string converter
     * factory registered after it is never reached.
     */
    @Override
    public Converter<?, String> stringConverter(final Type type, final Annotation[] annotations, final Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonStringConverter<>(adapter);
    }

    private static class JsonStringConverter<T> implements Converter<T, String> {

        private final TypeAdapter<T> adapter;

        private JsonStringConverter(final TypeAdapter<T> adapter) {
            this.adapter = adapter;
        }

        @Override
        public String convert(final T value) throws IOException {
            String jsonEntity = adapter.toJson(value);
            // Quotes are stripped only when both ends have them: the string abc serialises to
            // "abc" and is sent as abc. The number 5 stays 5. Escapes inside the value are kept.
            if (jsonEntity.startsWith("\"") && jsonEntity.endsWith("\"")) {
                jsonEntity = jsonEntity.substring(1, jsonEntity.length() - 1);
            }
            return jsonEntity;
        }
    }

}
