// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.a_2, the obfuscated Batch. Batch holds the
// members in both namings; g2d.a (the batch the engine creates) extends this class.
package com.badlogic.gdx.graphics.g2d;

public class a_2 extends Batch {
}
