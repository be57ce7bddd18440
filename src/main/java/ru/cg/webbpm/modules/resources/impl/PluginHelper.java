/*
 * Sends a batch of changed and deleted resource names to the registered processors. A
 * multi-resource processor is rerun once in full when any changed or deleted name ends with its
 * pattern. A single-resource processor is called once for each changed name ending with its
 * pattern and never sees deletions. Processor lists come from ResourceProcessorHandler, and
 * matching is a plain suffix test, not a glob.
 */
package ru.cg.webbpm.modules.resources.impl;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.resources.api.MultiResourceProcessor;
import ru.cg.webbpm.modules.resources.api.SingleResourceProcessor;

public class PluginHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	private ResourceProcessorHandler resourceHandler;
	
	@Autowired
	public PluginHelper(ResourceProcessorHandler resourceHandler) {
		this.resourceHandler = resourceHandler;
	}

	/**
	 * Process changed resource files
	 */
	public void processChanges(Set<String> changed, Set<String> deleted) {
		List<MultiResourceProcessor> multiResourceProcessors = resourceHandler.getMultiResourceProcessors();
		// Multi processors run before single ones; nothing catches an exception thrown here, so it
		// stops the remaining processors and the log line.
		multiResourceProcessors.stream()
			.filter(processor -> isNeedRefreshMultiProcessor(processor, changed, deleted))
			.forEach(MultiResourceProcessor::process);

		List<SingleResourceProcessor> singleResourceProcessors = resourceHandler.getSingleResourceProcessors();
		singleResourceProcessors.stream()
			.filter(processor -> isNeedRefreshSingleProcessor(processor, changed))
			.forEach(processor -> applyChanges(processor, changed));
		
		LOGGER.info("WebbpmResources changed processed");
	}
	
	/**
	 * Creates a fresh helper on every call; no instance is kept.
	 */
	public static PluginHelper getInstance(ResourceProcessorHandler processorHandler) {
		return new PluginHelper(processorHandler);
	}

	private boolean isNeedRefreshMultiProcessor(MultiResourceProcessor processor, Set<String> changed, Set<String> deleted) {		
		String pattern = processor.getResourcePattern();
		return changed.stream().anyMatch(matchResource(pattern))
				|| deleted.stream().anyMatch(matchResource(pattern));
	}

	private boolean isNeedRefreshSingleProcessor(SingleResourceProcessor processor, Set<String> changed) {
		String pattern = processor.getResourcePattern();
		return changed.stream().anyMatch(matchResource(pattern));
	}

	private void applyChanges(SingleResourceProcessor processor, Set<String> changed) {
		// An exception from one processor is logged and skips its remaining names, while the other
		// single processors still run.
		try {
			String resourcePattern = processor.getResourcePattern();
			changed.stream()
				.filter(matchResource(resourcePattern))
				.forEach(processor::process);
		} catch (Exception e) {
			LOGGER.error("Can't apply changes with [{}] ", processor, e);
		}
	}
	
	private Predicate<String> matchResource(String pattern) {
		// Pattern ".json" matches "a/form.json" but not "form.json.bak"; an empty pattern matches
		// every name.
		return fileName -> fileName.endsWith(pattern);
	}
}
