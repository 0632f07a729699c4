/*
 * Exercises VerisignSale against the stub gateway and the stub preferences reader. It drives the
 * sale the way OBStoredProcedure's main does: defineParamDescription first, then
 * executeProcedureWithParameters with six string inputs and no connection. Each test writes its
 * own property-list preferences file into a temporary folder. Results are checked as a
 * three-element Vector of status, authorization and remarks; on an approval or decline, remarks
 * holds the gateway's raw reply.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VerisignSaleTest {

	@Rule public TemporaryFolder folder = new TemporaryFolder();

	private String preferences(String entries) throws Exception {
		final File file = folder.newFile();
		// vendor, user and password are always present, so that a sale can pass the stub's
		// authentication check; entries adds the keys under test inside the same dict.
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
			+ "<key>vendor</key><string>v</string><key>user</key><string>u</string><key>password</key><string>p</string>"
			+ entries + "</dict></plist>");
		return file.getPath();
	}

	private Vector sell(VerisignSale sale, String card, String amount, String preferencesFile) throws Exception {
		sale.defineParamDescription();
		// Inputs in declared order are card, expiry "1228" (month 12, which the stub's MMYY check
		// accepts), amount, an empty street and zip, and the preferences path. The connection is
		// null because the sale reports that it needs none.
		return sale.executeProcedureWithParameters(new Vector(Arrays.asList(card, "1228", amount, "", "", preferencesFile)), null);
	}

	@Test public void chargesACard() throws Exception {
		final String file = preferences("<key>timeOut</key><integer>30</integer>");
		final Vector first = sell(new VerisignSale(), "4111111111111111", "15.86", file);
		assertEquals("Approved", first.elementAt(0));
		assertTrue(((String) first.elementAt(1)).matches("\\d{6}"));
		assertEquals("RESULT=0&RESPMSG=Approved&AUTHCODE=" + first.elementAt(1), first.elementAt(2));
		// The stub derives the code from the whole request's hash mod 1,000,000, so a different
		// card changes it.
		assertNotEquals(first.elementAt(1), sell(new VerisignSale(), "5555555555554444", "15.86", file).elementAt(1));
		assertEquals(Arrays.asList("Invalid account number", null, "RESULT=23&RESPMSG=Invalid account number"),
			sell(new VerisignSale(), "4111111111111112", "15.86", file));
	}

	@Test public void reportsFailures() throws Exception {
		assertEquals(Arrays.asList("Error", "Can not open preference file 'missing.plist'", ""),
			sell(new VerisignSale(), "4111111111111111", "15.86", "missing.plist"));
		assertEquals("Error", sell(new VerisignSale(), "4111111111111111", "$", preferences("")).elementAt(0));
		// A <string> timeOut comes back from the reader as a String, not an Integer, so the sale's
		// cast fails and the message lands in the second element.
		final Vector wrongType = sell(new VerisignSale(), "4111111111111111", "15.86", preferences("<key>timeOut</key><string>30</string>"));
		assertEquals("Error", wrongType.elementAt(0));
		assertTrue(((String) wrongType.elementAt(1)).contains("cannot be cast"));
	}

	@Test public void describesItself() {
		final VerisignSale sale = new VerisignSale();
		sale.defineParamDescription();
		assertEquals(Arrays.asList("creditCardNumber", "expDate", "amount", "street", "zip", "pathToPreferenceFile", "status", "authorization", "remarks"), sale.paramNames);
		// 1 is DatabaseMetaData.procedureColumnIn and 3 is procedureColumnResult.
		assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 3, 3, 3), sale.paramTypes);
		assertEquals("returnsResult", sale.getProcedureType());
		assertFalse(sale.needsToBeRegistered());
		assertFalse(sale.requiresDatabaseConnection());
	}

	@Test public void readsPreferencesAndAmounts() throws Exception {
		final VerisignSale sale = new VerisignSale();
		// An empty hostName falls back to the test gateway host.
		sell(sale, "4111111111111111", "15.86", preferences("<key>hostName</key><string></string><key>partner</key><string>PP</string>"));
		assertEquals("test-payflow.verisign.com", sale.hostName);
		assertEquals("PP", sale.partner);
		// The dollar sign and comma are dropped, and 1234.565 becomes 1234.57.
		assertEquals("1234.57", sale.getFormattedAmount("$1,234.565"));
		assertThrows(NumberFormatException.class, () -> sale.getFormattedAmount("1.2.3"));
	}
}
