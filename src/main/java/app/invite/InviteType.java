/*
 * Maps each wire string to an enum constant and back: toString returns the stored string, and
 * fromValue scans every constant for an exact match.
 */
package app.invite;

public enum InviteType {
	ack_invite("ack_invite"),
	ack_refuse("ack_refuse"),
	ack_accept("ack_accept"),
	invited_by("invited_by"),
	refused_by("refused_by"),
	accepted_by("accepted_by"),
	absent("absent"),
	no_room("no_room"),
	anti_harass("anti_harass");

	private final String value;

	private InviteType(String value) {
		this.value = value;
	}

	/**
	 * Returns null for an unknown or null string.
	 */
	public static InviteType fromValue(String value) {
		for (InviteType type : InviteType.values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return value;
	}
}
