// Stand-in for Minecraft's VertexConsumer: instead of vertices it is told which model part would
// be drawn into the buffer it belongs to.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void part(String name);
}
