package unnamed;

/**
 * Integer track type codes shared with every implementing class.
 */
public interface TrackConstants {

    public static final int[] TRACK_TYPES = new int[]{
            1,
            8,
            18,
    };

}
