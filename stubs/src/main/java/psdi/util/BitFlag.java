// Stand-in for the host: a set of bit flags.
package psdi.util;

public class BitFlag {
	private long flags;

	public BitFlag() { }

	public BitFlag(long flags) { this.flags = flags; }

	public boolean isFlagSet(long f) { return (flags & f) == f; }

	public void setFlag(long f, boolean on) { flags = on ? flags | f : flags & ~f; }
}
