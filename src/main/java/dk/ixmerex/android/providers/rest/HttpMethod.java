/*
 * Lists the verbs whose enum names openConnection sends as the request method.
 */
package dk.ixmerex.android.providers.rest;

public enum HttpMethod {
	GET,
	POST,
	PUT,
	COPY,
	DELETE,
	MOVE
}
