package unnamed;

/**
 * Reports exceptions that the loaders catch.
 */
public class ErrorLogger {
	public static void log(Throwable t) {
		t.printStackTrace();
	}
}
