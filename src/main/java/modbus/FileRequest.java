package modbus;

/**
 * A run of file entries that one request covers.
 */
public final class FileRequest {
	private final int file;
	private final int base;
	private final int count;

	/**
	 * @param file the file number.
	 * @param base the first record number.
	 * @param count the number of entries.
	 */
	public FileRequest(int file, int base, int count) {
		this.file = file;
		this.base = base;
		this.count = count;
	}

	/** @return the file number. */
	public final int getFile() {
		return file;
	}

	/** @return the first record number. */
	public final int getBase() {
		return base;
	}

	/** @return the number of entries. */
	public final int getCount() {
		return count;
	}
}
