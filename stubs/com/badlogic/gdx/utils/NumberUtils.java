// Stand-in for libGDX: com.badlogic.gdx.utils.NumberUtils (obfuscated member names, as the project calls them).
package com.badlogic.gdx.utils;

public class NumberUtils extends t {
}
