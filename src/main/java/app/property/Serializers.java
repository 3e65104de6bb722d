package app.property;

class Serializers {
	/**
	 * Typed requests use a plain client, while createDefaultSerializer applies the builder's
	 * defaults.
	 */
	static HttpClient createSerializer() {
		return new HttpClient();
	}

	static HttpClient createDefaultSerializer() {
		return new SerializerBuilder().withDefaults().build();
	}
}
