/** The resource "/data.bin" packed into a class, as PlatformBridge.loadClassStream reads it: bytes 0x81, 0x7F. */
public class data_bin {
	public String toString() {
		return "2-\u0001\u007F\u0040";
	}
}
