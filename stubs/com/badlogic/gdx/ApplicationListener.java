// Stand-in for libGDX: com.badlogic.gdx.ApplicationListener.
package com.badlogic.gdx;

public interface ApplicationListener {
    void create();

    void resize(int width, int height);

    void render();

    void pause();

    void resume();

    void dispose();
}
