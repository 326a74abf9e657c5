package modbus;

import uk.co.norrotec.util.Reporter;

/**
 * The settings a slave session reads to trace its frames.
 */
public interface TraceSettings {
	/** @return a new tracer reporting to reporter, or null when tracing is off. */
	Tracer createTracer(Reporter reporter);
}
