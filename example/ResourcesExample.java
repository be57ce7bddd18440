/*
 * Registers one processor of each kind as Spring beans next to the scanned resources module, then
 * prints resources found by extension, by name pattern and by one path. Afterwards it passes the
 * changed and deleted names to the module's change handling. The try-with-resources block closes
 * the context once main returns or throws. Arguments are read by position: args[0] through args[4]
 * must all be present.
 */
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import ru.cg.webbpm.modules.resources.api.MultiResourceProcessor;
import ru.cg.webbpm.modules.resources.api.ResourceException;
import ru.cg.webbpm.modules.resources.api.ResourceFile;
import ru.cg.webbpm.modules.resources.api.ResourceProvider;
import ru.cg.webbpm.modules.resources.api.SingleResourceProcessor;
import ru.cg.webbpm.modules.resources.impl.PluginHelper;
import ru.cg.webbpm.modules.resources.impl.ResourceProcessorHandler;

/**
 * Does a caller's part: registers two processors, reads resources and hands changes on.
 * Arguments: EXT PATTERN PATH CHANGED DELETED, the last two comma-separated file names (may be empty).
 */
public class ResourcesExample {

	public static void main(String[] args) {
		String ext = args[0];
		String pattern = args[1];
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			// Both registrations must come before refresh, so the module sees these processors
			// when it builds its beans.
			context.registerBean(PrintingProcessor.class, () -> new PrintingProcessor(pattern));
			context.registerBean(CountingProcessor.class,
					() -> new CountingProcessor(ext, context.getBean(ResourceProvider.class)));
			context.scan("ru.cg.webbpm.modules.resources.impl");
			context.refresh();

			ResourceProvider provider = context.getBean(ResourceProvider.class);
			provider.getResourcesAsUrlByExt(ext).forEach(url -> System.out.println("by extension: " + url));
			for (ResourceFile file : provider.getResourceFilesByPattern(pattern)) {
				System.out.println("by pattern: " + file.getPath() + " (" + file.getContent().length + " bytes)");
			}
			try {
				// A missing or unreadable path ends in the catch below and prints the message, so
				// the run goes on to process changes.
				System.out.println("by path: " + new String(provider.getResourceAsBytesByPath(args[2]), StandardCharsets.UTF_8));
			} catch (ResourceException e) {
				System.out.println("by path: " + e.getMessage());
			}

			// The handler is looked up only after refresh, so it knows both processors registered
			// above.
			PluginHelper.getInstance(context.getBean(ResourceProcessorHandler.class))
				.processChanges(names(args[3]), names(args[4]));
		}
	}

	private static Set<String> names(String list) {
		// An empty argument gives an empty set, because "".split(",") would give one empty name.
		// For example, "a.json,b.xml" gives {a.json, b.xml} in that order, and a repeated name is
		// kept once.
		return list.isEmpty() ? Set.of() : new LinkedHashSet<>(Arrays.asList(list.split(",")));
	}

	static class PrintingProcessor implements SingleResourceProcessor {

		private final String pattern;

		PrintingProcessor(String pattern) {
			this.pattern = pattern;
		}

		@Override
		public String getResourcePattern() {
			return pattern;
		}

		@Override
		public void process(String fileName) {
			System.out.println("single processor: " + fileName);
		}
	}

	static class CountingProcessor implements MultiResourceProcessor {

		private final String ext;
		private final ResourceProvider provider;

		CountingProcessor(String ext, ResourceProvider provider) {
			this.ext = ext;
			this.provider = provider;
		}

		@Override
		public String getResourcePattern() {
			// The pattern is built from the extension: "json" gives ".json", so any changed or
			// deleted name ending in ".json" triggers process().
			return "." + ext;
		}

		@Override
		public void process() {
			// Rereads every resource with the extension on each run, not only the changed ones.
			System.out.println("multi processor: read " + provider.getResourcesAsBytesByExt(ext).size() + " " + ext + " resources");
		}
	}
}
