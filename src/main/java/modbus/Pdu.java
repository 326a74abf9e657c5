/*
 * Helpers for the big-endian words of Modbus PDUs.
 */
package modbus;

final class Pdu {
    private Pdu() {
    }

    static int u16(byte[] b, int off) {
        return (b[off] & 0xff) << 8 | b[off + 1] & 0xff;
    }

    static void put16(byte[] b, int off, int value) {
        b[off] = (byte) (value >> 8);
        b[off + 1] = (byte) value;
    }

    static ModbusException badResponse(String what) {
        return new ModbusException("M100", "Bad response: " + what, false, null);
    }
}
