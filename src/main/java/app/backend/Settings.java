package app.backend;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import app.store.Reader;
import app.store.Saveable;
import app.store.Writer;
import modbus.Tracer;
import uk.co.norrotec.util.Reporter;
import uk.co.norrotec.util.Variable;

/**
 * The communication settings. Each group of variables is made by its init
 * method, from the value loaded from the settings file or else its default.
 */
public final class Settings implements Saveable, modbus.TraceSettings {
	/**
	 * Values loaded from the settings file, by name.
	 */
	private final Map<String, String> loaded = new TreeMap<String, String>();
	private final Map<String, Variable> variables = new TreeMap<String, Variable>();

	private Variable create(String name, Object defaultValue) {
		Object value = defaultValue;
		String text = loaded.get(name);
		if (text != null) {
			value = defaultValue instanceof Integer ? (Object) Integer.valueOf(text)
				: (Object) Boolean.valueOf(text);
		}
		Variable variable = new Variable(value);
		variables.put(name, variable);
		return variable;
	}

	/**
	 * Makes the response timeout, the wait time between retries and the slave response delay.
	 */
	public final void initTimeouts() {
		create("responseTimeout", 1000);
		create("waitTime", 0);
		create("slaveResponseDelay", 0);
	}

	/**
	 * Makes the packet size and the checks on message lengths.
	 */
	public final void initPacketSettings() {
		create("maxPacketSize", 256);
		create("checkCountLimits", true);
		create("strictChecking", true);
		create("allowLongMessages", false);
		create("singleWrite", false);
	}

	/**
	 * Makes the number of retries.
	 */
	public final void initRetrySettings() {
		create("retries", 2);
	}

	/**
	 * Makes the delay between requests and the poll-singly setting.
	 */
	public final void initPollSettings() {
		create("requestDelay", 0);
		create("pollSingly", false);
	}

	/**
	 * Makes the continue-on-error setting.
	 */
	public final void initErrorSettings() {
		create("continueOnError", false);
	}

	/** @return the response timeout in ms. */
	public final Variable getResponseTimeout() {
		return variables.get("responseTimeout");
	}

	/** @return the wait time between retries in ms. */
	public final Variable getWaitTime() {
		return variables.get("waitTime");
	}

	/** @return the slave response delay in ms, or null before initTimeouts. */
	public final Variable getSlaveResponseDelay() {
		return variables.get("slaveResponseDelay");
	}

	/** @return the largest packet size in bytes. */
	public final Variable getMaxPacketSize() {
		return variables.get("maxPacketSize");
	}

	/** @return whether the standard count limits apply. */
	public final Variable getCheckCountLimits() {
		return variables.get("checkCountLimits");
	}

	/** @return whether responses are checked strictly. */
	public final Variable getStrictChecking() {
		return variables.get("strictChecking");
	}

	/** @return whether messages longer than 255 bytes are allowed. */
	public final Variable getAllowLongMessages() {
		return variables.get("allowLongMessages");
	}

	/** @return whether registers are written one at a time (function 6). */
	public final Variable getSingleWrite() {
		return variables.get("singleWrite");
	}

	/** @return the number of retries. */
	public final Variable getRetries() {
		return variables.get("retries");
	}

	/** @return the delay between requests in ms. */
	public final Variable getRequestDelay() {
		return variables.get("requestDelay");
	}

	/** @return whether polling reads one register per request. */
	public final Variable getPollSingly() {
		return variables.get("pollSingly");
	}

	/** @return whether polling goes on after a recoverable error. */
	public final Variable getContinueOnError() {
		return variables.get("continueOnError");
	}

	/**
	 * Adds the statistics of a closed connection to the totals kept in the
	 * settings file.
	 *
	 * @param counts requests, responses, timeouts and errors.
	 */
	public final synchronized void saveStatistics(int[] counts) {
		String[] totals = loaded.getOrDefault("statistics", "0 0 0 0").split(" ");
		String text = "";
		for (int i = 0; i < counts.length; i++) {
			text += (i == 0 ? "" : " ") + (Integer.parseInt(totals[i]) + counts[i]);
		}
		loaded.put("statistics", text);
	}

	/**
	 * @param reporter where the trace goes.
	 * @return a tracer when the trace setting is on, else null.
	 */
	@Override
	public final Tracer createTracer(Reporter reporter) {
		return Boolean.parseBoolean(loaded.get("trace")) ? new Tracer(reporter) : null;
	}

	@Override
	public final synchronized void save(Writer dst) throws IOException {
		TreeMap<String, Object> values = new TreeMap<String, Object>(loaded);
		for (Map.Entry<String, Variable> entry : variables.entrySet()) {
			values.put(entry.getKey(), entry.getValue().getValue());
		}
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			dst.write(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public final Reader newReader() {
		return new ValuesNode(loaded);
	}
}
