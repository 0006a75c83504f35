package unnamed;

/** Data sync run when a screen comes back with the network up; it has nothing to sync yet. */
public class DataSync {
}
