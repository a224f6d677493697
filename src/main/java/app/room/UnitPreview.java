/*
 * Small preview actor holding two groups of centred sprites: a tank made of hull and turret, and a
 * tower made of saucer, coil and an orbiting spark. Only one group is shown at a time. setActive
 * picks the group, and setFlipped passes +90 or -90 to each sprite and the spark. f0 places both
 * groups at the centre, and a(delta) advances the spark every frame.
 */
package app.room;

import app.control.GameAssets;
import app.effects.OrbitEffect;
import app.widget.SpriteImage;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.h;

/** Shows the tank preview (hull and turret) when inactive, and the tower preview (saucer, tesla coil
 * and effect) when active. */
public class UnitPreview
extends h {

	private final Group hullGroup, towerGroup;
	private SpriteImage hullA, hullB;
	private SpriteImage turretA, turretB;
	private SpriteImage saucerA, saucerB;
	private SpriteImage coilA, coilB;
	private OrbitEffect spark;

	private boolean facingRight;
	private boolean active;

	public UnitPreview(boolean facingRight) {
		d(false);
		this.a(Touchable.disabled);

		hullGroup = new Group();
		b(hullGroup);
		// Each part is loaded twice. The A copy gets a(0.2f, 0.2f, 0.2f, 1) and the B copy gets
		// a(-0.7f, 2), and the A copy is handed to the group first.
		hullA = loadCenteredSprite("body-blue");
		hullA.a(0.2f, 0.2f, 0.2f, 1);
		hullGroup.b(hullA);
		hullB = loadCenteredSprite("body-blue");
		hullB.a(-0.7f, 2);
		hullGroup.b(hullB);
		turretA = loadCenteredSprite("turret-blue");
		turretA.a(0.2f, 0.2f, 0.2f, 1);
		hullGroup.b(turretA);
		turretB = loadCenteredSprite("turret-blue");
		turretB.a(-0.7f, 2);
		hullGroup.b(turretB);

		towerGroup = new Group();
		b(towerGroup);
		saucerA = loadSizedSprite("saucer-grey", 40);
		saucerA.a(0.2f, 0.2f, 0.2f, 1);
		towerGroup.b(saucerA);
		saucerB = loadSizedSprite("saucer-grey", 40);
		saucerB.a(-0.7f, 2);
		towerGroup.b(saucerB);
		coilA = loadSizedSprite("teslacoil-red", 36);
		coilA.a(0.2f, 0.2f, 0.2f, 1);
		towerGroup.b(coilA);
		coilB = loadSizedSprite("teslacoil-red", 36);
		coilB.a(-0.7f, 2);
		towerGroup.b(coilB);
		spark = new OrbitEffect(14);
		spark.a(-0.7f, 2);
		towerGroup.b(spark);

		// setFlipped must run after every sprite and the spark exist, because it touches all nine.
		// The constructor leaves the preview active.
		this.setFlipped(facingRight);
		this.setActive(true);
	}

	private static SpriteImage loadSizedSprite(String name, float size) {
		TextureAtlas.AtlasRegion region = GameAssets.atlas.b(name);
		SpriteImage result = new SpriteImage(region);
		result.d(size, size);
		// offset is minus half the size, so size 40 gives -20, and its negation, 20, goes to b.
		// The two calls mirror each other around zero.
		final float offset = -size / 2;
		result.c(offset, offset);
		result.b(-offset, -offset);
		return result;
	}

	private static SpriteImage loadCenteredSprite(String name) {
		TextureAtlas.AtlasRegion region = GameAssets.atlas.b(name);
		SpriteImage result = new SpriteImage(region);
		// Uses the same mirroring as loadSizedSprite, but from half of the region's own Q() and
		// G() instead of a fixed size.
		float originX = result.Q() / 2;
		float originY = result.G() / 2;
		result.c(-originX, -originY);
		result.b(originX, originY);
		return result;
	}

	@Override public void a(float delta) {
		super.a(delta);
		// The spark advances whether or not the tower group is the one shown.
		spark.update(delta);
	}

	public void setActive(boolean active) {
		this.active = active;

		// The two groups always receive opposite values of active.
		hullGroup.c(!this.active);
		towerGroup.c(this.active);
	}

	public void setFlipped(boolean flipped) {
		facingRight = flipped;

		// facingRight gives 90 and otherwise -90. The same angle goes to all nine actors, so the
		// parts stay aligned.
		float degrees = facingRight ? 90 : -90;
		hullA.d(degrees);
		hullB.d(degrees);
		turretA.d(degrees);
		turretB.d(degrees);
		saucerA.d(degrees);
		saucerB.d(degrees);
		coilA.d(degrees);
		coilB.d(degrees);
		spark.d(degrees);
	}

	@Override public void f0() {
		float x = Q();
		float y = G();

		// Both groups share the centre point, for example (20, 20) for a 40 by 40 actor.
		hullGroup.c(x/2, y/2);
		towerGroup.c(x/2, y/2);
	}

	/**
	 * p, q, w and z all return the same 40, which is also the saucer sprite's size.
	 */
	@Override public float p() {
		return 40;
	}

	@Override public float q() {
		return 40;
	}

	@Override public float w() {
		return 40;
	}

	@Override public float z() {
		return 40;
	}
}
