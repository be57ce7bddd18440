package ru.cg.webbpm.modules.resources.api;

/**
 * Thrown when a resource can't be found, read or decoded.
 */
public class ResourceException extends RuntimeException {

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
