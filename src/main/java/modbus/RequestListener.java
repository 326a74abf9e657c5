package modbus;

/**
 * Answers the requests a slave session receives.
 */
public interface RequestListener {
	/**
	 * @param pdu the request: function code and data.
	 * @return the response (an exception response is the function code with
	 *         0x80 set and the exception code), or null for no answer.
	 * @throws InterruptedException if the session is stopped.
	 */
	byte[] request(byte[] pdu) throws InterruptedException;
}
