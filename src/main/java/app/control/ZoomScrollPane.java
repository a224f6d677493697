/*
 * Keeps a content group inside a viewport, scales it between a fit-to-view zoom and 1, and holds
 * its offset between limits derived from the viewport size, content size, padding and zoom.
 * setVirtualSize and setViewBoundsIfChanged feed size changes through updatePaddedSize,
 * updateFitZoom, updateOffsets and clampContent, in that order, because each step reads the values
 * the previous one produced. Touch handling goes through a TouchController, which calls back into
 * zoomAt, scrollBy and setZoomScroll. Every frame, a(delta) advances that controller and flashes
 * dashed borders while a drag is held against a scroll limit. initialize starts the controller
 * once, and y() applies a pending centre position after the superclass call.
 */
package app.control;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.track.RoadSprites;
import app.widget.TileGrid;

/**
 * A pane that scrolls and zooms a content group
 * inside a viewport.  Dashed borders flash along
 * the edges while dragging past the scroll limits.
 */

class ZoomScrollPane extends com.badlogic.gdx.scenes.scene2d.ui.h
{
	private final TouchController inputHandler = new TouchController(this);
	final b.a.a.q.a.e viewport;
	final ActorStage content;
	private TileGrid topDash;
	private TileGrid bottomDash;
	private TileGrid leftDash;
	private TileGrid rightDash;
	private final RoadSprites pressedOverlay;
	/**
	 * Limits for the content offset, recomputed by updateOffsets whenever zoom, padding or sizes
	 * change; the clamping methods keep the offset inside [minX, maxX] and [minY, maxY].
	 */
	private float minX, maxX;
	private float minY, maxY;
	/**
	 * Overscroll timers in seconds: a clamp at a limit sets one to 0.1, and a(delta) counts it
	 * down while showing the dash on the opposite edge.
	 */
	private float bottomOverscroll = 0;
	private float topOverscroll = 0;
	private float rightOverscroll = 0;
	private float leftOverscroll = 0;
	/**
	 * Runs from 0 up to 0.3 seconds and wraps, so the dash offset toggles every 0.15 seconds.
	 */
	private float dashPhase = 0;
	
	private int padding = 0;
	/**
	 * When true, padding is left out of both the padded size and the offset limits.
	 */
	private boolean noPadding = false;
	/**
	 * Content size plus the padding on both sides, which updateFitZoom compares against the
	 * viewport.
	 */
	private float paddedWidth = 0;
	private float paddedHeight = 0;
	private float minZoom = 0;
	/**
	 * Zoom at which the padded content fits the viewport, never below minZoom; zoomAt and
	 * setZoomScroll keep zoom within [fitZoom, 1].
	 */
	private float fitZoom = 1;
	private float zoom = 1;
	private Position pendingCenter;
	/**
	 * Guards initialize so the controller starts only once.
	 */
	private boolean started = false;
	
	/**
	 * The final setViewBounds call also creates all four dash grids, so a(delta) can toggle them
	 * without null checks.
	 */
	public ZoomScrollPane()
	{
		d(false);
		a(b.a.a.q.a.i.childrenOnly);
		e(true);
		
		// Define the view that displays and changes the scene content.
		viewport = new b.a.a.q.a.e();
		viewport.d(false);
		viewport.a(b.a.a.q.a.i.enabled);
		viewport.a(inputHandler);
		b(viewport);

		// Define the scene containing the child items.
		content = new ActorStage();
		content.d(false);
		viewport.b(content);
		
		// Overlay shown over the currently pressed item.
		pressedOverlay = new RoadSprites();
		pressedOverlay.a(b.a.a.q.a.i.disabled);
		content.b(pressedOverlay);
		
		// Start with empty bounds.
		setViewBounds(0, 0, 0, 0);
	}
	
	void applyTouchConfig(SceneContext config)
	{
		inputHandler.applyConfig(config);
	}
	
	void releaseActor(Character c)
	{
		inputHandler.onActorRemoved(c);
	}
	
	public Character[] getChildren()
	{
		return content.getAllActors();
	}
	
	protected boolean canScroll()
	{
		return false;
	}

	protected boolean filterItem(Character item)
	{
		return false;
	}
	
	public int getPadding()
	{
		// Pixels of world space surrounding the scene content.
		return padding;
	}
	
	public float getFitZoom()
	{
		// The zoom level needed to fit the entire content
		// within the view at once.
		return fitZoom;
	}
	
	public float getViewportHeight()
	{
		return viewport.G();
	}

	public float getViewportWidth()
	{
		return viewport.Q();
	}

	public boolean isZoomedOut()
	{
		return zoom == fitZoom && zoom < 1;
	}

	protected boolean onDoubleTap(Position touch)
	{
		return false;
	}

	protected boolean onDragStart(Position touch, Angle walk)
	{
		return false;
	}
	
