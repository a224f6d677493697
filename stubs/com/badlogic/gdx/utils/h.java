// Stand-in for libGDX: com.badlogic.gdx.utils.h, the obfuscated Disposable (a() = dispose).
package com.badlogic.gdx.utils;

public interface h {
    void a();
}
