/*
 * Collects every MultiResourceProcessor and SingleResourceProcessor bean for PluginHelper to
 * fetch. Optional injection lets startup succeed when no bean of a kind exists, and the list is
 * then empty rather than null, so callers can stream it without checks. Both lists are fixed at
 * construction and returned as stored.
 */
package ru.cg.webbpm.modules.resources.impl;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.resources.api.MultiResourceProcessor;
import ru.cg.webbpm.modules.resources.api.SingleResourceProcessor;

@Component
public class ResourceProcessorHandler {

	private final List<MultiResourceProcessor> multiResourceProcessors;
	private final List<SingleResourceProcessor> singleResourceProcessors;

	@Autowired
	public ResourceProcessorHandler(
            Optional<List<MultiResourceProcessor>> multiResourceProcessors,
            Optional<List<SingleResourceProcessor>> singleResourceProcessors) {
		// Collections.emptyList is immutable, so a kind with no beans cannot be added to
		// afterwards.
		this.multiResourceProcessors = multiResourceProcessors.orElse(Collections.emptyList());
		this.singleResourceProcessors = singleResourceProcessors.orElse(Collections.emptyList());
	}

	public List<MultiResourceProcessor> getMultiResourceProcessors() {
		return multiResourceProcessors;
	}

	public List<SingleResourceProcessor> getSingleResourceProcessors() {
		return singleResourceProcessors;
	}
}
