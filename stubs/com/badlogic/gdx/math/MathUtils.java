// Stand-in for libGDX: com.badlogic.gdx.math.MathUtils, the real name of the obfuscated c_2.
package com.badlogic.gdx.math;

public class MathUtils extends c_2 {
}
