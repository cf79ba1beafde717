// Stand-in of the host platform's plug-in callback type, not the real platform; the plug-in only passes it along.
package dev.brivezo.platform.plugin;

public interface BrivezoPluginCallback {
}
