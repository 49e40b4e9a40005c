/*
 * Timestamped value for live power samples and hourly history records.
 */
package in.peltatia.ble;

import java.io.Serializable;
import java.util.Date;

public final class TimedReading implements Serializable {
    public Date time = null;
    public Double value = 0.0;
}
