/*
 * Keeps one SegmentTrail per stencil point, all added to trailGroup. Each stencil point is rotated
 * by an Angle and offset by a base position to place its trail, and updatePositions repeats this
 * for a new position. tick updates every trail and returns true only when all of their updates
 * return true.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameEffect;
import java.util.Arrays;

/**
 * Group of trails, one for each stencil point placed around
 * a moving position and angle.
 */
public class SprintTrail
    extends GameEffect
{
    /**
     * Stays at -1 and is returned by getStacks.
     */
    private int layer = -1;
    private final b.a.a.q.a.e trailGroup;
    
    private final SegmentTrail[] segments;
    private final Position[] points;
    
    public SprintTrail(
        com.badlogic.gdx.graphics.g2d.i particleImage,
        float maxLength,
        Position[] stencilPoints, 
        Position beginPos, 
        Angle beginAngle)
    {
        super("SprintTrail");
        
        this.trailGroup = new b.a.a.q.a.e();
        this.trailGroup.d(false);
        this.trailGroup.a(b.a.a.q.a.i.disabled);
        
        // Create a trail for each stencil point
        segments = new SegmentTrail[stencilPoints.length];
        // Stencil points are relative offsets, so each is converted by beginAngle and then shifted
        // by beginPos.
        for (int i = 0; i < stencilPoints.length; ++i){
            segments[i] = new SegmentTrail(
                0.70f, 0.05f, maxLength,
                stencilPoints[i]
                    .convert(beginAngle)
                    .plus(beginPos), 
                particleImage);
            segments[i].setGrowing(false);
            trailGroup.b(segments[i]);
        }
        
        // Copy the stencil points
        points = Arrays.copyOf(
            stencilPoints, stencilPoints.length);
    }

    @Override
    public b.a.a.q.a.b_2 getVisual()
    {
        return trailGroup;
    }
    
    public void updatePositions(Position beginPos, Angle beginAngle)
    {
        // Update all points of the trails to the new position
        for (int i = 0; i < points.length; ++i){
            // segments and points are indexed together, and both have one entry per stencil point.
            segments[i].setTarget(
                points[i].convert(beginAngle).plus(beginPos));
        }
    }
    
    @Override
    public boolean tick(float deltaSeconds)
    {
        // Every segment is updated with no early exit, so each trail keeps advancing even after
        // one of them reports false.
        boolean inactive = true;
        for (int i = 0; i < points.length; ++i)
        {
            // Update the individual segments
            if ( ! segments[i].update(deltaSeconds)){
                inactive = false;
            }
        }
        
        return inactive;
    }

    @Override
    public int getStacks()
    {
        return layer;
    }
}