	protected boolean onPinch(Position touch, float scale)
	{
		return false;
	}
	
	protected void onTap(Position touch)
	{}
	
	protected boolean onTouchDown(Position touch)
	{
		return false;
	}

	protected boolean onTouchDragged(Position touch)
	{
		return false;
	}

	public boolean isStarted()
	{
		return started;
	}

	protected boolean onTouchUp(Position pos)
	{
		return false;
	}
	
	public void onContentChanged()
	{}
	
	/**
	 * Applies the zoom without clamping it; callers clamp first. hiddenLayer gets the reciprocal,
	 * e.g. 2 at zoom 0.5, and each child gets the zoom through setMoveSpeed. The offset limits
	 * depend on zoom, so they are recomputed last.
	 */
	private void setZoom(float amount)
	{
		zoom = amount;
		content.e(zoom);
		content.d(zoom != 1);
		content.hiddenLayer.e(1 / zoom);
		for (Character c: getChildren())
			c.setMoveSpeed(zoom);
		onZoomChanged(zoom);
		updateOffsets();
	}
	
	protected void onZoomChanged(float newZoom)
	{}

	protected void scrollTo(float x, float y)
	{
		setClampedX(x);
		setClampedY(y);		
	}
	
	protected void onSizeChanged(float width, float height)
	{}

	protected boolean onItemLongPress(Position p, Character tapped)
	{
		return false;
	}
	
	protected boolean onItemDrag(Character tapped, Position loc, Angle travel)
	{
		return false;
	}
	
	public float getScrollX()
	{
		return viewport.R() + content.R();		
	}

	public float getScrollY() 
	{
		return viewport.S() + content.S();
	}
	
	public com.badlogic.gdx.math.i getScrollPosition()
	{
		return new com.badlogic.gdx.math.i(viewport.R() + content.R(), viewport.S() + content.S());
	}

	public float getZoom()
	{
		return zoom;
	}

	protected void onInitialized()
	{}

	protected void onItemTapped(Character item, Position loc)
	{}

	public Character getSelectedItem()
	{
		return null;
	}

	/**
	 * Fit zoom is updated before the offsets because it may change the zoom that the offsets use.
	 * The dash grids are rebuilt only when the rounded size changes (800.4 rounds to 800);
	 * otherwise they are just repositioned to the top and right edges.
	 */
	private void setViewBounds(float x, float y, float w, float h)
	{
		viewport.c(x, y, w, h);
		updateFitZoom();
		updateOffsets();
		clampContent();
		int width = Math.round(w);
		int height = Math.round(h);
		
		// Dashed borders shown when dragging past the edges.
		if (topDash != null)
		{
			if (topDash.Q() != width)
			{
				viewport.c(topDash);
				viewport.c(bottomDash);
				topDash = null;
			}
		}
		if (topDash == null)
		{
			com.badlogic.gdx.graphics.g2d.h.b top = GameAssets.atlas.b("hor-dash-4");
			topDash = new TileGrid(top, width, 4);
			topDash.c(false);
			viewport.a(content, topDash);
			bottomDash = new TileGrid(top, width, 4);
			bottomDash.c(0, 0);
			bottomDash.c(false);
			viewport.a(content, bottomDash);
		}
		topDash.c(0, h - 4);
		
		if (leftDash != null)
		{
			if (leftDash.G() != height)
			{
				viewport.c(leftDash);
				viewport.c(rightDash);
				leftDash = null;
			}
		}
		if (leftDash == null)
		{
			com.badlogic.gdx.graphics.g2d.h.b right = GameAssets.atlas.b("ver-dash-4");
			leftDash = new TileGrid(right, 4, height);
			leftDash.c(0, 0);
			leftDash.c(false);
			viewport.a(content, leftDash);
			rightDash = new TileGrid(right, 4, height);
			rightDash.c(false);
			viewport.a(content, rightDash);
		}
		rightDash.c(w - 4, 0);
	}
	
	/**
	 * Takes a viewport/padded-size ratio on each axis, using 1 for sizes under 1. Example:
	 * viewport 400x300 with padded content 800x400 gives ratios 0.5 and 0.75, so the fit is 0.5
	 * unless minZoom is higher. If zoom was sitting at the old fit (and not at 1), or is now below
	 * the new fit, it is re-zoomed around the viewport centre.
	 */
	private void updateFitZoom()
	{
		float hRatio;
		if (paddedWidth < 1)
			hRatio = 1;
		else
			hRatio = viewport.Q() / paddedWidth;
		float vRatio;
		if (paddedHeight < 1)
			vRatio = 1;
		else
			vRatio = viewport.G() / paddedHeight;
		float newFit = Math.max(minZoom, Math.min(hRatio, vRatio));
		float oldFit = fitZoom;
		if (newFit == oldFit)
			return;
		fitZoom = newFit;
		if ((zoom == oldFit && zoom != 1) || zoom < fitZoom)
		{
			Position centerPos = toContentCoords(new com.badlogic.gdx.math.i(viewport.Q() / 2, viewport.G() / 2));
			zoomAt(fitZoom, centerPos);
			inputHandler.reset();
		}
		else
			inputHandler.finishZoomOut();
	}

