/*
 * Charges a credit card through the Payflow Pro gateway via PFProAPI, as a stored procedure that
 * needs no database connection. executeProcedureWithParameters copies the six positional
 * parameters into instance fields. It then lays preference-file settings over the constructor
 * defaults and builds a "KEY=value&KEY=value" request from those fields. The request is sent
 * inside a context that is destroyed even when submission fails. The reply is split into a table
 * whose RESPMSG and AUTHCODE entries, with the raw reply, form the result. Request data lives in
 * fields during a call, so calls on one instance must not overlap.
 */
import com.Verisign.payment.PFProAPI;
import com.openbase.pref.OB_PreferenceManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class VerisignTransaction extends OpenBaseProcedure {

	/**
	 * A relative default, replaced only by a non-empty "certPath" preference.
	 */
	protected String certPath = "certs";
	protected String trxType,tender;
	protected String partner,vendor,user,password,hostName = "test-payflow.verisign.com";
	protected String acct,expDate,amount,street,zip;
	protected String proxyAddress,proxyLogon,proxyPassword;
	protected Integer hostPort,timeOut,proxyPort;

/**
 * Proxy fields start as empty strings and port 0, so CreateContext gets non-null values when the
 * preference file names no proxy.
 */
public VerisignTransaction() {
	super();
	trxType = "S";
	tender = "C";
	partner = "VeriSign";
	proxyAddress = "";
	proxyLogon = "";
	proxyPassword = "";
	hostPort = new Integer (443);
	timeOut = new Integer (60);
	proxyPort = new Integer (0);
}

public void freeMemory() throws SQLException {
	// nothing to release
}

/**
 * This procedure is not registered.
 *
 * @return boolean false
 */

public boolean needsToBeRegistered() {
	return false;
}
public String getProcedureType() {
	return "returnsResult";
}
/**
 * Describes the input and output parameters of this stored procedure.
 */

public void defineParamDescription() {
// IN ARGS
	addParamDescription("creditCardNumber","The credit card's number.");
	addParamDescription("expDate","The card holder's 'expDate' should be like '0203' for Feb 2003." );
	addParamDescription("amount", "The 'amount' for the transaction (like '15.86' for $15.86).");
	addParamDescription("street", "The user's street is an optional parameter." );
	addParamDescription("zip", "The user's zip code is a 5 to 9 digits string and is an optional parameter." );
	addParamDescription("pathToPreferenceFile","The absolute path to the preferences file containing the Verisign account info.");
// OUT ARGS
	addParamDescription("status", "Returns the execution status of this stored procedure." ,3);
	addParamDescription("authorization", "Returns the authorization code if the information provided is correct.",3);
	addParamDescription("remarks", "Returns the full status returned by VeriSign or any error found.",3);
}

public boolean requiresDatabaseConnection() {
	return false;
}

/**
	Submit the transaction to VeriSign and return a new Vector containing
	the status, the authorization code and the full result string.
	On error the Vector holds "Error", the error message and an empty string.
*/

public Vector executeProcedureWithParameters(Vector params, Connection conn) throws Exception {
	Vector result = new Vector();
	String resultStatus = null;
	PFProAPI pn = new PFProAPI();

	try {
		// Positions follow defineParamDescription's input order, 0 to 5. A shorter Vector throws
		// here, and the catch below turns that into an "Error" result.
		acct = (String) params.elementAt(0);
		expDate = (String) params.elementAt(1);
		amount = (String) params.elementAt(2);
		street = (String) params.elementAt(3);
		zip = (String) params.elementAt(4);
		String preferencesFile = (String) params.elementAt(5);
		// Must run before SetCertPath and CreateContext, because it sets certPath, hostName,
		// timeOut and the proxy fields those calls read.
		getPreferencesFromFile(preferencesFile);
		pn.SetCertPath(certPath);
		pn.CreateContext(hostName,hostPort, timeOut,proxyAddress, proxyPort, proxyLogon,  proxyPassword);
		try {
			resultStatus = pn.SubmitTransaction(buildParamList());
		} finally {
			pn.DestroyContext();
		}
		// A reply lacking RESPMSG or AUTHCODE puts null into the result. A null reply throws while
		// parsing and lands in the catch.
		Hashtable resultDict = getResultStatus(resultStatus);
	// returning results
		result.addElement(resultDict.get("RESPMSG"));	// we return the status of the credit card authorization
		result.addElement(resultDict.get("AUTHCODE")); // we return the authorization code
		result.addElement(resultStatus); 						// finally the full status of the execution

	} catch(Exception e) {
		// Both paths return exactly three elements, so callers can index 0 to 2 without checking
		// the size.
		result.addElement("Error");
		result.addElement(OBStoredProcedure.getErrorFromException(e));
		result.addElement("");
		e.printStackTrace();
	}
	return result;
}


/**
 * Keeps only digits and dots, then rounds half-up to two places. For example, "$1,234.567" becomes
 * "1234.567", then "1234.57", and "15" becomes "15.00". A minus sign is dropped, so "-5" gives
 * "5.00". Input with no digits, or with two dots, makes BigDecimal throw NumberFormatException.
 */
protected String getFormattedAmount(String amount) {
	final int length = amount.length();
	final StringBuffer buffer = new StringBuffer(length);
	for (int i=0; i<length; ++i) {
		char c = amount.charAt(i);
		if ( Character.isDigit(c) || c == '.') buffer.append(c);
	}
	amount = buffer.toString();
	BigDecimal bigDecimal = new BigDecimal(amount);
	bigDecimal = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP);
	return bigDecimal.toString();
}


