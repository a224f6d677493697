// Stand-in for libGDX: com.badlogic.gdx.utils.a_2, the obfuscated Array (field b = size, b(int) = get).
package com.badlogic.gdx.utils;

@SuppressWarnings("unchecked")
public class a_2<T> {
    public Object[] a = new Object[16];
    public int b;

    public void add(T value) {
        if (b == a.length)
            a = java.util.Arrays.copyOf(a, b * 2);
        a[b++] = value;
    }

    /** get(index) */
    public T b(int index) {
        if (index >= b)
            throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + b);
        return (T) a[index];
    }
}
