// Stand-in for Minecraft's PoseStack: the stand-in renderer draws nothing, so it carries no matrices.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
