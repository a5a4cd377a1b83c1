/*
 * Converts between JSON strings and objects, and can be extended by adding Deserializer instances.
 */
package com.zendevia.json;

public interface FwJson {
    void addDeserializer(Deserializer deserializer);

    <T> T fromJson(String json, Class<T> clazz);

    String toJson(Object value);
}
