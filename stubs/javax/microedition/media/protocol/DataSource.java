// Stand-in for MMAPI's DataSource (MicroEmulator 2.0.4 lacks it, no registry serves it): used only as a type.
package javax.microedition.media.protocol;

public abstract class DataSource {
}
