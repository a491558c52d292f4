package cz.dalnevel.unitcheck.junit.holder;

/**
 * Carries a throwable out of the checked program; the native peer reads its fields by name.
 */
public class ThrowableHolder {

	/**
	 * The throwable's class and message, e.g. "java.lang.Exception: DDD".
	 */
	private final String message;
	private final ThrowableHolder cause;
	private final StackTraceElementHolder[] stackTrace;

	public ThrowableHolder(Throwable t) {
		message = t.toString();
		cause = t.getCause() != null ? new ThrowableHolder(t.getCause()) : null;
		StackTraceElement[] trace = t.getStackTrace();
		stackTrace = new StackTraceElementHolder[trace.length];
		for (int i = 0; i < trace.length; i++) {
			stackTrace[i] = new StackTraceElementHolder(trace[i]);
		}
	}

	/**
	 * A stack trace element whose file name has the package's directory, e.g. "org/junit/Assert.java".
	 */
	private static class StackTraceElementHolder {

		private final String className;
		private final String fileName;
		private final String methodName;
		private final int lineNumber;

		StackTraceElementHolder(StackTraceElement e) {
			className = e.getClassName();
			int dot = className.lastIndexOf('.');
			String dir = dot < 0 ? "" : className.substring(0, dot).replace('.', '/') + "/";
			fileName = e.getFileName() != null ? dir + e.getFileName() : null;
			methodName = e.getMethodName();
			lineNumber = e.getLineNumber();
		}
	}
}
