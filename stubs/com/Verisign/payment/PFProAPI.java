// Stand-in for the Payflow Pro client library and its gateway, which can't be reached here:
// it opens no connection and answers a sale itself.
package com.Verisign.payment;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.validator.routines.checkdigit.LuhnCheckDigit;

public class PFProAPI {

	// There is no connection to open or close, so the context values are not kept.
	public void SetCertPath(String certPath) {
	}

	public void CreateContext(String hostName, int hostPort, int timeOut, String proxyAddress, int proxyPort, String proxyLogon, String proxyPassword) {
	}

	public void DestroyContext() {
	}

	// Takes and answers a "KEY=value&KEY=value" list.
	public String SubmitTransaction(String paramList) {
		final Map<String, String> request = new HashMap<>();
		for (String pair : paramList.split("&")) {
			final String[] keyValue = pair.split("=", 2);
			request.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
		for (String key : new String[] {"VENDOR", "USER", "PWD"}) {
			final String value = request.getOrDefault(key, "");
			if (value.equals("") || value.equals("null")) return "RESULT=1&RESPMSG=User authentication failed";
		}
		if (!LuhnCheckDigit.LUHN_CHECK_DIGIT.isValid(request.getOrDefault("ACCT", ""))) return "RESULT=23&RESPMSG=Invalid account number";
		if (!request.getOrDefault("EXPDATE", "").matches("(0[1-9]|1[0-2])\\d\\d")) return "RESULT=24&RESPMSG=Invalid expiration date";
		if (new BigDecimal(request.getOrDefault("AMT", "0")).signum() <= 0) return "RESULT=4&RESPMSG=Invalid amount";
		return "RESULT=0&RESPMSG=Approved&AUTHCODE=" + String.format("%06d", Math.floorMod(paramList.hashCode(), 1000000));
	}
}
