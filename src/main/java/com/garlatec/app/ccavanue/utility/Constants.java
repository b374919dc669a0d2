/*
 * Holds two gateway endpoint addresses and the ampersand and equals-sign strings as shared
 * constants.
 */
package com.garlatec.app.ccavanue.utility;

public class Constants {

    public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";
    public static final String JSON_URL = "https://secure.ccavenue.com/transaction/transaction.do";
    public static final String PARAMETER_SEP = "&";
    public static final String PARAMETER_EQUALS = "=";
}
