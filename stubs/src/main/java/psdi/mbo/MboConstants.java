// Stand-in for the host: access modifiers and flags.
package psdi.mbo;

public interface MboConstants {
	long NOVALIDATION = 1L, NOACCESSCHECK = 2L, NOACTION = 8L, NOVALIDATION_AND_NOACTION = 9L;
	// Field and row flags: READONLY; 8L on a field = required; 4L on a row = no delete; 8L on a set = no save.
	long READONLY = 7L, NODELETE = 4L, REQUIRED = 8L, NOSAVE = 8L;
}
