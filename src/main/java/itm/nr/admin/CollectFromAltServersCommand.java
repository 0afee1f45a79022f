package itm.nr.admin;

import itm.nr.catalog.$275;
import itm.nr.catalog.$338;
import itm.nr.catalog.$4;
import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This command collects information from the alternate servers
 * 
 * 
 */

class CollectFromAltServersCommand extends $194 implements $114 {
    /**
         * Creates a new CollectFromAltServersCommand
         */
    public CollectFromAltServersCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command
         */
    public void $333($165 request) {
        this.$1335 = request;

        $892("0 OK");

        Vector servers = null;
        try {
	    // Any failure fetching the server list still gives "0 OK" followed by an empty list.
	    servers = $338.$1217();
	} catch (Exception e) {
	    $890();
	    return;
	}

        if (servers.size() == 0) {
            $890();
            return;
        }

        // While another collection runs, the reply is immediate and lists only local servers with
        // $1448 set, so no second round starts.
        if ($194.$667()) {
            Log.log(this.toString(), "Still collecting", 2);
            for (int i = 0; i < servers.size(); i++) {
                $275 server = (($275) servers.elementAt(i));
                Log.log(this.toString(), server.toString(), 2);
                if (server.$1448)
                    $889(server.toString());
            }
            $890();
            return;
        }

        // This stays set until the results below have been sent, which makes concurrent requests
        // take the branch above.
        $194.$668(true);

        Vector collectors = new Vector();

        for (int i = 0; i < servers.size(); i++) {
            $275 server = (($275) servers.elementAt(i));
            // Only servers with $1448 set get a collector. A collector that cannot be created is
            // logged and skipped.
            if (server.$1448) {
                try {
                    Log.log(this.toString(), "Relaying :" + $1335.$550() + " to "
                            + server.toString(), 2);
                    collectors.addElement(new $4($1335.$549(), server, $1335
                            .$550()));
                } catch (IOException e) {
                    Log.log(this.toString(), e, "Unable to collect");
                }
            }
        }

        // now wait for them to finish
        Log.log(this.toString(), "Waiting for collectors (" + collectors.size() + ") to finish",
                2);
        // The loop polls every 500 ms until no collector is alive, with no upper bound on the
        // wait. Interrupts are ignored.
        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            boolean running = false;
            for (int i = 0; i < collectors.size(); i++) {
                if ((($4) collectors.elementAt(i)).isAlive()) {
                    running = true;
                    break;
                }
            }
            if (running) {
                continue;
            }
            Log.log(this.toString(), "Alt server collectors finished", 2);

            // now run through all the collectors and return their results
            Hashtable results = new Hashtable();
            Hashtable collected;
            for (int i = 0; i < collectors.size(); i++) {
                collected = (($4) collectors.elementAt(i)).$1();
                if (collected != null) {
                    Enumeration keys = collected.keys();
                    String key = "";
                    while (keys.hasMoreElements()) {
                        key = (String) keys.nextElement();
                        results.put(key, collected.get(key));
                    }
                }
            }
            // now add back in our own local servers
            for (int i = 0; i < servers.size(); i++) {
                $275 server = (($275) servers.elementAt(i));
                results.put(server.$1443 + ":" + server.$1444, server);
            }
            // Hashtable order is unspecified, so lines come out in no fixed order.
            Enumeration entries = results.elements();
            while (entries.hasMoreElements()) {
                $275 entry = (($275) entries.nextElement());
                $889(entry.toString());
            }

            $890();

            $194.$668(false);

            return;
        }

    }

}
