package app.okio;

/**
 * The timeout of a sink or source. None is enforced.
 */
public class Timeout {
}
