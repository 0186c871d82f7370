/*
 * Runs GetVersionCode.main with System.out captured and checks that it prints exactly the
 * manifest's versionName, which must be 1.0.0, followed by one line separator.
 */
package air.ling;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class GetVersionCodeTest {

	@Test
	public void printsTheManifestsVersionName() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream system = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			// Restored in finally so a failing main leaves later tests printing normally.
			System.setOut(system);
		}
		String versionName = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml")).getDocumentElement().getAttribute("android:versionName");
		assertEquals("1.0.0", versionName);
		assertEquals(versionName + System.lineSeparator(), out.toString());
	}
}