	@Override
	public void y()
	{
		super.y();
		if (pendingCenter != null)
		{
			centerOn(pendingCenter);
			pendingCenter = null;
		}
	}
	
	/**
	 * Puts loc at the viewport centre: offset = half viewport minus loc times zoom. Example: width
	 * 400, x 100 and zoom 0.5 give an offset of 200 - 50 = 150.
	 */
	private void centerOn(Position loc)
	{
		float x = viewport.Q() / 2 - loc.floatX * zoom;
		content.g(x);
		float y = viewport.G() / 2 - loc.floatY * zoom;
		content.h(y);
		clampContent();
		onContentChanged();
	}
	
	/**
	 * If the scaled padded content is larger than the viewport, the offset may run from pad*zoom
	 * down to viewport - (content + pad)*zoom. Example: viewport 400, content 1000, pad 20, zoom 1
	 * gives maxX 20 and minX -620. Otherwise both limits equal the centring offset, e.g. (400 -
	 * 300) / 2 = 50, so that axis cannot scroll.
	 */
	private void updateOffsets()
	{
		// Determine largest and smallest x,y values for content scrolling.
		int pad;
		if (noPadding)
			pad = 0;
		else
			pad = padding;
		if (viewport.Q() < paddedWidth * zoom)
		{
			maxX = pad * zoom;
			minX = viewport.Q() - (content.Q() + pad) * zoom;
		}
		else
			minX = maxX = (viewport.Q() - content.Q() * zoom) / 2;
		if (viewport.G() < paddedHeight * zoom)
		{
			maxY = pad * zoom;
			minY = viewport.G() - (content.G() + pad) * zoom;
		}
		else
			minY = maxY = (viewport.G() - content.G() * zoom) / 2;
	}
	
	private void updatePaddedSize()
	{
		int pad;
		if (noPadding)
			pad = 0;
		else
			pad = padding;
		paddedWidth = content.Q() + 2 * pad;
		paddedHeight = content.G() + 2 * pad;
	}
	
	public float getContentWidth()
	{
		return content.Q();
	}
	
	public float getContentHeight()
	{
		return content.G();
	}
	
	public float getContentX()
	{
		return content.R();
	}

	public float getContentY()
	{
		return content.S();
	}
	
	/**
	 * Hitting maxX sets rightOverscroll and hitting minX sets leftOverscroll; a(delta) turns these
	 * into a flashing dash.
	 */
	private void setClampedX(float x)
	{
		float clamped = x;
		if (clamped > maxX)
		{
			clamped = maxX;
			rightOverscroll = .1f;
		}
		else if (clamped < minX)
		{
			clamped = minX;
			leftOverscroll = .1f;
		}
		content.g(clamped);
	}
	
	private void setClampedY(float y)
	{
		float clamped = y;
		if (clamped > maxY)
		{
			clamped = maxY;
			topOverscroll = .1f;
		}
		else if (clamped < minY)
		{
			clamped = minY;
			bottomOverscroll = .1f;
		}
		content.h(clamped);
	}
	
	/**
	 * Keeps the content point pos fixed on screen. The screen position is offset + pos*zoom, so
	 * the offset shifts by pos*(old - new). Example: pos x 100 with zoom going from 1 to 0.5
	 * shifts the offset by +50. Returns early when clamping leaves the zoom unchanged.
	 */
	void zoomAt(float newZoom, Position pos)
	{
		float oldZoom = zoom;
		float clamped = Math.min(1f, Math.max(fitZoom, newZoom));
		if (oldZoom == clamped)
			return;
		setZoom(clamped);
		float scale = oldZoom - clamped;
		float xDiff = pos.floatX * scale;
		float yDiff = pos.floatY * scale;
		scrollBy(xDiff, yDiff);
	}
	
	/**
	 * Skips setZoom when content.M() already equals the clamped zoom, but always re-clamps both
	 * scroll values.
	 */
	void setZoomScroll(float newZoom, float scrollX, float scrollY)
	{
		float clamped = Math.min(1f, Math.max(fitZoom, newZoom));
		if (content.M() != clamped)
			setZoom(clamped);
		setClampedX(scrollX);			
		setClampedY(scrollY);			
	}
	
	/**
	 * A zero delta skips that axis, so it is neither re-clamped nor able to set its overscroll
	 * timer.
	 */
	void scrollBy(float x, float y)
	{
		if (x != 0)
			setClampedX(content.R() + x);
		if (y != 0)
			setClampedY(content.S() + y);
	}
	
