package com.tallelor.hub.media;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Writes a class as its simple name, e.g. Book for com.tallelor.hub.media.Book.
 */
public class SimpleNameSerializer extends JsonSerializer<Class<?>> {

	@Override
	public void serialize(Class<?> value, JsonGenerator generator, SerializerProvider provider) throws IOException {
		// The package is dropped, so two classes with the same simple name are written as the same
		// string.
		generator.writeString(value.getSimpleName());
	}
}
