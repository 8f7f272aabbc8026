/*
 * Gson factory that handles enum types only and returns null for any other type, so Gson falls
 * through to its other factories. For an enum it builds, once per type, a map from each constant's
 * lower-cased name to the constant, and the returned adapter writes that name and looks up read
 * strings in the map.
 */
package com.galvaria.comms;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Writes and reads enums by their lower-case name, e.g. SessionPost.Method.EMAIL_CREATE as
 * "email_create". An unknown name reads as null.
 */
public class LowercaseEnumTypeAdapterFactory implements TypeAdapterFactory {

  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<T> rawType = (Class<T>) type.getRawType();
    if (!rawType.isEnum()) {
      return null;
    }

    // Lookup is exact, so "EMAIL" or "Email" finds nothing and reads as null, like any unknown
    // name.
    final Map<String, T> lowercaseToConstant = new HashMap<>();
    for (T constant : rawType.getEnumConstants()) {
      lowercaseToConstant.put(toLowercase(constant), constant);
    }

    return new TypeAdapter<T>() {
      @Override
      public void write(JsonWriter out, T value) throws IOException {
        if (value == null) {
          out.nullValue();
        } else {
          out.value(toLowercase(value));
        }
      }

      @Override
      public T read(JsonReader reader) throws IOException {
        // A JSON null must be consumed with nextNull so the reader moves past it, then maps to a
        // null constant.
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          return null;
        }
        return lowercaseToConstant.get(reader.nextString());
      }
    };
  }

  private static String toLowercase(Object constant) {
    // Locale.US keeps the result the same on every device; under a Turkish locale, for example,
    // "I" would lower-case to a dotless i.
    return ((Enum<?>) constant).name().toLowerCase(Locale.US);
  }
}
