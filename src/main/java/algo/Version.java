/*
 * Holds a fixed text banner for the library and exposes it two ways: main prints it to standard
 * output, and getVersion returns the same constant string to callers.
 */
package algo;

public class Version {
	static final String VERSION = "/**************************************\n" +
								  " *  软算法库                                                                      *\n" +
								  " *                                    *\n" +
								  " *       by: authorxx                 *\n" +
								  " *     time: 2012-8-25                *\n" +
								  " *  version: v0.0.1                   *\n" +
								  " *  company: xxx                      *\n" +
								  " *                                    *\n" +
								  " **************************************/";
	
	public static void main(String[] args) {
		System.out.println(VERSION);
	}
	
	public static String getVersion() {
		return VERSION;
	}
}
