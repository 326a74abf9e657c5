package uk.co.norrotec.util;

/**
 * Help ids and messages for exceptions.
 */
public final class Exceptions {
	private Exceptions() {
	}

	/**
	 * @param ex the exception.
	 * @return its help id: a ModbusException's own, else the simple name of its class.
	 */
	public static String getHelpId(Throwable ex) {
		if (ex instanceof modbus.ModbusException) {
			return ((modbus.ModbusException) ex).getHelpId();
		}
		return ex.getClass().getSimpleName();
	}

	/**
	 * @param ex the exception.
	 * @return its message, or the name of its class when it has none.
	 */
	public static String getMessage(Throwable ex) {
		String msg = ex.getMessage();
		return msg == null ? ex.getClass().getName() : msg;
	}
}
