package modbus;

/**
 * A Modbus failure that leaves the link usable. Help ids: "M" and the code
 * of an exception response (such as "M2"), "M0" a timeout, "M100" a bad
 * response, "M101" a request beyond the count limits.
 */
public class ModbusException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String helpId;
	private final int exceptionCode;
	private final boolean recoverable;

	/** An exception response; codes 5 (acknowledge) and 6 (busy) are recoverable. */
	public ModbusException(int exceptionCode) {
		super("Modbus exception code " + exceptionCode);
		this.helpId = "M" + exceptionCode;
		this.exceptionCode = exceptionCode;
		this.recoverable = exceptionCode == 5 || exceptionCode == 6;
	}

	/** A failure without an exception code; recoverable if polling may go on after it. */
	public ModbusException(String helpId, String message, boolean recoverable, Throwable cause) {
		super(message, cause);
		this.helpId = helpId;
		this.exceptionCode = 0;
		this.recoverable = recoverable;
	}

	/** @return the help id. */
	public final String getHelpId() {
		return helpId;
	}

	/** @return the code of an exception response, 0 otherwise. */
	public final int getExceptionCode() {
		return exceptionCode;
	}

	/** @return true for a timeout and exception codes 5 and 6, after which polling may go on. */
	public final boolean isRecoverable() {
		return recoverable;
	}
}
