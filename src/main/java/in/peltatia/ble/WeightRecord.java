/*
 * Serializable pair of a Weight and the time ScaleDevice appended it to history.
 */
package in.peltatia.ble;

import java.io.Serializable;
import java.util.Date;

public final class WeightRecord implements Serializable {

    public Date timestamp = null;
    public Weight weight = null;

}
