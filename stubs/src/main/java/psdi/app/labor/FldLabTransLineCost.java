// Stand-in for the host: the labor line cost field (no rounding or currency work in the stand-in).
package psdi.app.labor;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;

public class FldLabTransLineCost extends MboValueAdapter {
	public FldLabTransLineCost(MboValue mbv) { super(mbv); }
}
