package asi.diff;

/**
 * Line diff of two texts by longest common subsequence. compute gives the chain of hunks in file
 * order (in reverse order when reverse is true), or null when the texts are equal.
 */
public class LineDiff {

	private String[] a;

	private String[] b;

	public LineDiff(String[] a, String[] b) {
		this.a = a;
		this.b = b;
	}

	public DiffHunk compute(boolean reverse) {
		int n = a.length, m = b.length;
		int pre = 0;
		while (pre < n && pre < m && a[pre].equals(b[pre]))
			pre++;
		// The common prefix and suffix are cut off first, so the table covers only the changed
		// middle. The suffix loop stops at n - pre and m - pre, so it never overlaps the prefix.
		int suf = 0;
		while (suf < n - pre && suf < m - pre && a[n - 1 - suf].equals(b[m - 1 - suf]))
			suf++;
		int n1 = n - pre - suf, m1 = m - pre - suf;
		// lcs[i][j]: length of the common subsequence of the middle parts from a[pre+i] and b[pre+j]
		int[][] lcs = new int[n1 + 1][m1 + 1];
		for (int i = n1 - 1; i >= 0; i--)
			for (int j = m1 - 1; j >= 0; j--)
				lcs[i][j] = a[pre + i].equals(b[pre + j]) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);

		DiffHunk head = null, tail = null;
		int i = 0, j = 0;
		while (i < n1 || j < m1) {
			if (i < n1 && j < m1 && a[pre + i].equals(b[pre + j])) {
				i++;
				j++;
				continue;
			}
			int i0 = i, j0 = j;
			while ((i < n1 || j < m1) && !(i < n1 && j < m1 && a[pre + i].equals(b[pre + j]))) {
				// On a tie the step goes through a, so within a run of changes the lines of a are
				// consumed before those of b. When b is used up (j >= m1), only i can advance.
				if (j >= m1 || (i < n1 && lcs[i + 1][j] >= lcs[i][j + 1]))
					i++;
				else
					j++;
			}
			// Offsets are absolute indexes into a and b, because pre is added back. The counts are
			// lines taken from a and from b. For example, a = [x, y, z] and b = [x, q, z] give one
			// hunk (1, 1, 1, 1).
			DiffHunk h = new DiffHunk(pre + i0, pre + j0, i - i0, j - j0, null);
			if (reverse) {
				h.next = head;
				head = h;
			} else {
				if (tail == null)
					head = h;
				else
					tail.next = h;
				tail = h;
			}
		}
		// Null when no hunk was found, which happens only when the texts are equal.
		return head;
	}
}
