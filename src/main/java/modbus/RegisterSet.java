package modbus;

/**
 * The holding register entries a master polls, reads and writes, and their
 * values. An entry starts at an address and takes one word or more.
 */
public interface RegisterSet {
	/**
	 * @return the number of entries from address that follow on without a gap,
	 *         share the first entry's poll write flag and whose words fit the
	 *         byte budget count; with singleExtra at least 1.
	 */
	int getMaxCount(int address, int count, boolean singleExtra);

	/** @return the start addresses of the entries, ascending. */
	int[] getPollAddresses();

	/** @return true if polling writes the entry at address; code 2 if none starts there. */
	boolean isWriteAddress(int address) throws ModbusException;

	/** @return the number of words that count entries from address take. */
	int getWordCount(int address, int count);

	/** @return the values of the words from address. */
	int[] getWords(int address, int words);

	/** Stores the values of the words from address. */
	void setWords(int address, int[] words);
}
