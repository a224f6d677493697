// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.Skin: named resources (fonts, styles)
// looked up by name and type. a(type) = get(type), the one named "default"; b(name) = getFont.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import java.util.HashMap;
import java.util.Map;

public class Skin {
    private final Map<Class<?>, Map<String, Object>> resources = new HashMap<Class<?>, Map<String, Object>>();

    public void add(String name, Object resource, Class<?> type) {
        Map<String, Object> named = resources.get(type);
        if (named == null)
            resources.put(type, named = new HashMap<String, Object>());
        named.put(name, resource);
    }

    public <T> T get(String name, Class<T> type) {
        Map<String, Object> named = resources.get(type);
        Object resource = named == null ? null : named.get(name);
        if (resource == null)
            throw new IllegalArgumentException("No " + type.getName() + " registered with name: " + name);
        return type.cast(resource);
    }

    /** get(type): the resource named "default" */
    public <T> T a(Class<T> type) {
        return get("default", type);
    }

    /** getFont */
    public BitmapFont b(String name) {
        return get(name, BitmapFont.class);
    }
}
