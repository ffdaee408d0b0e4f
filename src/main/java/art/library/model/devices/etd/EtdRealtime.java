package art.library.model.devices.etd;

/**
 * Realtime data of a counter that collects no vehicles: empty.
 */
public class EtdRealtime
{
}
