/*
 * Renders a team-colored missile at the head of a particle trail and picks a rise, fly or dive
 * sprite from the current phase. The outer effect holds the phase, a phase-progress timer and a
 * flash timer. The inner MissileTrail reads these while drawing and updating, and tick advances
 * the progress before handing off to the trail. setTarget moves the trail head, and in rise or
 * dive it rescales speed and sprite size by distance to launchPoint or targetPoint; when that
 * point is null, the scaling is skipped.
 */
package app.effects;

import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import game.unit.Highlightable;
import com.badlogic.gdx.graphics.Color;

/**
 * A long range missile, drawn at the head of its trail.
 */
public class LongRangeMissile 
    extends GameEffect implements Highlightable
{
    /**
     * Static scratch colors shared by all instances, filled and read within a single drawFlash
     * call.
     */
    private static final Color baseColor = new Color();
    private static final Color tintColor = new Color();
    
    private MissilePhase phase;
    private MissileTrail trail;
    private final com.badlogic.gdx.graphics.g2d.i riseRegion;
    private final com.badlogic.gdx.graphics.g2d.i flyRegion;
    private final com.badlogic.gdx.graphics.g2d.i diveRegion;
    
    public Position launchPoint;
    public Position targetPoint;
    
    // Starts at '1', so that no effects are shown initially.
    private float phaseProgress = 1;
    /**
     * A negative value means no flash is running. onUpdate starts or cancels the flash, the
     * trail's a(float) advances it, and drawFlash uses it as a cosine phase with a 0.2 s period.
     */
    private float flashTimer = -1;
    
    public LongRangeMissile(int team, Position startPos)
    {
        super("LongRangeMissile");
        
        // Load the sprites
        this.riseRegion = GameAssets.atlas.b(
            (team == 0) ? "missile-rise-red" : "missile-rise-blue");
        
        // Team 0 gets the red regions and any other team value gets the blue ones.
        this.flyRegion = GameAssets.atlas.b(
            (team == 0) ? "missile-fly-red" : "missile-fly-blue");
        
        this.diveRegion = GameAssets.atlas.b(
            (team == 0) ? "missile-dive-red" : "missile-dive-blue");
        
        // Starting in fly with progress 1 means no width ramp applies until a phase change resets
        // the progress.
        this.phase = MissilePhase.fly;
        
        this.trail = new MissileTrail(startPos);
    }

    @Override
    public b.a.a.q.a.b_2 getVisual()
    {
        return trail;
    }
    
    /**
     * Sets the phase & phase state of this missile.
     * 
     * @param newPhase 
     */
    public void setPhase(MissilePhase newPhase)
    {
        MissilePhase oldPhase = this.phase;
        // Setting the current phase again leaves the progress untouched, so a running ramp is not
        // restarted.
        if (oldPhase == newPhase){
            return;
        }
        else if ((oldPhase == MissilePhase.rise && newPhase == MissilePhase.fly) 
              || (phase == MissilePhase.fly && newPhase == MissilePhase.dive)){
            // Only rise to fly and fly to dive restart the progress at 0, which starts the 0.2 s
            // width ramp in drawMissile. Every other change jumps to 1, so no ramp runs.
            this.phaseProgress = 0;
        }
        else{
            this.phaseProgress = 1;
        }
        
        this.phase = newPhase;
    }
    
    /**
     * Sets the new target of this missile.
     * 
     * @param targetPos 
     */
    public void setTarget(Position targetPos)
    {
        trail.setTarget(targetPos);
    }

    @Override
    public void setHighlighted(boolean highlight)
    {
        trail.setHighlighted(highlight);
    }

    @Override
    public boolean tick(float delta)
    {
        // Track (de)activation progress of the front bit
        if (this.phaseProgress < 0.2f){
            // Progress only climbs while it is under 0.2 and then stops changing, so any value
            // from 0.2 up to 1 means no ramp.
            this.phaseProgress += delta;
        }
        
        // The boolean comes straight from the trail's update.
        return trail.update(delta);
    }

    @Override
    public int getStacks()
    {
        return 1;
    }

    @Override
    protected void onUpdate(float deltaSeconds)
    {
        // A step longer than one second cancels the flash. Otherwise a stopped flash restarts at
        // 0, and a running flash keeps advancing.
        if (deltaSeconds > 1){
            this.flashTimer = -1;
        }
        else if (this.flashTimer < 0){
            this.flashTimer = 0;
        }
    }

    public enum MissilePhase
    {
        rise,
        fly,
        dive,
        end
    }
    
    /**
     * Trail whose head is the missile sprite. Drawing combines the particles, tinted during a
     * flash, with the sprite, and the phase decides which of the two is drawn first.
     */
    private class MissileTrail 
        extends SegmentTrail
    {
        /**
         * Ranges from 0.5 to 1. It scales both the sprite size and its RGB brightness, and it is
         * set only in setTarget.
         */
        private float sizeFactor = 1;

        public MissileTrail(Position startPos)
        {
            super(
                3.0f, 0.05f, 8.0f, startPos, 
                GameAssets.atlas.b("rocket-trail-particle-white-64"));
        }
        
        private void drawMissile(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha)
        {
            // Don't draw if hidden
            if (phase == MissilePhase.end || !isAlive()){
                return;
            }

            // Apply the same color to this one
            com.badlogic.gdx.graphics.Color col = this.k();
            // Only RGB is multiplied by sizeFactor, so a half-size missile is also drawn at half
            // brightness while alpha is unchanged.
            batch.a(
                col.r * sizeFactor, col.g * sizeFactor, 
                col.b * sizeFactor, col.a);
            
            Position missilePos = getTarget();
            float angle = this.getHeadRotation();
            
            // Find the center coordinates
            float centerX = this.R() + missilePos.floatX;
            float centerY = this.S() + missilePos.floatY;
            
            // Select the correct image
            final com.badlogic.gdx.graphics.g2d.i image;
            // During the fly-to-dive ramp (dive with progress under 0.2), the fly sprite is still
            // used. The dive sprite appears only once the ramp is over.
            if (phase == MissilePhase.rise){
                image = riseRegion;
            }
            else if (phase == MissilePhase.fly || phaseProgress < 0.2f){
                image = flyRegion;
            }
            else{
                image = diveRegion;
            }
            
            float width = image.b() * sizeFactor;
            float height = image.a() * sizeFactor;

            // Only the width ramps in fly, from 0.4 at progress 0 to 1.0 at 0.2. For example,
            // progress 0.1 gives 0.7.
            if (phase == MissilePhase.fly && phaseProgress < 0.2f){
                // Scale down the missile
                width *= (0.4f + phaseProgress * 3);
            }
            // In dive the width shrinks from 1.0 at progress 0 to 0.4 at 0.2. For example,
            // progress 0.1 gives 0.7.
            if (phase == MissilePhase.dive && phaseProgress < 0.2f){
                // Scale down the missile
                width *= (1.0f - 3 * phaseProgress);
            }
            
            if (super.isHighlighted()){
                width *= 1.5f;
                height *= 1.5f;
            }
            
            // The pivot and the head position are the point three quarters along the width at half
            // height. For example, a 40-wide sprite pivots at 30.
            float originX = width * 3f / 4;
            float originY = height / 2;

            // Render the image
            batch.a(image, centerX - originX, centerY - originY, originX, originY, width, height, 1, 1, angle);
        }
        
        private void drawFlash(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha)
        {
            // No flash running: draw the trail as it is
            if (flashTimer < 0){
                super.a(batch, parentAlpha);
                return;
            }
            
            // Calculate tint
            baseColor.b(this.k());
            // colorFactor swings between 0.8 and 1.0 every 0.2 s. For example, flashTimer 0.1
            // gives cos(pi), which yields 0.8.
            float colorFactor = 0.9f + (float) Math.cos((2 * Math.PI * flashTimer) / 0.20f) * 0.1f;
            tintColor.b(1, colorFactor, colorFactor, 1).a(this.k());
            
            // Render with tint
            this.a(tintColor);
            super.a(batch, parentAlpha);
            // baseColor, filled from k() before tinting, is passed back afterwards so the tint
            // only affects this one draw.
            this.a(baseColor);
        }
        
        @Override
        public void a(float delta)
        {
            super.a(delta);
            
            // Advance the 'flash' animation if not finished
            if (flashTimer >= 0){
                // The timer is advanced only while a flash runs; starting and cancelling it is
                // left to onUpdate.
                flashTimer += delta;
            }
        }

        @Override
        public void setTarget(Position targetPos)
        {
            // Speed and size are recomputed only when the target actually changes, although the
            // base setTarget below always runs.
            if ( ! this.getTarget().equals(targetPos)){
                float speedFactor = 1;
                
                if (phase == MissilePhase.rise){
                    if (launchPoint != null){
                        float totalDistance = 50;
                        float startDistance = targetPos.distanceTo(launchPoint);
                        // In rise, within 50 units of launchPoint the size goes from 0.5 up to 1
                        // and the speed from 16 down to 8. For example, at 25 units the size is
                        // 0.75 and the speed is 8 * 1.5 = 12.
                        speedFactor = Math.min(1, startDistance / totalDistance);
                        
                        this.sizeFactor = 0.5f * speedFactor + 0.5f;
                        
                        // Move faster while close to the launch point
                        speedFactor = 1 + Math.max(0, 1 - (startDistance / totalDistance));
                    }
                }
                else if (phase == MissilePhase.dive){
                    if (targetPoint != null){
                        float totalDistance = 100;
                        float endDistance = targetPos.distanceTo(targetPoint);
                        // In dive, within 100 units of targetPoint the size and speed factor both
                        // fall to 0.5 at the target. For example, at 50 units both are 0.75,
                        // giving speed 6.
                        speedFactor = Math.min(1, endDistance / totalDistance);
                        
                        this.sizeFactor = 0.5f * speedFactor + 0.5f;
                        speedFactor = this.sizeFactor;
                    }
                }
                else{
                    // Fly and end restore full size, and the speed stays at 8.
                    this.sizeFactor = 1;
                }
                
                this.setSpeed(8 * speedFactor);
            }
            
            super.setTarget(targetPos);
        }
        
        @Override
        public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha)
        {
            // When in dive, draw more particle effects on top of missile
            if (phase == MissilePhase.dive)
            {
                // In dive the trail particles are drawn after the missile so they cover it; in
                // other phases the missile is drawn on top.
                this.drawMissile(batch, parentAlpha);
                this.drawFlash(batch, parentAlpha);
            }
            else{
                this.drawFlash(batch, parentAlpha);
                this.drawMissile(batch, parentAlpha);
            }
        }
    }
}
