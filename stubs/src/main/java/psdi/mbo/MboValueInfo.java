// Stand-in for the host: one attribute of an object, as the dictionary gives it.
package psdi.mbo;

public class MboValueInfo {
	final String name, maxType, className, domainId, defaultValue;
	final boolean required, persistent;

	MboValueInfo(String name, String maxType, String className, String domainId, String defaultValue, boolean required, boolean persistent) {
		this.name = name.toUpperCase(); this.maxType = maxType == null ? "ALN" : maxType.toUpperCase(); this.className = className;
		this.domainId = domainId; this.defaultValue = defaultValue; this.required = required; this.persistent = persistent;
	}

	public String getName() { return name; }

	public String getAttributeName() { return name; }

	public String getMaxType() { return maxType; }

	public String getClassName() { return className; }

	public String getDomainId() { return domainId; }

	public String getDefaultValue() { return defaultValue; }

	public boolean isRequired() { return required; }

	public boolean isPersistent() { return persistent; }
}
