package com.garlatec.app.ccavanue.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ServiceUtility {

    /** "key=value&" with the value URL-encoded; a missing (null) value leaves the key out. */
    public static String addToPostParams(String paramKey, String paramValue) {
        if (paramValue == null) {
            return "";
        }
        try {
            return paramKey + Constants.PARAMETER_EQUALS + URLEncoder.encode(paramValue, "UTF-8")
                    + Constants.PARAMETER_SEP;
        } catch (UnsupportedEncodingException e) {
            return paramKey + Constants.PARAMETER_EQUALS + paramValue + Constants.PARAMETER_SEP;
        }
    }
}
