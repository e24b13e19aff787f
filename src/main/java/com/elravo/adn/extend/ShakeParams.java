package com.elravo.adn.extend;

/**
 * One detected shake: its linear acceleration (m/s²) and the tilt from the rest position (degrees).
 */
public class ShakeParams {

    public final float acc;
    public final int angle;

    /**
     * Both values are final, so a shake's readings never change once built.
     */
    public ShakeParams(float acc, int angle) {
        this.acc = acc;
        this.angle = angle;
    }
}
