package modbus;

import app.backend.RegisterValues;

/**
 * The protocol's view of the register values: words by file and address,
 * file 0 holding the holding registers.
 */
public final class RegisterAccess {
    private final RegisterValues values;

    /** @param values the register values. */
    public RegisterAccess(RegisterValues values) {
        this.values = values;
    }

    /**
     * @param file the file number.
     * @param base the first record number.
     * @param limit the byte budget of the request.
     * @return the number of records from base that fit the budget, 2 bytes
     *         each, within record numbers 0 to 9999.
     */
    public int getMaxCount(int file, int base, int limit) {
        return Math.max(0, Math.min(limit / 2, 10000 - base));
    }

    final boolean has(int file, int address) {
        return values.hasRecord(file, address);
    }

    final int get(int file, int address) {
        return values.getRecord(file, address);
    }

    final void set(int file, int address, int value) {
        values.setRecord(file, address, value);
    }
}
