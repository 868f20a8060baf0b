// Stand-in for Blaze3D's VertexConsumer: a buffer handle; nothing is written to it here.
package com.mojang.blaze3d.vertex;

/**
 * Empty here, while Blaze3D's interface declares methods for writing vertices.
 */
public interface VertexConsumer {
}
