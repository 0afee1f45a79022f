/*
 * Answers a request with a merged list built from the local server entries and the lists fetched
 * from each entry whose $963 flag is set. $76 gets "0 OK" before any work, and every return path
 * calls $74 once at its end. A static flag, read through $9.$49 and set through $9.$50, lets only
 * one collection run at a time. A request that finds the flag set gets only the local flagged
 * entries. A collection starts one $131 per flagged entry, polls until none is alive, merges their
 * hashtables and clears the flag.
 */
package itm.nr.admin;

import itm.nr.catalog.$131;
import itm.nr.catalog.$135;
import itm.nr.catalog.$227;
import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This command collects the server lists of all active alternate servers and
 * returns them together with the local ones.
 */

class CollectAltServersCommand extends $9 implements AdminCommandInterface {
    /**
         * Creates a new CollectAltServersCommand
         */
    public CollectAltServersCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command
         */
    public void execute(AdminRequest request) {
        $53 = request;

        $76("0 OK");

        Vector servers = null;
        try {
	    // An exception while reading the entries is handled like an empty list: nothing follows
	    // the OK except $74.
	    servers = $135.$339();
	} catch (Exception e) {
	    $74();
	    return;
	}

        if (servers.size() == 0) {
            $74();
            return;
        }

        boolean busy;
        // Reading and setting the flag under one lock on $9.class means two simultaneous requests
        // cannot both find it clear.
        synchronized ($9.class) {
            busy = $9.$49();
            if (!busy)
                $9.$50(true);
        }
        if (busy) {
            Log.log(this.toString(), "Still collecting", 2);
            for (int i = 0; i < servers.size(); i++) {
                $227 server = (($227) servers.elementAt(i));
                Log.log(this.toString(), server.toString(), 2);
                if (server.$963)
                    $73(server.toString());
            }
            $74();
            return;
        }

        // The flag set above stays set until the results below have been sent, which makes
        // concurrent requests take the branch above.

        Vector collectors = new Vector();

        for (int i = 0; i < servers.size(); i++) {
            $227 server = (($227) servers.elementAt(i));
            if (server.$963) {
                try {
                    Log
                            .log(this.toString(),
                                    "Relaying :" + $53.$705() + " to " + server.toString(), 2);
                    // A $131 whose constructor throws IOException is logged and left out, so it
                    // adds nothing to the merge.
                    collectors.addElement(new $131($53.$704(), server, $53.$705()));
                } catch (IOException e) {
                    Log.log(this.toString(), e, "Unable to collect");
                }
            }
        }

        // now wait for them to finish
        Log.log(this.toString(), "Waiting for collectors (" + collectors.size() + ") to finish", 2);
        // There is no time limit, so the reply waits for the slowest $131, and an interrupt only
        // cuts one sleep short. With no $131 started, the loop ends after the first 500 ms.
        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            boolean running = false;
            for (int i = 0; i < collectors.size(); i++) {
                if ((($131) collectors.elementAt(i)).isAlive()) {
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
                collected = (($131) collectors.elementAt(i)).$333();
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
                $227 server = (($227) servers.elementAt(i));
                // Local entries are put in after the collected ones, so a local entry replaces a
                // collected one under the same key. Local entries without $963 are listed here
                // too.
                results.put(server.$958 + ":" + server.$959, server);
            }
            // Lines come out in Hashtable order, not in the order the entries were added.
            Enumeration entries = results.elements();
            while (entries.hasMoreElements()) {
                $227 entry = (($227) entries.nextElement());
                $73(entry.toString());
            }

            $74();

            // The flag is cleared only after the whole reply has been sent.
            $9.$50(false);

            return;
        }
    }

}
