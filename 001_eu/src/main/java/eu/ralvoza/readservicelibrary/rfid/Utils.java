/*
 * Static helpers for an integer percentage within a range and for null-tolerant equality.
 */
package eu.ralvoza.readservicelibrary.rfid;

public class Utils {
	     /**
	      * Uses integer division, so x 25, min 10, max 30 gives 1500 / 20 = 75; an empty or
	      * inverted range gives 0, and x outside the range gives a result below 0 or above 100.
	      */
	     public static int scaledPercentage(int x, int min, int max) {
		 return ((max - min) <=0 ? 0 : ((x - min) * 100) / (max - min));
	 }

		// CONFRONTA STRINGHE
		public static boolean equalString(String value1, String value2) {
			// Treats null and the empty string as equal in either order, and otherwise defers to
			// equalsObject.
			if (value1 == null && "".equals(value2))
				return true;
			if ("".equals(value1) && value2 == null)
				return true;
			return equalsObject(value1, value2);
		}

		// CONFRONTA OGGETTI
		public static boolean equalsObject(Object value1, Object value2) {
			// The same reference, including both null, counts as equal; a null first value with a
			// non-null second does not.
			if (value1 == value2)
				return true;
			if (value1 != null)
				return value1.equals(value2);
			else
				return false;
		}
}
