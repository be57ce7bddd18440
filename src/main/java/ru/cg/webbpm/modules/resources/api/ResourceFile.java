package ru.cg.webbpm.modules.resources.api;

/**
 * A resource's decoded path together with its full contents.
 */
public class ResourceFile {

	private final String path;
	private final byte[] content;

	public ResourceFile(String path, byte[] content) {
		this.path = path;
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public byte[] getContent() {
		return content;
	}
}
