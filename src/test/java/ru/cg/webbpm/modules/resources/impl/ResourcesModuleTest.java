/*
 * Builds a Spring context over the resources implementation package, with any given processors
 * added as singletons. It checks that ResourceProvider reads the resources-1.0 folder by path,
 * extension and name pattern. It also checks how processChanges dispatches changed and deleted
 * names to multi and single processors. Multi and Single record their calls in fields that are
 * read after the context is closed.
 */
package ru.cg.webbpm.modules.resources.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import ru.cg.webbpm.modules.resources.api.MultiResourceProcessor;
import ru.cg.webbpm.modules.resources.api.ResourceException;
import ru.cg.webbpm.modules.resources.api.ResourceFile;
import ru.cg.webbpm.modules.resources.api.ResourceProvider;
import ru.cg.webbpm.modules.resources.api.SingleResourceProcessor;

class ResourcesModuleTest {

	/**
	 * Expected text of resources-1.0/a.json, trailing newline included.
	 */
	private static final String A_JSON = "{\"a\": 1}\n";

	@Test
	void readsOneResourceByPath() throws Exception {
		try (AnnotationConfigApplicationContext context = context()) {
			ResourceProvider provider = context.getBean(ResourceProvider.class);
			String path = "resources-1.0/a.json";
			assertEquals(A_JSON, new String(provider.getResourceAsBytesByPath(path), StandardCharsets.UTF_8));
			try (InputStream stream = provider.getResourceAsStreamByPath(path)) {
				assertEquals(A_JSON, new String(stream.readAllBytes(), StandardCharsets.UTF_8));
			}
			try (InputStream stream = provider.getResourceAsUrlByPath(path).openStream()) {
				assertEquals(A_JSON, new String(stream.readAllBytes(), StandardCharsets.UTF_8));
			}
			// A missing path throws rather than returning null or an empty array.
			assertThrows(ResourceException.class, () -> provider.getResourceAsBytesByPath("resources-1.0/missing.json"));
		}
	}

	@Test
	void findsByExtensionOnlyInsideResourcesFolder() {
		try (AnnotationConfigApplicationContext context = context()) {
			Collection<URL> urls = context.getBean(ResourceProvider.class).getResourcesAsUrlByExt("json");
			Set<String> names = new TreeSet<>();
			// Only the last path segment is kept, so the check does not depend on where the folder
			// lies on the classpath. The TreeSet would fold two equal names into one.
			urls.forEach(url -> names.add(url.getPath().substring(url.getPath().lastIndexOf('/') + 1)));
			assertEquals(Set.of("a.json", "b.json"), names);
		}
	}

	@Test
	void findsFilesByPatternWithPathAndContent() {
		try (AnnotationConfigApplicationContext context = context()) {
			// "-form.xml" is matched against the end of the name, so only x-form.xml qualifies.
			List<ResourceFile> files = new ArrayList<>(context.getBean(ResourceProvider.class).getResourceFilesByPattern("-form.xml"));
			assertEquals(1, files.size());
			// The actual path is passed as the failure message.
			assertTrue(files.get(0).getPath().endsWith("/resources-1.0/x-form.xml"), files.get(0).getPath());
			assertArrayEquals("<form/>\n".getBytes(StandardCharsets.UTF_8), files.get(0).getContent());
		}
	}

	@Test
	void startsWithNoProcessorBeans() {
		try (AnnotationConfigApplicationContext context = context()) {
			ResourceProcessorHandler handler = context.getBean(ResourceProcessorHandler.class);
			// With no arguments, context() registers no processors, so both lists are empty.
			assertTrue(handler.getMultiResourceProcessors().isEmpty());
			assertTrue(handler.getSingleResourceProcessors().isEmpty());
		}
	}

	@Test
	void multiProcessorRunsOnceWhenAnyNameMatches() {
		Multi json = new Multi(".json");
		Multi xml = new Multi(".xml");
		try (AnnotationConfigApplicationContext context = context(json, xml)) {
			PluginHelper.getInstance(context.getBean(ResourceProcessorHandler.class))
				.processChanges(Set.of("a.txt"), Set.of("old.json", "gone.json"));
		}
		assertEquals(1, json.runs);
		assertEquals(0, xml.runs);
	}

	@Test
	void singleProcessorsGetEachMatchingChangedNameDespiteAFailingOne() {
		Single failing = new Single("a.json", true);
		Single json = new Single(".json", false);
		try (AnnotationConfigApplicationContext context = context(failing, json)) {
			PluginHelper.getInstance(context.getBean(ResourceProcessorHandler.class))
				.processChanges(Set.of("a.json", "b.json", "c.xml"), Set.of("old.json"));
		}
		// The failing processor throws on its one name, and json still gets both of its names.
		assertEquals(List.of("a.json"), failing.names);
		// A TreeSet drops the order, which Set.of does not fix. The deleted "old.json" ends with
		// ".json" but is absent, so single processors get only changed names.
		assertEquals(Set.of("a.json", "b.json"), new TreeSet<>(json.names));
	}

	private static AnnotationConfigApplicationContext context(Object... processors) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		for (int i = 0; i < processors.length; i++) {
			// Singletons are registered before the scan and refresh under distinct names
			// "processor0", "processor1" and so on, so the handler finds them.
			context.getBeanFactory().registerSingleton("processor" + i, processors[i]);
		}
		context.scan("ru.cg.webbpm.modules.resources.impl");
		context.refresh();
		// The caller owns the context and must close it.
		return context;
	}

	private static class Multi implements MultiResourceProcessor {

		private final String pattern;
		private int runs;

		Multi(String pattern) {
			this.pattern = pattern;
		}

		@Override
		public String getResourcePattern() {
			return pattern;
		}

		@Override
		public void process() {
			// Counts each call so a test can assert how many times it ran.
			runs++;
		}
	}

	/**
	 * Records each name it gets, and throws after recording when failing.
	 */
	private static class Single implements SingleResourceProcessor {

		private final String pattern;
		private final boolean failing;
		private final List<String> names = new ArrayList<>();

		Single(String pattern, boolean failing) {
			this.pattern = pattern;
			this.failing = failing;
		}

		@Override
		public String getResourcePattern() {
			return pattern;
		}

		@Override
		public void process(String fileName) {
			// The name is recorded before the throw, so a failing call still shows up in names.
			names.add(fileName);
			if (failing) {
				throw new IllegalStateException("failed on " + fileName);
			}
		}
	}
}