	void initialize()
	{
		if (started)
			return;
		started = true;
		inputHandler.start();
		content.updateAll();
		onInitialized();
	}
	
	public void setScrollEnabled(boolean isScrollingEnabled)
	{
		inputHandler.setScrollEnabled(isScrollingEnabled);
	}
	
	/**
	 * Negative values throw. Unchanged values skip the whole recompute chain, which also avoids
	 * the input reset inside clampContent.
	 */
	public void setVirtualSize(int width, int height, int margin)
	{
		// Set the content size and the margin around it.
		if (width < 0 || height < 0 || margin < 0)
			throw new IllegalArgumentException();
		if (content.Q() != width || content.G() != height ||
				padding != margin)
		{
			content.d(width, height);
			padding = margin;
			updatePaddedSize();
			updateFitZoom();
			updateOffsets();
			clampContent();
		}
	}
	
	public void setZoomEnabled(boolean isZoomingEnabled)
	{
		inputHandler.setZoomEnabled(isZoomingEnabled);
	}
	
	/**
	 * onSizeChanged fires only for a width or height change, not for a move alone.
	 */
	protected void setViewBoundsIfChanged(float newX, float newY, float newWidth, float newHeight)
	{
		float oldX = viewport.R();
		float oldY = viewport.S();
		float oldWidth = viewport.Q();
		float oldHeight = viewport.G();
		if (oldX != newX || oldY != newY || oldWidth != newWidth || oldHeight != newHeight)
		{
			setViewBounds(newX, newY, newWidth, newHeight);
			if (oldWidth != newWidth || oldHeight != newHeight)
				onSizeChanged(newWidth, newHeight);
		}
	}
	
	/**
	 * Unlike setClampedX and setClampedY, this leaves the overscroll timers alone, so a layout
	 * change does not flash the dashes. It also resets the input handler.
	 */
	private void clampContent()
	{
		final float x = content.R();
		if (x > maxX)
			content.g(maxX);
		else if (x < minX)
			content.g(minX);
		final float y = content.S();
		if (y > maxY)
			content.h(maxY);
		else if (y < minY)
			content.h(minY);
		inputHandler.reset();
	}

	/**
	 * gap is 0 for the first 0.15 seconds of each 0.3-second cycle and 4 for the rest. An
	 * overscroll past maxX shows leftDash and one past maxY shows bottomDash, and each timer only
	 * counts down while its dash is visible during a drag.
	 */
	@Override
	public void a(float delta)
	{
		super.a(delta);
		inputHandler.update(delta);
		dashPhase += delta;
		if (dashPhase >= .3)
			dashPhase -= .3;
		int gap;
		if (dashPhase < .15)
			gap = 0;
		else
			gap = 4;
		if (rightOverscroll > 0 && isDragging())
		{
			leftDash.c(true);
			leftDash.setOffset(0, gap);
			rightOverscroll -= delta;
		}
		else
			leftDash.c(false);
		if (leftOverscroll > 0 && isDragging())
		{
			rightDash.c(true);
			rightDash.setOffset(0, gap);
			leftOverscroll -= delta;
		}
		else
			rightDash.c(false);
		if (bottomOverscroll > 0 && isDragging())
		{
			topDash.c(true);
			topDash.setOffset(gap, 0);
			bottomOverscroll -= delta;
		}
		else
			topDash.c(false);
		if (topOverscroll > 0 && isDragging())
		{
			bottomDash.c(true);
			bottomDash.setOffset(gap, 0);
			topOverscroll -= delta;
		}
		else
			bottomDash.c(false);
	}

	public boolean isDragging()
	{
		return inputHandler.isDragging();
	}
	
	public void stopScrolling()
	{
		inputHandler.reset();
		content.clearAll();
	}
	
	/**
	 * Inverse of screen = offset + world*zoom. Example: stage x 250 with content offset 50 and
	 * zoom 0.5 gives world x 400.
	 */
	public Position toContentCoords(com.badlogic.gdx.math.i stageCoords)
	{
		// Convert a stage pixel location to a position in world space.
		float x = (stageCoords.a - content.R()) / zoom;
		float y = (stageCoords.b - content.S()) / zoom;
		return new Position(x, y);
	}
	
	/**
	 * Before the superclass draws, the overlay takes its path from the pressed actor's mover
	 * samples. When nothing is pressed, it keeps the previous path. pressedOverlay.B() runs after
	 * the draw.
	 */
	@Override
	public void a(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha)
	{
		// Show the overlay on the pressed item while drawing.
		Character selected = inputHandler.getPressedActor();
		if (selected != null)
			pressedOverlay.setPathSegments(selected.getMover().getSamples());
		super.a(batch, parentAlpha);
		pressedOverlay.B();
	}
}
