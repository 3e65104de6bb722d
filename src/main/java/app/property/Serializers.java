/*
 * Creates Gson instances, a new one on each call: a plain one for typed requests in RequestSender
 * and a pretty-printing one for LogcatHttpLogger.
 */
package app.property;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

class Serializers {
	static Gson createSerializer() {
		return new Gson();
	}

	static Gson createDefaultSerializer() {
		return new GsonBuilder().setPrettyPrinting().create();
	}
}
