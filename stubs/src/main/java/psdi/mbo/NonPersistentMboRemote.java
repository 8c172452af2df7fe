// Stand-in for the host: the remote view of a row without a table.
package psdi.mbo;

public interface NonPersistentMboRemote extends MboRemote { }
