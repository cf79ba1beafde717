// Stand-in of the host platform's resource type, not the real platform; the plug-in only passes it along.
package dev.brivezo.platform.plugin;

public interface BrivezoResource {
}
