/*
 * A Retrofit converter that reads the whole body into a string and first parses only its code
 * field into CodeData. When code is 200, it decodes the same text with the type adapter into T.
 * For any other code, it returns a RawResponseData holding just that code, cast to T.
 */
package com.belrimex.www.zww;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

public class CustomGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final String TAG = "CustomGsonResponseBodyConverter";
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    CustomGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody response) throws IOException {
        // string() uses up the body stream, so the later parsing reads from this saved string.
        final String jsonString = response.string();
        CodeData data = gson.fromJson(jsonString, CodeData.class);
        if (data.code == 200) {
            final MediaType mediaType = response.contentType();
            // The charset comes from Content-Type when present, otherwise UTF-8.
            final Charset charset =mediaType != null ? mediaType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
            // The string is encoded with the response charset, the one the reader below decodes
            // with, so non-ASCII text survives.
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(jsonString.getBytes(charset));
            final InputStreamReader reader = new InputStreamReader(inputStream, charset);
            final JsonReader jsonReader = gson.newJsonReader(reader);
            try {
                return adapter.read(jsonReader);
            } finally {
                // finally closes the response even when the adapter throws while reading.
                response.close();
            }
        } else {
            response.close();
            RawResponseData rawData = new RawResponseData();
            rawData.code = data.code;
            // The cast is unchecked, so callers must expect a RawResponseData in place of T.
            return (T) rawData;
        }
    }
}