// Parses a "KEY=value&KEY=value" response into a dictionary.
private Hashtable getResultStatus(final String resultStatus) {
	// Each pass reads the key up to the next '=' and the value up to the next '&'. The last pair
	// runs to the end of the string. For example, "RESULT=0&RESPMSG=Approved" gives RESULT→0 and
	// RESPMSG→Approved. A repeated key keeps its last value, and a segment without '=' makes
	// substring throw.
	int startIndex = 0;
	boolean keepGoing = true;
	final Hashtable resultDictionary = new Hashtable();
	while (keepGoing) {
		final int equalIndex = resultStatus.indexOf('=',startIndex);
		final String aKey = resultStatus.substring(startIndex,equalIndex);
		final int andIndex = resultStatus.indexOf('&',equalIndex);
		final String aValue;
		if (andIndex != -1) {
			aValue = resultStatus.substring(equalIndex+1,andIndex);
			startIndex = andIndex+1;
		} else {
			aValue = resultStatus.substring(equalIndex+1);
			keepGoing = false;
		}
		resultDictionary.put(aKey,aValue);
	}
	return resultDictionary;
}


/**
 * Any failure to open the file is rethrown with the file name. vendor, user and password are taken
 * as stored, even null. hostName, certPath and partner change only when non-empty, and the rest
 * change whenever present. timeOut and proxyPort must be stored as Integer, or the cast throws.
 */
private void getPreferencesFromFile(final String fileName) throws Exception {
	OB_PreferenceManager preferences;
	try {
		preferences = new OB_PreferenceManager(fileName);
	} catch (Exception e) {
		throw new Exception ("Can not open preference file '" + fileName + "'");
	}
	vendor = (String) preferences.get("vendor");
	user = (String) preferences.get("user");
	password = (String) preferences.get("password");
	Object pref;
	pref = preferences.get("hostName");
	if (pref != null && !pref.equals("")) hostName = (String) pref;
	pref = preferences.get("certPath");
	if (pref != null && !pref.equals("")) certPath = (String) pref;
	pref = preferences.get("partner");
	if (pref != null && !pref.equals("")) partner = (String) pref;
	pref = preferences.get("timeOut");
	if (pref != null) timeOut = (Integer) pref;
	pref = preferences.get("proxyAddress");
	if (pref != null) proxyAddress = (String) pref;
	pref = preferences.get("proxyLogon");
	if (pref != null) proxyLogon = (String) pref;
	pref = preferences.get("proxyPassword");
	if (pref != null) proxyPassword = (String) pref;
	pref = preferences.get("proxyPort");
	if (pref != null) proxyPort = (Integer) pref;
}

/**
 * STREET and ZIP are sent only when non-empty. USER, ACCT, EXPDATE, STREET and ZIP pass through
 * filterString, and AMT goes through getFormattedAmount.
 */
private String buildParamList() {
	final StringBuffer buffer = new StringBuffer(256);
	buffer.append("TRXTYPE=").append(trxType);
	buffer.append("&TENDER=").append(tender);
	buffer.append("&PARTNER=").append(partner);
	buffer.append("&VENDOR=").append(vendor);
	buffer.append("&USER=").append(filterString(user));
	buffer.append("&PWD=").append(password);
	buffer.append("&ACCT=").append(filterString(acct));
	buffer.append("&EXPDATE=").append(filterString(expDate));
	buffer.append("&AMT=").append(getFormattedAmount(amount));
	if (street!=null && !street.equals("")) buffer.append("&STREET=").append(filterString(street));
	if (zip!=null && !zip.equals("")) buffer.append("&ZIP=").append(filterString(zip));
	return buffer.toString();
}

// Removes characters that would break the parameter list.
private String filterString(final String rawString) {
	// Null is returned unchanged. Otherwise ampersands and both quote marks are dropped, so
	// "O'Neil & Co" becomes "ONeil  Co".
	if (rawString == null) return rawString;
	final int length = rawString.length();
	final StringBuffer buffer = new StringBuffer(length);
	for (int i=0; i<length; ++i) {
		final char c = rawString.charAt(i);
		if ( c!= '&' && c!='"' && c!= '\'') buffer.append(c);
	}
	return buffer.toString();
}

}
