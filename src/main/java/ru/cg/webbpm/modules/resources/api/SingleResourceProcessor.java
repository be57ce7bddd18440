package ru.cg.webbpm.modules.resources.api;

/**
 * Processes each changed file whose name ends with its pattern.
 */
public interface SingleResourceProcessor {

	String getResourcePattern();

	void process(String fileName);
}
