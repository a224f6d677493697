/*
 * Pairs a Character key with a fixed size returned by getSize.
 */
package app.update;

import app.control.Character;

public class SizedEntry extends Character{
    private final int size;

    public SizedEntry(String key, int size){
        super(key);
        this.size = size;
    }

    public int getSize(){
        return size;
    }
}
