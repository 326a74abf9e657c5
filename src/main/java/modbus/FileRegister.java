package modbus;

import uk.co.norrotec.util.NumericType;

/**
 * An entry in a file of records, read and written with functions 20 and 21.
 */
public interface FileRegister {
	/** @return the file number. */
	int getFileNumber();

	/** @return the first record number. */
	int getAddress();

	/** @return the type of the value. */
	NumericType getType();
}
