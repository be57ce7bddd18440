/*
 * Looks up classpath resources, either one by exact path or many by extension or filename suffix,
 * and returns them as URLs, open streams, byte arrays or path-plus-content pairs. Every public
 * method first gets a URL from the injected resolver and then applies a converter. The two search
 * helpers share one pipeline that keeps only URLs whose decoded path contains the jar name built
 * in the constructor. I/O and decoding failures are rethrown as ResourceException with the path,
 * extension or pattern in the message.
 */
package ru.cg.webbpm.modules.resources.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.resources.api.ResourceException;
import ru.cg.webbpm.modules.resources.api.ResourceFile;
import ru.cg.webbpm.modules.resources.api.ResourceMetadataUtils;
import ru.cg.webbpm.modules.resources.api.ResourceProvider;

@Component
public class DefaultResourceProvider implements ResourceProvider {

	private final ResourcePatternResolver patternResolver;
	/**
	 * Substring that every search result's decoded path must contain; lookups by single path do
	 * not apply it.
	 */
	private String resourceJar;
	/**
	 * Single-path lookups use "classpath:", which resolves one location, while the searches use
	 * "classpath*:" to scan every classpath root.
	 */
	private static final String pathPrefix = "classpath:";

	@Autowired
	public DefaultResourceProvider(ResourcePatternResolver patternResolver) {
		this.patternResolver = patternResolver;
		this.resourceJar = "resources-" + ResourceMetadataUtils.RESOURCES_VERSION;
	}

	@Override
	public InputStream getResourceAsStreamByPath(String path) {
		URL url = getResourceAsUrlByPath(path);
		// Opens a new stream on each call; the caller owns it and must close it.
		return urlToInputStream(url);
	}

	@Override
	public byte[] getResourceAsBytesByPath(String path) {
		URL url = getResourceAsUrlByPath(path);
		return urlToByte(url);
	}

	@Override
	public URL getResourceAsUrlByPath(String path) {
		try {
			// getResource does not fail for a missing path; it is getURL that throws the
			// IOException, which becomes a ResourceException here.
			return patternResolver.getResource(pathPrefix + path).getURL();
		} catch (IOException e) {
			throw new ResourceException("Couldn't read resource " + path, e);
		}
	}

	@Override
	public Collection<InputStream> getResourcesAsStreamsByExt(String extension) {
		return findByExtension(extension, this::urlToInputStream);
	}

	@Override
	public Collection<byte[]> getResourcesAsBytesByExt(String extension) {
		return findByExtension(extension, this::urlToByte);
	}

	@Override
	public Collection<URL> getResourcesAsUrlByExt(String extension) {
		return findByExtension(extension);
	}

	@Override
	public Collection<InputStream> getResourcesAsStreamsByPattern(String pattern) {
		return findByPattern(pattern, this::urlToInputStream);
	}

	@Override
	public Collection<byte[]> getResourcesAsBytesByPattern(String pattern) {
		return findByPattern(pattern, this::urlToByte);
	}

	@Override
	public Collection<URL> getResourcesAsUrlByPattern(String pattern) {
		return findByPattern(pattern);
	}
	
	@Override
	public Collection<ResourceFile> getResourceFilesByPattern(String pattern) {
		return findByPattern(pattern, this::urlToResourceFile);
	}
	
	private Collection<URL> findByExtension(String extension) {
		return findByExtension(extension, url -> url);
	}

	private Collection<URL> findByPattern(String pattern) {
		return findByPattern(pattern, Function.identity());
	}

	private <T> Collection<T> findByExtension(String extension, Function<URL, T> mapper) {
		try {
			return Arrays.stream(patternResolver.getResources("classpath*:**/*." + extension))
					.map(this::mapResourceToUrl)
					.filter(url -> pathInUTF8(url).contains(resourceJar))
					.map(mapper)
					.collect(Collectors.toList());
		} catch (IOException e) {
			throw new ResourceException("Couldn't find resources by extension [" + extension + "]", e);
		}
	}

	private <T > Collection<T> findByPattern(String pattern, Function<URL, T> mapper) {
		try {
			// The pattern follows "*" directly with no dot added, so "-form.xml" matches any
			// filename ending in "-form.xml".
			return Arrays.stream(patternResolver.getResources("classpath*:**/*" + pattern))
					.map(this::mapResourceToUrl)
					.filter(url -> pathInUTF8(url).contains(resourceJar))
					.map(mapper)
					.collect(Collectors.toList());
		} catch (IOException e) {
			throw new ResourceException("Couldn't find resources by pattern [" + pattern + "]", e);
		}
	}

	private InputStream urlToInputStream(URL url) {
		try {
			return url.openStream();
		} catch (IOException e) {
			throw new ResourceException("Couldn't convert resource url to input stream: " + pathInUTF8(url), e);
		}
	}

	private byte[] urlToByte(URL url) {
		try {
			return IOUtils.toByteArray(url);
		} catch (IOException e) {
			throw new ResourceException("Couldn't convert resource url to byte array: " + pathInUTF8(url), e);
		}
	}
	
	private ResourceFile urlToResourceFile(URL url) {
		// Pairs the percent-decoded path, not the raw URL, with the full content read through
		// urlToByte.
		return new ResourceFile(pathInUTF8(url), urlToByte(url));
	}

	private URL mapResourceToUrl(Resource resource) {
		try {
			return resource.getURL();
		} catch (IOException e) {
			throw new ResourceException("Couldn't get resource url: " + resource.getFilename(), e);
		}
	}

	private String pathInUTF8(URL url) {
		try {
			// Decodes escapes such as "%20" into spaces, so the jar-name filter and error messages
			// work on readable paths; URLDecoder also turns "+" into a space.
			return URLDecoder.decode(url.getPath(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ResourceException("Couldn't decode resource url to UTF-8: " + url, e);
		}
	}
}
