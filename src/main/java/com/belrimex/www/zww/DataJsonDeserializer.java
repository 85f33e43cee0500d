/*
 * A Gson deserializer for DataX that returns null for every element, whatever the JSON holds.
 */
package com.belrimex.www.zww;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DataJsonDeserializer implements JsonDeserializer<DataX> {
    @Override
    public DataX deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return null;
    }
}
