package asi.edms.data;

import java.util.Comparator;

/**
 * Only pairs of DocumentInfo objects are ordered; any other pair compares as equal.
 */
public class RankComparator implements Comparator {

	/**
	 * Orders DocumentInfo objects by parent id; other objects compare equal.
	 */
	public int compare(Object o1, Object o2) {

		int result = 0;
		if (o1 instanceof DocumentInfo && o2 instanceof DocumentInfo) {
			int r1 = ((DocumentInfo) o1).getParentId();
			int r2 = ((DocumentInfo) o2).getParentId();

			// Uses comparisons rather than subtracting, so large parent ids of opposite sign
			// cannot overflow.
			if (r1 > r2) {
				result = 1;
			} else if (r1 < r2) {
				result = -1;
			}
		}
		return result;
	}

}
