/*
 * The one-argument constructor fills $54, a Hashtable, with three entries keyed DISABLE, ENABLE
 * and IS_ENABLED. Each entry is a handler built on the same PrintStream that is passed to the
 * superclass.
 */
package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

public class EnableCommandGroup extends $25
  implements $199 {

	public EnableCommandGroup(PrintStream admEnt) {
		super(admEnt);
		$54 = new Hashtable<>();
		$54.put("DISABLE", 
		  new itm.nr.admin.$193(admEnt));
		$54.put("ENABLE", 
		  new itm.nr.admin.$65(admEnt));
		$54.put("IS_ENABLED", 
		  new itm.nr.admin.$10(admEnt));
	}

	// Used by subclass commands; builds no command table.
	public EnableCommandGroup(PrintStream admEnt, int unused) {
		super(admEnt);
	}

}
