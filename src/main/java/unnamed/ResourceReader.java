package unnamed;

/**
 * Decode step between a resource's raw bytes and its parser.
 */
public class ResourceReader {

	/**
	 * The data files ship plain, so the bytes are returned unchanged.
	 */
	public static byte[] read(byte[] src) {
		return src;
	}
}
