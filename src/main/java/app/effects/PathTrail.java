package app.effects;

import app.bitmap.Position;
import app.movement.PathBuilder;
import pathing.hex.FreeSpotFinder;
import pathing.hex.Router;
import app.track.RoadSprites;
import java.util.LinkedList;

/**
 * Displays a trail along a path that is routed through
 * the points added to it.
 */
public class PathTrail 
    extends RoadSprites
{    
    private final Router splineConfig;
    private final FreeSpotFinder smoother;
    private final float spacing;
    private boolean pathDirty;
    
    private Position start;
    private final LinkedList<Position> points;
    
    private PathBuilder pathSampler;
    
    public PathTrail(
        Router splineConfig, 
        FreeSpotFinder pathSmoother,
        float pathSpacing)
    {
        super();
        
        this.splineConfig = splineConfig;
        this.smoother = pathSmoother;
        this.spacing = pathSpacing;
        this.points = new LinkedList<>();
        this.pathSampler = new PathBuilder(1);
        this.pathSampler.setTolerance(6);
        this.pathDirty = false;
    }
    
    /**
     * Resets the current path
     */
    @Override
    public void B()
    {
        // The start is cleared along with the points, so setStart must be called again before
        // addPoint.
        this.start = null;
        this.points.clear();
        this.pathSampler.reset();
        this.pathDirty = false;
        super.B();
    }
    
    /**
     * Fetches the last spline point of this path trail.
     * 
     * @return null, if this path only contains it's start point
     */
    public Position getLastPoint()
    {
        return this.points.peekLast();
    }
    
    /**
     * Adds a new point to the path.
     * 
     * @param worldPos  Position of this point. Is moved to the nearest
     *                  free position.
     * @return Actual position of the added point (nearest free pos).
     *         Null if no point was added (Too many points, or too close)
     */
    public Position addPoint(Position worldPos)
    {
        // Limit max # of entries
        if (this.points.size() > 10){
            return null;
        }
        
        // Add to the list
        worldPos = smoother.nearestFree(worldPos);
        Position prevPoint;
        if (this.points.size() == 0){
            prevPoint = this.start;
        }
        else{
            prevPoint = this.points.peekLast();
        }
        
        // If the distance to the new point is too close, we skip it.
        if (worldPos.isWithinUnits(prevPoint, 10)){
            return null;
        }
            
        this.points.add(worldPos);
        
        // Calculate the path segment to this point
        Position pathSegment[] = splineConfig.route(prevPoint, worldPos);

        // Add the results
        // (Index 0 is the start point)
        for (int i = 1; i < pathSegment.length; ++i){
            this.pathSampler.append(pathSegment[i]);
        }
        
        // The sampled path is rebuilt lazily on the next draw, so several additions cost only one
        // rebuild.
        this.pathDirty = true;
        return worldPos;
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha)
    {
        if (this.pathDirty){
            this.pathDirty = false;
            setSegments(
                this.pathSampler.buildPathFrom(spacing),
                this.pathSampler.buildPathUntil(spacing));
        }
        
        super.a(batch, parentAlpha);
    }
    
    /**
     * Fetches the number of points excluding the start point,
     * that have been added to this PathTrail.
     */
    public int getPointCount()
    {
        return points.size();
    }
    
    /**
     * Sets the start position of this path trail
     */
    public void setStart(Position startPos)
    {
        if (startPos == null){
            throw new NullPointerException();
        }
        
        // Resetting first drops all earlier points; the start then becomes the sampler's first
        // point.
        this.B();
        this.start = startPos;
        pathSampler.append(startPos);
    }
    
    /**
     * Fetches all points that are in this PathTrail,
     * excluding the start point. If any.
     */
    public Position[] getPoints()
    {
        return points.toArray(
            new Position[points.size()]);
    }

    /**
     * Gets the start position.
     * 
     * @return Null if no position has been set.
     */
    public Position getStart()
    {
        return start;
    }
}
