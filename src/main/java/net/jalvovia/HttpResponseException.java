/*
 * Checked exception for a rejected GET status or oversized content length.
 */
package net.jalvovia;

public class HttpResponseException extends Exception {

	public HttpResponseException(String message) {
		super(message);
	}
}
