package itm.nr.admin;

import itm.nr.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

/**
 * Replays each scheduled request when its time comes: it connects to the admin port of this
 * server, logs in with the stored password, sends the request and logs its status line. An entry
 * runs once and leaves the schedule.
 */
public class Scheduler extends Thread {
    private String host;
    private int port;

    public Scheduler(String host, int port, int priority) {
        this.host = host;
        this.port = port;
        setPriority(priority);
        setDaemon(true);
        start();
    }

    public void run() {
        for (;;) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            Vector due = ScheduleFile.removeDue(new Date());
            for (int i = 0; i < due.size(); i++)
                replay(((Entry) due.elementAt(i)).text);
        }
    }

    private void replay(String request) {
        String version = NrcpRequest.getVersion() + " ";
        try {
            Socket socket = new Socket(host, port);
            try {
                PrintStream out = new PrintStream(socket.getOutputStream(), true);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                out.println(version + "ADMIN LOGIN nradmin " + AdminProcessor.readPassword());
                String login = in.readLine();
                out.println(request);
                Log.log("Scheduler", request + ": " + login + ", " + in.readLine(), 0);
                out.println(version + "ADMIN LOGOUT");
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            Log.log("Scheduler", e, "while running " + request);
        }
    }
}
