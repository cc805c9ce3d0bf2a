// Stand-in for Minecraft's ResourceManager: the stand-in client has no resource packs to serve.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
