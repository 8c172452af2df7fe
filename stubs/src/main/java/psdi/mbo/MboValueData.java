// Stand-in for the host: a detached value (e.g. the value before the last set).
package psdi.mbo;

public class MboValueData {
	private final Object v;

	MboValueData(Object v) { this.v = v; }

	public boolean isNull() { return v == null; }

	public String asString() { return MboValue.toStr(v); }

	public double asDouble() { return v instanceof Number ? ((Number) v).doubleValue() : 0; }
}
