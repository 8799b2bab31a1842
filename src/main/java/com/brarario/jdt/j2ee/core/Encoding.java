package com.brarario.jdt.j2ee.core;

import java.nio.charset.Charset;

/**
 * The page encodings offered by the new-JSP wizard: the charsets this Java runtime supports.
 */
public class Encoding {
	public static String[] getEncodings() {
		return Charset.availableCharsets().keySet().toArray(new String[0]);
	}
}
