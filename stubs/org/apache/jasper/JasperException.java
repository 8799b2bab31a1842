/*
 * Stand-in for Apache Jasper's org.apache.jasper.JasperException, written from this plug-in's callers
 * (thrown by the JSP parser and translator, caught by the JSP editor and WebModule).
 */
package org.apache.jasper;

import javax.servlet.ServletException;

public class JasperException extends ServletException {

	public JasperException(String msg) {
		super(msg);
	}

	public JasperException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
