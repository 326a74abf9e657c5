/*
 * A frame a Framer received: its unit id, its transaction id (TCP only), its PDU (null when the
 * frame was corrupt or too long) and its raw bytes for the trace.
 */
package modbus;

final class Frame {
    final int unitId;
    final int transaction;
    final byte[] pdu;
    final byte[] raw;

    Frame(int unitId, int transaction, byte[] pdu, byte[] raw) {
        this.unitId = unitId;
        this.transaction = transaction;
        this.pdu = pdu;
        this.raw = raw;
    }
}
