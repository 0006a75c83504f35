package unnamed;

/** Data sync run when a screen comes back with the network up; nothing is synced. */
public class DataSync {
}
