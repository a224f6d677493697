package game.unit;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.control.Character;
import app.control.GameAssets;
import app.control.GameEffect;
import app.widget.SpriteImage;
import app.bitmap.Angle;
import app.bitmap.Position;

import java.util.List;

/**
 * Ghost copy of another character's body and turret or plate; it never moves (speed is always 0)
 * and fades out over its duration.
 */
public class Snapshot extends Character implements Highlightable {
	
	private boolean highlighted = false;
	
	private final String unitName, targetName;
	private Angle turretAngle;
	private float time;
	
	private SpriteImage tankBack, tankFront;
	private SpriteImage chassisBack, chassisFront;
	
	public Snapshot(String target, String unit, String name, Angle angle, float duration) {
		super(target);
		setName("Snapshot");
		
		unitName = unit;
		targetName = name;
		turretAngle = angle;
		time = duration;
		
		// Unknown unit names get empty images, so later code needs no null checks; a Wizard has no
		// body layers and a Roadblock no chassis layers.
		if ("Tank".equals(unit)) {
			tankBack = loadSprite("body-snapshot2");
			tankFront = loadSprite("body-snapshot1");
		} else if ("Roadblock".equals(unit)) {
			tankBack = loadSprite("roadblock-snapshot2");
			tankFront = loadSprite("roadblock-snapshot1");
			scaleSprite(tankBack, 0.56666666f);
			scaleSprite(tankFront, 0.56666666f);
		} else {
			tankBack = new SpriteImage();
			tankFront = new SpriteImage();
		}
		
		tankBack.moveBy(-0.7f, 2.0f);
		tankFront.moveBy(-0.7f, 2.0f);
		buffEffects.addActor(tankBack);
		buffEffects.addActor(tankFront);
		
		if ("Tank".equals(unit)) {
			chassisBack = loadSprite("turret-snapshot2");
			chassisFront = loadSprite("turret-snapshot1");
		} else if ("Wizard".equals(unit)) {
			chassisBack = loadSprite("saucer-snapshot2");
			chassisFront = loadSprite("saucer-snapshot1");
			scaleSprite(chassisBack, 0.5f);
			scaleSprite(chassisFront, 0.5f);
		} else {
			chassisBack = new SpriteImage();
			chassisFront = new SpriteImage();
		}
		
		chassisBack.moveBy(-0.7f, 2.0f);
		chassisFront.moveBy(-0.7f, 2.0f);
		buffEffects.addActor(chassisBack);
		buffEffects.addActor(chassisFront);
		
		onLevelChanged(0);
		
		setDelay(0);
		setEnabled(false);
	}
	
	// Front layers pulse; back layers fade out as the remaining time runs down.
	private void updateFade() {
		// Front alpha is 0.9 + 0.1·cos: a 0.4 s period between 0.8 and 1.0, starting at 1.0 when
		// time is 3.
		double base = 3 - time;
		float wave = 0.9f + 0.1f * (float) Math.cos(base * Math.PI / 0.2f);
		
		chassisFront.setColor(1, 1, 1, wave);
		tankFront.setColor(1, 1, 1, wave);
		
		// Back alpha is 1 at time 3 and 0 at time 0; at time 1.5 it is 1 − sin(π/4) ≈ 0.29.
		base = 1 - time / 3;
		float fade = 1 - (float) Math.sin(base * Math.PI / 2);
		
		tankBack.setColor(1, 1, 1, fade);
		chassisBack.setColor(1, 1, 1, fade);
	}
	
	/**
	 * Resizes, then re-centres so rotation and scale pivot on the middle; a 100×60 sprite at 0.5
	 * becomes 50×30 at (−25,−15), origin (25,15).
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
	
	/**
	 * Keeps the region's size and centres it on the actor's origin.
	 */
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
		
		// Clamped at 0 so the back layers stay fully transparent; a negative time would push the
		// fade base past 1 and make them reappear.
		time = Math.max(0, time - delta);
		
		updateFade();
		
		return all;
	}
	
	@Override
	public void setHighlighted(boolean on) {
		if (highlighted != on) {
			highlighted = on;
			float z = (highlighted ? 2 : 1);
			chassisFront.setScale(z);
			chassisBack.setScale(z);
			tankFront.setScale(z);
			tankBack.setScale(z);
		}
	}
	
	@Override
	public float getSpeed() {
		return 0;
	}
	
	/**
	 * Replaces the constructor offsets. If the named character is missing, the layers stay at this
	 * character's own place, bounds and constructor angle.
	 */
	@Override
	protected void onEnter() {
		super.onEnter();
		Position oldPos = Position.ORIGIN;
		Angle oldAngle = getHeading();
		
		Character ch = getSlot().findCharacter(targetName);
		if (ch != null) {
			oldPos = ch.getPosition().minus(getPosition());
			oldAngle = ch.getHeading();
			
			// The cast requires the found character to be a TankUnit, or a WizardUnit on the next
			// branch.
			if ("Tank".equals(unitName)) {
				turretAngle = ((TankUnit) ch).getTurretAim();
			} else if ("Wizard".equals(unitName)) {
				turretAngle = ((WizardUnit) ch).getPlatePosition();
			}
		}
		
		chassisFront.moveBy(oldPos.floatX, oldPos.floatY);
		chassisBack.moveBy(oldPos.floatX, oldPos.floatY);
		tankFront.moveBy(oldPos.floatX, oldPos.floatY);
		tankBack.moveBy(oldPos.floatX, oldPos.floatY);
		
		tankFront.setRotation(oldAngle.degrees);
		tankBack.setRotation(oldAngle.degrees);
		
		Angle angle = turretAngle;
		// A tank turret angle is relative to its body, so the body angle is added; a Wizard plate
		// angle is used as is.
		if (!"Wizard".equals(unitName)) {
			angle = oldAngle.plus(angle);
		}
		chassisFront.setRotation(angle.degrees);
		chassisBack.setRotation(angle.degrees);
		
		// Sets alpha now so the first frame is drawn before any update.
		updateFade();
	}
}
