/*
 * Prints the hard-coded version name "1.0.0" to standard output.
 */
package air.ling;

public class GetVersionCode {
	public static void main(String[] args) {
		String versionName="1.0.0";
		System.out.println(versionName);
	}
}
