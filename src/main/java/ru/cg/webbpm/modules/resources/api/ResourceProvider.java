package ru.cg.webbpm.modules.resources.api;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

/**
 * Reads classpath resources by path, or all resources of the resources jar or folder by extension
 * or by file-name pattern.
 */
public interface ResourceProvider {

	InputStream getResourceAsStreamByPath(String path);

	byte[] getResourceAsBytesByPath(String path);

	URL getResourceAsUrlByPath(String path);

	Collection<InputStream> getResourcesAsStreamsByExt(String extension);

	Collection<byte[]> getResourcesAsBytesByExt(String extension);

	Collection<URL> getResourcesAsUrlByExt(String extension);

	Collection<InputStream> getResourcesAsStreamsByPattern(String pattern);

	Collection<byte[]> getResourcesAsBytesByPattern(String pattern);

	Collection<URL> getResourcesAsUrlByPattern(String pattern);

	Collection<ResourceFile> getResourceFilesByPattern(String pattern);
}
