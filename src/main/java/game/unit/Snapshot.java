/*
 * Shows a fading ghost image of another unit's body and turret. The constructor picks the back and
 * front sprites from unitName. On entry, onEnter looks up the character named targetName and moves
 * the layers to its position, heading and turret or plate angle. Each update counts the remaining
 * time down to zero and recomputes alpha: front layers pulse and back layers fade out. It reports
 * speed 0 and is built disabled with no delay.
 */
package game.unit;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.control.Character;
import app.control.GameAssets;
import app.control.GameEffect;
import app.widget.SpriteImage;
import app.bitmap.Angle;
import app.bitmap.Position;

import java.util.List;

public class Snapshot extends Character implements Highlightable {
	
	private boolean highlighted = false;
	
	/**
	 * unitName picks the sprites and how the turret angle is read; targetName is looked up in the
	 * slot only on entry.
	 */
	private final String unitName, targetName;
	private Angle turretAngle;
	/**
	 * Remaining seconds, clamped at 0 in update; it drives both alpha curves.
	 */
	private float time;
	
	private SpriteImage bodyBack, bodyFront;
	private SpriteImage turretBack, turretFront;
	
	public Snapshot(String key, String unitName, String targetName, Angle angle, float duration) {
		super(key);
		setName("Snapshot");
		
		this.unitName = unitName;
		this.targetName = targetName;
		turretAngle = angle;
		time = duration;
		
		// Unknown unit names get empty images, so later code needs no null checks; a Wizard has no
		// body layers and a Roadblock no turret layers.
		if ("Tank".equals(unitName)) {
			bodyBack = loadSprite("body-snapshot2");
			bodyFront = loadSprite("body-snapshot1");
		} else if ("Roadblock".equals(unitName)) {
			bodyBack = loadSprite("roadblock-snapshot2");
			bodyFront = loadSprite("roadblock-snapshot1");
			scaleSprite(bodyBack, 0.56666666f);
			scaleSprite(bodyFront, 0.56666666f);
		} else {
			bodyBack = new SpriteImage();
			bodyFront = new SpriteImage();
		}
		
		bodyBack.moveBy(-0.7f, 2.0f);
		bodyFront.moveBy(-0.7f, 2.0f);
		buffEffects.addActor(bodyBack);
		buffEffects.addActor(bodyFront);
		
		if ("Tank".equals(unitName)) {
			turretBack = loadSprite("turret-snapshot2");
			turretFront = loadSprite("turret-snapshot1");
		} else if ("Wizard".equals(unitName)) {
			turretBack = loadSprite("saucer-snapshot2");
			turretFront = loadSprite("saucer-snapshot1");
			scaleSprite(turretBack, 0.5f);
			scaleSprite(turretFront, 0.5f);
		} else {
			turretBack = new SpriteImage();
			turretFront = new SpriteImage();
		}
		
		turretBack.moveBy(-0.7f, 2.0f);
		turretFront.moveBy(-0.7f, 2.0f);
		buffEffects.addActor(turretBack);
		buffEffects.addActor(turretFront);
		
		onLevelChanged(0);
		
		setDelay(0);
		setEnabled(false);
	}
	
	// Front layers pulse; back layers fade out as the remaining time runs down.
	private void updateFade() {
		// Pulses alpha between 0.8 and 1.0 with a 0.4 s period: time 3 gives cos 0, so 1.0; time
		// 2.8 gives cos(π), so 0.8.
		double base = 3 - time;
		float wave = 0.9f + 0.1f * (float) Math.cos(base * Math.PI / 0.2f);
		
		turretFront.setColor(1, 1, 1, wave);
		bodyFront.setColor(1, 1, 1, wave);
		
		// Fades along a quarter sine: time 3 gives alpha 1, time 1.5 gives 1 - sin(π/4) ≈ 0.29,
		// and time 0 gives 0.
		base = 1 - time / 3;
		float fade = 1 - (float) Math.sin(base * Math.PI / 2);
		
		bodyBack.setColor(1, 1, 1, fade);
		turretBack.setColor(1, 1, 1, fade);
	}
	
	/**
	 * Scales the size and centres again on the origin: 60x40 at 0.5 becomes 30x20, at position
	 * (-15,-10) with origin (15,10).
	 */
	private static void scaleSprite(SpriteImage sprite, float zoom) {
		float w = sprite.getWidth() * zoom;
		float h = sprite.getHeight() * zoom;
		
		sprite.setSize(w, h);
		
		w /= 2;
		h /= 2;
		
		sprite.setPosition(-w, -h);
		sprite.setOrigin(w, h);
	}
	
	private static SpriteImage loadSprite(String name) {
		TextureAtlas.AtlasRegion region = GameAssets.atlas.findRegion(name);
		SpriteImage sprite = new SpriteImage(region);
		
		float w = sprite.getWidth();
		float h = sprite.getHeight();
		
		w /= 2;
		h /= 2;
		
		sprite.setPosition(-w, -h);
		sprite.setOrigin(w, h);
		
		return sprite;
	}
	
	@Override
	public List<GameEffect> update(float delta) {
		List<GameEffect> all = super.update(delta);
		
		// Clamped so the back layers end fully transparent and stay that way.
		time = Math.max(0, time - delta);
		
		updateFade();
		
		return all;
	}
	
	@Override
	public void setHighlighted(boolean on) {
		if (highlighted != on) {
			highlighted = on;
			float z = (highlighted ? 2 : 1);
			turretFront.setScale(z);
			turretBack.setScale(z);
			bodyFront.setScale(z);
			bodyBack.setScale(z);
		}
	}
	
	@Override
	public float getSpeed() {
		return 0;
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		// If the target is not found, the layers stay at the snapshot's own position and heading,
		// and the constructor angle is kept.
		Position oldPos = Position.ORIGIN;
		Angle oldAngle = getHeading();
		
		Character ch = getSlot().findCharacter(targetName);
		if (ch != null) {
			// Layers are placed relative to the snapshot: a target at (100,50) with the snapshot
			// at (90,50) moves them by (10,0).
			oldPos = ch.getPosition().minus(getPosition());
			oldAngle = ch.getHeading();
			
			if ("Tank".equals(unitName)) {
				turretAngle = ((TankUnit) ch).getTurretAim();
			} else if ("Wizard".equals(unitName)) {
				turretAngle = ((WizardUnit) ch).getPlateAngle();
			}
		}
		
		turretFront.moveBy(oldPos.floatX, oldPos.floatY);
		turretBack.moveBy(oldPos.floatX, oldPos.floatY);
		bodyFront.moveBy(oldPos.floatX, oldPos.floatY);
		bodyBack.moveBy(oldPos.floatX, oldPos.floatY);
		
		bodyFront.setRotation(oldAngle.degrees);
		bodyBack.setRotation(oldAngle.degrees);
		
		Angle angle = turretAngle;
		// A Wizard's plate angle is used as is; for other units the turret angle is relative to
		// the hull, so the heading is added.
		if (!"Wizard".equals(unitName)) {
			angle = oldAngle.plus(angle);
		}
		turretFront.setRotation(angle.degrees);
		turretBack.setRotation(angle.degrees);
		
		// Sets alpha before the first update so the first frame is already faded correctly.
		updateFade();
	}
}
