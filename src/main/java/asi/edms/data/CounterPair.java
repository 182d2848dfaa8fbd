package asi.edms.data;

/**
 * Holds two counters; only the third is readable, the second can be set but is never returned.
 */
public class CounterPair {
	private int second = 0;
	private int third = 0;

	public int getFile() {
		return third;
	}

	public void setFolder(int folder) {
		second = folder;
	}

	public void setFile(int file) {
		third = file;
	}
}
