/*
 * Produces a small ExplosionEffect every 0.3 s of accumulated time while enabled. Each call to
 * spawnSpark advances the timer, and every spark moves the spawn point through four offsets 2
 * units from the given center.
 */
package app.effects;

import app.bitmap.Position;
import app.control.GameEffect;

/**
 * Emits sparks
 */
public class SparkEmitter 
{
    private static final Position[] OFFSETS = new Position[]{
        new Position(2, 0), 
        new Position(-2, 0), 
        new Position(0, 2), 
        new Position(0, -2)
    };
    
    private int layer = 0;
    private int directionIndex = 0;
    /**
     * A negative value means disabled.
     */
    private float timer = -1;
    
    /**
     * Returns non-NULL if a spark was emitted
     */
    public GameEffect spawnSpark(float deltaSeconds, Position centerPos)
    {
        // Check enabled
        if (timer < 0){
            return null;
        }
        
        // Advance timer
        timer += deltaSeconds;
        if (timer >= 0.3f){
            // Time left over past 0.3 is dropped, so one long step emits at most one spark.
            timer = 0;
        }
        else{
            return null;
        }
        
        // Emit a spark at the new position
        centerPos = centerPos.plus(OFFSETS[directionIndex]);
        // The offsets cycle through +x, -x, +y and -y.
        if (++directionIndex >= OFFSETS.length){
            directionIndex = 0;
        }
        
        // Emit a tiny explosion at position
        ExplosionEffect spark = new ExplosionEffect(
            -1, 0, 0.20f, 0.50f, 
            new Position[]{
                centerPos
            });
        spark.setPriority(layer);
        return spark;
    }
    
    public void setLayer(int newLayer){
        this.layer = newLayer;
    }

    public void setEnabled(boolean enabled)
    {
        if ((timer >= 0) != enabled){
            // Enabling starts the timer just above 0.1, so the first spark arrives after about 0.2
            // s instead of 0.3.
            timer = (enabled) 
                  ? 0.10000001f : -1;
        }
    }
}
