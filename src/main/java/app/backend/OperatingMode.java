package app.backend;

/**
 * The operating modes of the backend.
 */
public enum OperatingMode {
	/** Sends requests to a slave on the primary interface. */
	master,
	/** Answers requests on the query interface from the register values. */
	slave,
	/** Passes requests from the query interface to the slave on the primary interface. */
	monitor
}
