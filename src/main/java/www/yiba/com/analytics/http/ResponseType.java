package www.yiba.com.analytics.http;

/**
 * Outcome of an HTTP call: OK for a 200 answer, TIMEOUT when the connection or the read timed
 * out, FAIL for any other answer or error.
 */
public enum ResponseType {
    OK,
    FAIL,
    TIMEOUT
}
