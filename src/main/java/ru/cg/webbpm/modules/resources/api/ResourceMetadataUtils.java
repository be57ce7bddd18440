package ru.cg.webbpm.modules.resources.api;

public final class ResourceMetadataUtils {

	/**
	 * Version in the name of the resources jar or folder, "resources-" + RESOURCES_VERSION.
	 */
	public static final String RESOURCES_VERSION = "1.0";

	private ResourceMetadataUtils() {
	}
}
