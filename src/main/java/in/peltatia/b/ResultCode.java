/*
 * Integer outcome codes 0 to 5; SUCCESS is 0 and each other value names one distinct result,
 * compared by equality.
 */
package in.peltatia.b;

/**
 * Outcomes of the group store operations.
 */
public final class ResultCode {
	public static final int SUCCESS = 0;
	public static final int SAVE_FAILED = 1;
	public static final int ALREADY_EXISTS = 2;
	public static final int RENAMED = 3;
	public static final int NOT_FOUND = 4;
	public static final int REMOVED = 5;
}
