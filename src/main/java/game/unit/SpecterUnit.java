/*
 * Draws a building-based saucer unit with a shade, a body effect and a countdown label. A Stroker
 * sets the plate angle each update from the turn rate and angle given by rcv__sync_plate. While
 * the turn rate is positive, getTint returns a pulsing alarm colour whose phase comes from
 * elapsed. updateShade raises the body and label and switches grey mode when the unit is an NPC,
 * targeted or active. It runs on entry and on drawable, selection and zoom changes. rcv__left_time
 * sets and reveals the countdown.
 */
package game.unit;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import app.control.AnchorPair;
import app.control.GameAssets;
import app.control.GameEffect;
import app.command.Stroker;
import app.bitmap.Angle;
import app.bitmap.Position;
import app.game.data.VehicleType;
import app.effects.CountLabel;
import app.effects.FlashSprite;
import app.effects.SaucerEffect;

import java.util.List;

public class SpecterUnit extends BuildingBase implements Highlightable {
	
	public static final int TYPE = VehicleType.specter.cost;
	
	protected static final Vector3 DEFAULT_TINT = BuildingBase.DEFAULT_TINT;
	
	private boolean wasZoomedOut, highlighted = false;
	/**
	 * Seconds counted only while the turn rate is positive; it sets the phase of the tint pulse.
	 */
	private float elapsed = 0;
	/**
	 * One instance, changed in place and returned by every getTint call.
	 */
	private final AnchorPair glowColor = new AnchorPair(new Vector3(DEFAULT_TINT), new Vector3(DEFAULT_TINT), 0);
	
	private final Stroker attacker;
	private FlashSprite shade;
	private SaucerEffect body;
	private CountLabel glow;
	
	public SpecterUnit(String target, int level, float width, Angle plate) {
		super(target);
		setLevel(level);
		setName("Specter");
		
		attacker = new Stroker(width, plate, -1, null, true);
		
		TextureAtlas atlas = GameAssets.atlas;
		
		shade = new FlashSprite(atlas.findRegion("saucer-shade"));
		passiveEffects.addActor(shade);
		
		body = new SaucerEffect(level);
		body.moveBy(-0.7f, 2.0f);
		buffEffects.addActor(body);
		
		// Hidden with value 0 until rcv__left_time supplies a time.
		glow = new CountLabel(0);
		glow.setVisible(false);
		glow.moveBy(-0.7f, 2.0f);
		buffEffects.addActor(glow);
		
		onLevelChanged(TYPE);
		
		setDelay(18);
		setPriority(500);
	}
	
	private void updateShade() {
		// Any of the three conditions raises the body and label to (-0.7, 2.0); otherwise they sit
		// at the origin.
		boolean lift = (isNpc() || isTargeted() || isActive());
		body.setGreyMode(lift);
		
		if (lift) {
			body.setPosition(-0.7f, 2.0f);
			glow.setPosition(-0.7f, 2.0f);
		} else {
			body.setPosition(0, 0);
			glow.setPosition(0, 0);
		}
	}
	
	@Override
	public AnchorPair getTint() {
		// A turn rate of 0 or less turns the glow off by setting alarmRange 0.
		if (attacker.getTurnRate() <= 0) {
			glowColor.alarmRange = 0;
		} else {
			glowColor.alarmRange = 300;
			
			double base = elapsed;
			// The pulse has a 0.4 s period and amplitude 0.03: at elapsed 0 the wave is 0.03,
			// giving the components 0.301, 0.068 and 0.031; at 0.2 s it gives 0.259, 0.092 and
			// 0.049.
			float wave = (float) Math.cos(base * Math.PI * 2 / 0.4f) * 0.03f;
			glowColor.alarmColor.c(0.7f * wave + 0.28f, 0.080000006f - 0.4f * wave, 0.040000003f - wave * 0.3f);
		}
		return glowColor;
	}
	
	@Override
	public List<GameEffect> update(float delta) {
		List<GameEffect> all = super.update(delta);
		
		attacker.advance(delta, Position.ORIGIN, Angle.ZERO, null);
		Angle angle = attacker.getAngle();
		// The shade and body follow the Stroker's angle every frame.
		shade.setRotation(angle.degrees);
		body.setBaseAngle(angle.degrees);
		body.advanceTime(delta);
		
		// The countdown runs even while the label is hidden.
		glow.decrease(delta);
		
		// Elapsed only advances while the turn rate is positive, so the pulse freezes otherwise.
		if (attacker.getTurnRate() > 0) {
			elapsed += delta;
		}
		
		return all;
	}
	
	@Override
	public void setHighlighted(boolean on) {
		if (highlighted != on) {
			highlighted = on;
			float z = (highlighted ? 2 : 1);
			shade.setScale(z);
			body.setAlpha(z);
			glow.setHighlighted(highlighted);
		}
	}
	
	@Override
	protected void onDrawableChanged(boolean on) {
		super.onDrawableChanged(on);
		updateShade();
	}
	
	@Override
	protected void setMoveSpeed(float f) {
		super.setMoveSpeed(f);
		
		// The same inverse square root rule as the cannon label: f = 0.25 gives scale 2.
		glow.setScale((f >= 1 ? 1 : (float) Math.sqrt(1 / f)));
		
		// Shade is only recomputed when the zoomed-out state actually changes.
		if (wasZoomedOut != getSlot().isZoomedOut()) {
			wasZoomedOut = !wasZoomedOut;
			updateShade();
		}
	}
	
	@Override
	protected void onHiddenChanged(boolean on) {
		super.onHiddenChanged(on);
		// Keeps the shade drawn while the unit is hidden.
		shade.setForceVisible(on);
	}
	
	@Override
	protected void onSelectedChanged(boolean on) {
		super.onSelectedChanged(on);
		updateShade();
	}
	
	public void rcv__left_time(float time) {
		glow.setValue(time);
		glow.setVisible(true);
	}
	
	public void rcv__sync_plate(float turnRate, Angle angle) {
		attacker.reset(turnRate, angle, -1, null, true);
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Seeds the zoom state so setMoveSpeed only recomputes on a real change.
		wasZoomedOut = getSlot().isZoomedOut();
		updateShade();
	}
	
	@Override
	protected void onReset() {
		super.onReset();
		shade.flash();
	}
}
