/*
 * Builds a group of team-colored sprites for a saucer: four grey frames, four flame frames, a coil
 * and a coil flash. advanceTime steps a 1.6 s loop made of sixteen 0.1 s frames. frameIndex mod 4
 * picks the visible grey or flame frame, and those frames turn 90 degrees every fourth frame,
 * while the coils turn 90 degrees every frame. setGreyMode switches between the grey frames with
 * the plain coil and the flame frames with the coil flash.
 */
package app.effects;

import app.control.GameAssets;
import app.widget.SpriteImage;

public class SaucerEffect extends b.a.a.q.a.e
{
    private float baseAngle = 0;
    private float animTime = 0;
    private int frameIndex = 0;
    /**
     * Starts true, so the constructor's updateVisibility shows the first grey frame and the plain
     * coil.
     */
    private boolean greyMode = true;
    
    // Grey
    private SpriteImage grey1Sprite;
    private SpriteImage grey2Sprite;
    private SpriteImage grey3Sprite;
    private SpriteImage grey4Sprite;
    
    // Flame
    private SpriteImage flame1Sprite;
    private SpriteImage flame2Sprite;
    private SpriteImage flame3Sprite;
    private SpriteImage flame4Sprite;
    
    private SpriteImage coilSprite;
    private SpriteImage coilFlashSprite;
    
    public SaucerEffect(int team)
    {
        super();
        
        // Fetch the sprites
        grey1Sprite = loadSprite("saucer-particles-grey1"); 
        // Grey frames are shrunk to 20/42 of their region size, while flame frames keep their full
        // size.
        fitSprite(grey1Sprite, 20f / 42f);
        b(grey1Sprite);
        
        grey2Sprite = loadSprite("saucer-particles-grey2"); 
        fitSprite(grey2Sprite, 20f / 42f);
        b(grey2Sprite);
        
        grey3Sprite = loadSprite("saucer-particles-grey3"); 
        fitSprite(grey3Sprite, 20f / 42f);
        b(grey3Sprite);
        
        grey4Sprite = loadSprite("saucer-particles-grey4"); 
        fitSprite(grey4Sprite, 20f / 42f);
        b(grey4Sprite);
        
        // Team 0 loads the red sprites and any other team value loads the blue ones.
        flame1Sprite = loadSprite((team == 0) ? "saucer-particles-red-v1" : "saucer-particles-blue-v1");
        fitSprite(flame1Sprite, 1);
        b(flame1Sprite);
        
        flame2Sprite = loadSprite((team == 0) ? "saucer-particles-red-v2" : "saucer-particles-blue-v2");
        fitSprite(flame2Sprite, 1);
        b(flame2Sprite);
        
        flame3Sprite = loadSprite((team == 0) ? "saucer-particles-red-v3" : "saucer-particles-blue-v3");
        fitSprite(flame3Sprite, 1);
        b(flame3Sprite);
        
        flame4Sprite = loadSprite((team == 0) ? "saucer-particles-red-v4" : "saucer-particles-blue-v4");
        fitSprite(flame4Sprite, 1);
        b(flame4Sprite);
        
        coilSprite = loadSprite((team == 0) ? "teslacoil-particles-red" : "teslacoil-particles-blue");
        fitSprite(coilSprite, 15f / 40f);
        b(coilSprite);
        
        coilFlashSprite = loadSprite((team == 0) ? "teslacoil-particles-red-v" : "teslacoil-particles-blue-v");
        fitSprite(coilFlashSprite, 18/20.5f);
        b(coilFlashSprite);
        
        updateVisibility();
    }
    
    private static void fitSprite(SpriteImage sprite, float size)
    {
        // Set the size
        float width = sprite.Q() * size;
        float height = sprite.G() * size;
        
        sprite.d(width, height);
        
        // Set the origin
        float halfWidth = width / 2;
        float halfHeight = height / 2;
        
        // The two calls receive minus and plus half of the scaled size. For example, a 42x42
        // region at 20/42 becomes 20x20 with values of -10 and 10.
        sprite.c(-halfWidth, -halfHeight);
        sprite.b(halfWidth, halfHeight);
    }
    
    private static SpriteImage loadSprite(String name)
    {
        com.badlogic.gdx.graphics.g2d.h.b_2 region = GameAssets.atlas.b(name);
        return new SpriteImage(region);
    }
    
    private void updateRotation()
    {
        // The coils cycle through four angles, one per frame. For example, frameIndex 6 gives base
        // + 180.
        coilSprite.d(baseAngle + (frameIndex % 4) * 90);
        coilFlashSprite.d(baseAngle + (frameIndex % 4) * 90);
        
        // Integer division turns the particle frames once every four frames. For example, frame 6
        // gives base + 90 and frame 15 gives base + 270.
        float effectAngle = baseAngle + (frameIndex / 4) * 90;
        grey1Sprite.d(effectAngle);
        grey2Sprite.d(effectAngle);
        grey3Sprite.d(effectAngle);
        grey4Sprite.d(effectAngle);
        
        flame1Sprite.d(effectAngle);
        flame2Sprite.d(effectAngle);
        flame3Sprite.d(effectAngle);
        flame4Sprite.d(effectAngle);
    }
    
    private void updateVisibility()
    {
        // The effects
        grey1Sprite.c(greyMode && (frameIndex % 4) == 0);
        grey2Sprite.c(greyMode && (frameIndex % 4) == 1);
        grey3Sprite.c(greyMode && (frameIndex % 4) == 2);
        grey4Sprite.c(greyMode && (frameIndex % 4) == 3);
        
        flame1Sprite.c(!greyMode && (frameIndex % 4) == 0);
        flame2Sprite.c(!greyMode && (frameIndex % 4) == 1);
        flame3Sprite.c(!greyMode && (frameIndex % 4) == 2);
        flame4Sprite.c(!greyMode && (frameIndex % 4) == 3);
        
        // The coils
        coilSprite.c(greyMode);
        coilFlashSprite.c(!greyMode);
    }
    
    public void setGreyMode(boolean greyMode)
    {
        if (this.greyMode != greyMode)
        {
            this.greyMode = greyMode;
            updateVisibility();
        }
    }
    
    public void advanceTime(float seconds)
    {
        animTime += seconds;
        // The wrap subtracts 1.6 once per call. For example, 1.5 + 0.3 = 1.8 becomes 0.2, which is
        // frame 2.
        if (animTime > 1.6f)
        {
            animTime -= 1.6f;
        }
        
        // Visibility and rotation are refreshed only when the frame number changes.
        int newFrame = (int) Math.floor(animTime / 0.1f);
        if (frameIndex != newFrame)
        {            
            frameIndex = newFrame;
            updateVisibility();
            updateRotation();
        }
    }
    
    /*
     * Sets the base angle for the visual
     */
    public void setBaseAngle(float baseAngle)
    {
        // Rotation is recomputed only when the angle actually changes.
        if (this.baseAngle != baseAngle)
        {
            this.baseAngle = baseAngle;
            updateRotation();
        }
    }
    
    public void setAlpha(float alpha)
    {
        // The value is passed to all ten sprites, hidden ones included, so later mode or frame
        // switches keep it.
        grey1Sprite.e(alpha);
        grey2Sprite.e(alpha);
        grey3Sprite.e(alpha);
        grey4Sprite.e(alpha);
        
        flame1Sprite.e(alpha);
        flame2Sprite.e(alpha);
        flame3Sprite.e(alpha);
        flame4Sprite.e(alpha);
        
        coilSprite.e(alpha);
        coilFlashSprite.e(alpha);
    }
}
