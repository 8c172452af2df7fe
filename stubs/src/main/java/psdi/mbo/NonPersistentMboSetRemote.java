// Stand-in for the host: the remote view of a set without a table.
package psdi.mbo;

public interface NonPersistentMboSetRemote extends MboSetRemote { }
