/*
 * Serializable, mutable record of one profile slot: on and off times, a temperature, a period and
 * four level bytes.
 */
package in.peltatia.ble;

import java.io.Serializable;

public final class ProfileEntry implements Serializable {

    public int slot;

    public byte hourOn;
    public byte minuteOn;
    public byte hourOff;
    public byte minuteOff;

    public Temperature temperature;
    public int period;

    public byte levelA;
    public byte levelB;
    public byte levelC;
    public byte levelD;

    public ProfileEntry() {
        super();
        // Starts with a Temperature of 0 K, so temperature is not null after construction.
        temperature = new Temperature();
    }
    public ProfileEntry(ProfileEntry e) {
        super();
        // Builds its own Temperature so the copy and the source do not share one; every other
        // field is a primitive and is copied by value.
        temperature = new Temperature(e.temperature);
        this.slot = e.slot;

        this.hourOn = e.hourOn;
        this.minuteOn = e.minuteOn;
        this.hourOff = e.hourOff;
        this.minuteOff = e.minuteOff;

        this.period = e.period;

        this.levelA = e.levelA;
        this.levelB = e.levelB;
        this.levelC = e.levelC;
        this.levelD = e.levelD;
    }

}
