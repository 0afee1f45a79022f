/*
 * Answers a request with the union of the local alternate-server list and the lists gathered by
 * relaying the same request to each enabled server. "0 OK" goes out first, and every return path
 * ends with sendEnd. A static flag on RecordCommands, checked and set under one lock, lets only
 * one gathering run at a time. A gathering starts one AltServerCollector thread per enabled
 * server, polls every 500 ms until all have stopped, merges their result tables with the local
 * list, sends one line per entry and clears the flag.
 */
package itm.nr.admin;

import itm.nr.catalog.AltServer;
import itm.nr.catalog.AltServerCatalog;
import itm.nr.catalog.AltServerCollector;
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

class CollectFromAltServersCommand extends RecordCommands implements Command {
    /**
         * Creates a new CollectFromAltServersCommand
         */
    public CollectFromAltServersCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command
         */
    public void execute(NrcpRequest request) {
        this.request = request;

        sendStatus("0 OK");

        Vector servers = null;
        try {
	    // A read failure is treated like an empty list: the client sees "0 OK" followed only by
	    // sendEnd.
	    servers = AltServerCatalog.readAltServers();
	} catch (Exception e) {
	    sendEnd();
	    return;
	}

        if (servers.size() == 0) {
            sendEnd();
            return;
        }

        // While another collection runs, the reply is immediate and lists only local servers with
        // enabled set, so no second round starts.
        boolean alreadyActive;
        // Checking and setting the flag inside one lock means two simultaneous requests cannot
        // both start a gathering.
        synchronized (RecordCommands.class) {
            alreadyActive = RecordCommands.isGetAllActive();
            if (!alreadyActive)
                RecordCommands.setGetAllActive(true);
        }
        if (alreadyActive) {
            Log.log(this.toString(), "Still collecting", 2);
            for (int i = 0; i < servers.size(); i++) {
                AltServer server = ((AltServer) servers.elementAt(i));
                Log.log(this.toString(), server.toString(), 2);
                if (server.enabled)
                    sendLine(server.toString());
            }
            sendEnd();
            return;
        }

        RecordCommands.setGetAllActive(true);

        Vector collectors = new Vector();

        for (int i = 0; i < servers.size(); i++) {
            AltServer server = ((AltServer) servers.elementAt(i));
            // Only servers with enabled set get a collector. A collector that cannot be created is
            // logged and skipped.
            if (server.enabled) {
                try {
                    Log.log(this.toString(), "Relaying :" + request.getRaw() + " to "
                            + server.toString(), 2);
                    // Each collector gets the requesting sender and the raw request text, so the
                    // same request goes to that server unchanged.
                    collectors.addElement(new AltServerCollector(request.getSender(), server, request
                            .getRaw()));
                } catch (IOException e) {
                    Log.log(this.toString(), e, "Unable to collect");
                }
            }
        }

        // now wait for them to finish
        Log.log(this.toString(), "Waiting for collectors (" + collectors.size() + ") to finish",
                2);
        // There is no time limit, so the reply waits for the slowest collector, and an interrupt
        // only cuts one sleep short. With no collectors, the loop ends after the first 500 ms.
        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            boolean running = false;
            for (int i = 0; i < collectors.size(); i++) {
                if (((AltServerCollector) collectors.elementAt(i)).isAlive()) {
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
                // getResults may return null, which is skipped, so a collector without results
                // adds no entries.
                collected = ((AltServerCollector) collectors.elementAt(i)).getResults();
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
                AltServer server = ((AltServer) servers.elementAt(i));
                // Keys are host:port, e.g. "alpha:4000". A local entry with the same key replaces
                // the collected one, and local servers without enabled are listed here even though
                // they got no collector.
                results.put(server.host + ":" + server.port, server);
            }
            // Lines come out in Hashtable order, not in insertion order.
            Enumeration entries = results.elements();
            while (entries.hasMoreElements()) {
                AltServer entry = ((AltServer) entries.nextElement());
                sendLine(entry.toString());
            }

            sendEnd();

            // The flag is cleared only after the whole reply has been sent.
            RecordCommands.setGetAllActive(false);

            return;
        }

    }

}
