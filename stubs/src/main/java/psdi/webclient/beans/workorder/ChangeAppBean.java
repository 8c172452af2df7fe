// Stand-in for the host: the main bean of the change work order application.
package psdi.webclient.beans.workorder;

import psdi.webclient.beans.common.StatefulAppBean;

public class ChangeAppBean extends StatefulAppBean { }
