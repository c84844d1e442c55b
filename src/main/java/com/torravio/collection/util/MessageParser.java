/*
 * Fills $P{name} placeholders in a message template from a name-to-value map; parameters can be
 * added, or the template and map replaced, before getParsedMessage is called.
 */
package com.torravio.collection.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class MessageParser {
	private String originalMessage;
	private Map<String, String> mParameters = new HashMap<String, String>();

	public MessageParser(String originalMessage, Map<String, String> mParameters) {
		super();
		this.originalMessage = originalMessage;
		// The map is kept as given, not copied, so addParameter writes into the caller's map.
		this.mParameters = mParameters;
	}

	/**
	 * Replaces every $P{name} placeholder in the original message with the
	 * value registered for that name.
	 */
	public String getParsedMessage() {
		String parsedMessage = this.originalMessage;

		for (Map.Entry<String, String> entry : mParameters.entrySet()) {
			// quoteReplacement makes $ and \ in values literal; e.g. "Hi $P{user}" with user=Ana
			// gives "Hi Ana".
			parsedMessage = parsedMessage.replaceAll("\\$P\\{" + entry.getKey() + "\\}",
					Matcher.quoteReplacement(entry.getValue()));
		}

		return parsedMessage;
	}

	public String getOriginalMessage() {
		return originalMessage;
	}

	public void setOriginalMessage(String originalMessage) {
		this.originalMessage = originalMessage;
	}

	public Map<String, String> getParameterMap() {
		return mParameters;
	}

	public void addParameter(String key, String value) {
		mParameters.put(key, value);
	}

	public void setParameterMap(Map<String, String> mParameters) {
		this.mParameters = mParameters;
	}

}
