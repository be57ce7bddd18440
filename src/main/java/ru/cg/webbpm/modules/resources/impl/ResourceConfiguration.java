/*
 * Registers the resolver DefaultResourceProvider uses to expand "classpath:" and "classpath*:"
 * locations containing Ant-style wildcards such as "**".
 */
package ru.cg.webbpm.modules.resources.impl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

@Configuration
public class ResourceConfiguration {

	@Bean
	public ResourcePatternResolver patternResolver() {
		return new PathMatchingResourcePatternResolver();
	}
}
