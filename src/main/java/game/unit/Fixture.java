/*
 * Character base for units that never move: canMove always returns false.
 */
package game.unit;

import app.control.Character;

public class Fixture extends Character {
	
	public Fixture(String slot) {
		super(slot);
	}
	
	@Override
	protected boolean canMove() {
		return false;
	}
}
