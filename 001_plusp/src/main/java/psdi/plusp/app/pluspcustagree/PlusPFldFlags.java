/*
 * Field listener for the internal and extlabor check boxes. Checking one clears the other;
 * checking internal also empties vendor and makes it read-only, while checking extlabor makes
 * vendor editable. Unchecking either box changes nothing.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusPFldFlags extends MboValueAdapter {

    private boolean isInternal;

    public PlusPFldFlags(MboValue mbv) {

        super(mbv);

        // Decided once, at construction: only the internal attribute sets this, so extlabor or any
        // other attribute takes the external branch.
        isInternal = (getMboValue().getAttributeName().equalsIgnoreCase("internal"));

    }

    @Override
    public void action() throws MXException, RemoteException {

        super.action();

        // A null value counts as unchecked, so clearing the box leaves every other field as it
        // was.
        boolean checked = (!getMboValue().isNull() && getMboValue().getBoolean());

        if (checked) {

            // internal and external labor exclude each other; vendor only applies to external labor
            if (isInternal) {

                getMboValue("extlabor").setValue(false, MboConstants.NOACCESSCHECK);
                getMboValue("vendor").setValueNull(MboConstants.NOACCESSCHECK);
                getMboValue("vendor").setFlag(MboConstants.READONLY, true);

            } else {

                getMboValue("internal").setValue(false, MboConstants.NOACCESSCHECK);
                getMboValue("vendor").setFlag(MboConstants.READONLY, false);

            }

        }

    }

}
