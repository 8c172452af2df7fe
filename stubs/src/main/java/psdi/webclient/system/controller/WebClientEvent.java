// Stand-in for the host: a user interface event; its type names the bean method that handles it.
package psdi.webclient.system.controller;

public class WebClientEvent {
	private final String type, targetId;
	private final Object value;

	public WebClientEvent(String type, String targetId, Object value) {
		this.type = type; this.targetId = targetId; this.value = value;
	}

	public String getType() { return type; }

	public String getTargetId() { return targetId; }

	public Object getValue() { return value; }
}
