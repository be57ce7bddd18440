package ru.cg.webbpm.modules.resources.api;

/**
 * Reprocesses all its resources at once when any changed or deleted file name ends with its pattern.
 */
public interface MultiResourceProcessor {

	String getResourcePattern();

	void process();
}
