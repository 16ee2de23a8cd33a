/*
 * Checked exception carrying only a message, for invalid algorithm parameters.
 */
package algo.crypto;

/** 算法参数错误 */
public class ParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParameterException(String message) {
		super(message);
	}
}
