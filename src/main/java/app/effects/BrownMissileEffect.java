/*
 * Builds a toggle button whose icon is a brown missile image wrapped in a CountedIcon. The nested
 * image class enlarges the atlas region by 106/90 and passes a -45 degree rotation about the
 * image's own center, so the image stays centered on the box it is given.
 */
package app.effects;

import app.control.GameAssets;

/**
 * Shows a brown missile icon, drawn turned by 45 degrees.
 */
public class BrownMissileEffect 
    extends ToggleImageButton
{
    private static class BrownMissileImage
        extends b.a.a.q.a.j.a_2
    {
        private final com.badlogic.gdx.graphics.g2d.i brownImage;
        
        public BrownMissileImage()
        {
            this.brownImage = GameAssets.atlas.b("missile-brown-106");
            this.d(45);
            this.c(45);
        }

        @Override
        public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float width, float height)
        {
            // The image is drawn 106/90 times the box size. For example, a 90x90 box gives a
            // 106x106 image whose center is 53, so it starts at x + 45 - 53 = x - 8.
            float imageWidth = width * 106f / 90f;
            float imageHeight = height * 106f / 90f;
            float centerX = imageWidth / 2;
            float centerY = imageHeight / 2;
            
            batch.a(this.brownImage, 
                x + width / 2 - centerX, 
                y + height / 2 - centerY, 
                centerX, centerY, 
                imageWidth, imageHeight, 
                1, 1, -45);
        }
    }
    
    public BrownMissileEffect()
    {
        super(new CountedIcon(
            new BrownMissileImage()));
    }
}
