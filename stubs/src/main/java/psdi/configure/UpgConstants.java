// Stand-in for the host: the upgrade tool's constants; the scripts implement it but use none.
package psdi.configure;

public interface UpgConstants {
}
