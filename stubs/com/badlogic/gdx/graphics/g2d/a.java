// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.a, the batch the engine creates. It is an
// a_2 and so a Batch: one object serves the three names.
package com.badlogic.gdx.graphics.g2d;

public class a extends a_2 {
}
