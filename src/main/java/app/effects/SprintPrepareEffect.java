/*
 * Draws a looping 12-frame animation from the regions sprint-prepare-0 to sprint-prepare-11.
 * a(float) advances the clock, and each draw picks a frame from it and centers that frame on
 * posX/posY with the read scale and rotation.
 */
package app.effects;

import app.control.GameAssets;

/**
 * Animated effect shown while preparing a sprint.
 */
public class SprintPrepareEffect 
    extends b.a.a.q.a.b_2
{
    private float time;
    private final com.badlogic.gdx.graphics.g2d.i[] frames = new com.badlogic.gdx.graphics.g2d.i[12];
    
    public SprintPrepareEffect()
    {
        for (int i = 0; i < 12; ++i)
        {
            this.frames[i] = GameAssets.atlas.b(
              (new StringBuilder()).append("sprint-prepare-")
                                   .append(i)
                                   .toString());
        }
        this.time = 0;
    }

    @Override
    public void a(float deltaSeconds)
    {
        time += deltaSeconds;
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float opacityFactor)
    {
        // Make the correct color
        com.badlogic.gdx.graphics.Color col = this.k();
        // Alpha is multiplied by the opacity factor passed in.
        batch.a(col.r, col.g, col.b, col.a * opacityFactor);
        
        // Select element
        float posX = this.R();
        float posY = this.S();
        float scaleX = this.M();
        float scaleY = this.N();
        float rotation = this.L();
        
        // 12 frames of 0.05 seconds each
        float curTime = time;
        // Time is wrapped into the range 0 to 0.6 s, and the max clamps it to non-negative. For
        // example, 1.33 s becomes 0.13, which gives frame index 2.
        curTime -= (float) Math.floor(
            curTime / 0.6f) * 0.6f;
        curTime = Math.max(0, curTime);
        
        com.badlogic.gdx.graphics.g2d.i img = frames[(int) Math.floor(
            curTime / 0.05f)];
        
        float imgWidth = img.b();
        float imgHeight = img.a();
        
        // The origin is the image center, so scale and rotation apply about the point at
        // posX/posY.
        float originX = imgWidth / 2;
        float originY = imgHeight / 2;
        batch.a(img, 
            posX - originX, posY - originY, 
            originX, originY, 
            imgWidth, imgHeight, 
            scaleX, scaleY, 
            rotation);
    }
}
