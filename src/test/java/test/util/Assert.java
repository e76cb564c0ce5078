/*
 * Wraps JUnit's assertTrue and fail into comparison helpers for tests, each building a failure
 * message from the limit or expected value, the received value and a caller note. The equality
 * checks first run checkTypes, so a null or a differing class fails before equals is reached. The
 * range checks are built from the strict lesser and greater helpers. Overloads without a message
 * pass a fixed placeholder text instead.
 */
package test.util;

public class Assert {

	public static void AssertEqual(Object expectedValue, Object receivedValue) {
		// Delegates with a placeholder message, so failures from this overload carry no
		// test-specific context.
		AssertEqual(expectedValue, receivedValue, "comment missing!");
	}
	public static void AssertLesser(int limit, int receivedValue, String message) {
		// The compare is strict: limit 5 rejects a received 5 and accepts 4.
		org.junit.Assert.assertTrue("expected lesser than "+limit+", got "+receivedValue+"\n"+message,
				receivedValue < limit);
	}
	public static void AssertLesser(double limit, double receivedValue, String message) {
		// Same strict rule for doubles; a NaN received value fails, since every compare with NaN
		// is false.
		org.junit.Assert.assertTrue("expected lesser than "+limit+", got "+receivedValue+"\n"+message,
				receivedValue < limit);
	}
	@Deprecated
	public static void AssertLesser(int limit, int receivedValue) {
		AssertLesser(limit, receivedValue, "comment missing");
	}
	
	
	@Deprecated
	public static void AssertGreater(int limit, int receivedValue) {
		AssertGreater(limit, receivedValue, "comment missing");
	}
	public static void AssertGreater(int limit, int receivedValue, String message) {
		// Strict as well: limit 5 rejects 5 and accepts 6.
		org.junit.Assert.assertTrue("expected greater than "+limit+", got "+receivedValue+"\n"+message,
				receivedValue > limit);
	}
	public static void AssertGreater(double limit, double receivedValue, String message) {
		org.junit.Assert.assertTrue("expected greater than "+limit+", got "+receivedValue+"\n"+message,
				receivedValue > limit);
	}
	
	
	@Deprecated
	public static void AssertInRange(int min, int max, int receivedValue) {
		AssertInRange(min, max, receivedValue, "comment missing");
	}
	public static void AssertOutOfRange(int min, int max, int receivedValue) {
		// Both bounds count as inside, so min 2 and max 5 reject 2 through 5 and accept 1 or 6.
		org.junit.Assert.assertTrue("expected outside "+min+" to "+max+", got "+receivedValue,
				receivedValue < min || receivedValue > max);
	}
		
	public static void AssertNotEqual(Object expectedValue, Object receivedValue, String string) {
		checkTypes(expectedValue, receivedValue);
		// checkTypes has already failed on a null expected value, so the equals call here always
		// has a receiver.
		org.junit.Assert.assertTrue("expected !="+expectedValue+" got "+receivedValue+": "+string,!expectedValue.equals(receivedValue));
	}

	public static void AssertNotEqual(Object expectedValue, Object receivedValue) {
		AssertNotEqual(expectedValue, receivedValue, "comment missing");
	}


	/**
	 * The message is prefixed to the expected and received values.
	 */
	public static void AssertEqual(Object expectedValue, Object receivedValue, String message) {
		checkTypes(expectedValue, receivedValue);
		// The message comes first here, unlike AssertNotEqual, where the caller text is appended
		// after the values.
		org.junit.Assert.assertTrue(message+", expected ="+expectedValue+" got "+receivedValue, expectedValue.equals(receivedValue));
	}
	
	
	/**
	 * A length mismatch fails before any element is compared.
	 */
	public static void AssertEqual(String message, Object[] receivedValues, Object ... expectedValues){
		if(receivedValues.length!=expectedValues.length) 
			org.junit.Assert.fail("Incorrect number of expected values, should be "+receivedValues.length);
		for(int i=0; i<expectedValues.length; i++)
		{
			Object expectedValue = expectedValues[i];
			Object receivedValue = receivedValues[i];
			
			checkTypes(expectedValue, receivedValue);
		
			// The first unequal pair ends the loop with an AssertionError, so later elements are
			// not checked.
			AssertEqual(expectedValue , receivedValue, message);
		}	
	}

	/**
	 * Fails on a null argument or on differing runtime classes, so Integer 1 against Long 1 fails
	 * even before equals is called.
	 */
	protected static void checkTypes(Object expectedValue, Object receivedValue) {
		if(expectedValue==null)
			org.junit.Assert.fail("Incompatible types, expected value is null");
		
		if(receivedValue==null)
			org.junit.Assert.fail("Incompatible types, received value is null");

		if(!expectedValue.getClass().equals(receivedValue.getClass()))
			org.junit.Assert.fail("Incompatible types, expected:"+expectedValue.getClass().getSimpleName()+" got: "+receivedValue.getClass().getSimpleName());
	}

	/**
	 * Bounds are inclusive: the strict compares are shifted by one, so min 2 and max 5 accept 2
	 * through 5.
	 */
	public static void AssertInRange(int min, int max, int receivedValue, String message) {
		AssertLesser(max+1, receivedValue, message);
		AssertGreater(min-1, receivedValue, message);
	}
	
	/**
	 * Unlike the int version, both double bounds are exclusive.
	 */
	public static void AssertInRange(double min, double max, double receivedValue, String message) {
		// Double bounds are not shifted, so min 2.0 and max 5.0 reject both 2.0 and 5.0.
		AssertLesser(max, receivedValue, message);
		AssertGreater(min, receivedValue, message);
	}
}
