// Stand-in for libGDX: com.badlogic.gdx.utils.Array, the real name of the obfuscated a_2.
package com.badlogic.gdx.utils;

public class Array<T> extends a_2<T> {
}
