package modbus;

/**
 * The holding register entries a master polls, reads and writes, and their
 * values. An entry starts at an address and takes one word or more.
 */
public interface RegisterSet {
    /**
     * @param address the address of the first entry.
     * @param count the byte budget of the request.
     * @param singleExtra true to answer at least 1.
     * @return the number of entries from address that follow on without a
     *         gap, share the first entry's poll write flag and whose words fit
     *         the budget.
     */
    int getMaxCount(int address, int count, boolean singleExtra);

    /** @return the start addresses of the entries, ascending. */
    int[] getPollAddresses();

    /**
     * @param address the start address of an entry.
     * @return true if polling writes the entry.
     * @throws ModbusException with code 2 if no entry starts there.
     */
    boolean isWriteAddress(int address) throws ModbusException;

    /** @return the number of words that count entries from address take. */
    int getWordCount(int address, int count);

    /** @return the values of the words from address. */
    int[] getWords(int address, int words);

    /** Stores the values of the words from address. */
    void setWords(int address, int[] words);
}
