package com.prideto.rts.engine;

/**
 * How input is read in play: keyboard on or off, drag behaviour and scroll sensitivity.
 */
public class InputState {
	/** Keys scroll the camera, clear the selection and act as modifiers. */
	public boolean keysEnabled = true;
	/** Only a drag of the right (secondary) button pans the camera. */
	public boolean rightClickDrag;
	/** Shows where the selection would go before the order is given. */
	public boolean showGhosts;
	/** Camera movement per pixel dragged; the settings' value. */
	public float sensitivity = 1.0F;
}
