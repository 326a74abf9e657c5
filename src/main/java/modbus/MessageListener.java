package modbus;

/**
 * Hears the requests and responses that pass a slave session.
 */
public interface MessageListener {
	/**
	 * @param unitId the unit id.
	 * @param response true for a response, false for a request.
	 * @param pdu the function code and data.
	 */
	void message(int unitId, boolean response, byte[] pdu);
}
