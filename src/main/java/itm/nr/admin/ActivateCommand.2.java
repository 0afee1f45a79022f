/*
 * Checks the NRindex named by the first request argument and, when its state and build type allow,
 * passes it on for activation. It answers with one status from Responses. The state comes from
 * $253.$951, and the build type comes from $253.$946 and is compared with $270.$972().
 * $180.$603().$606 is called only when $253.$943 returns true.
 */
package itm.nr.admin;

import itm.nr.catalog.$253;
import itm.nr.search.$180;
import itm.nr.util.$270;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The command for activating a completed NRindex.
 */
class ActivateCommand extends $80 implements $114 {
    public ActivateCommand(PrintStream out) {
        super(out, 0);
    }

    /**
     * Executes the command.  Activates the named NRindex if it is complete
     * and its build type is usable by this server.
     *
     * @param msg client-provided information
     */
    public void $333($165 msg) {
        $1335 = msg;
        String nrindex = null;

        Vector args = $1335.$547();

        try {
            // A missing first argument makes elementAt throw, which becomes SYNTAX_ERROR; extra
            // arguments are ignored.
            nrindex = (String) args.elementAt(0);
        }
        catch (ArrayIndexOutOfBoundsException arre) {
            $892(Responses.SYNTAX_ERROR);
            return;
        }

        try {
            int state;
            state = $253.$951(nrindex);
            // State 4 answers OK at once and skips the build-type check; any state other than 3 or
            // 4 is refused just below.
            if (state == 4) {
                $892(Responses.OK);
                return;
            }
            if (state != 3) {
                $892(Responses.INDEX_INCOMPLETE);
                return;
            }
        }
        catch (ItemNotFoundException infe) {
            // A lookup failure of either kind reports NO_SUCH_INDEX.
            $892(Responses.NO_SUCH_INDEX);
            return;
        }
        catch (IOException ioe) {
            $892(Responses.NO_SUCH_INDEX);
            return;
        }

        try {
            String buildType = $253.$946(nrindex);
            // An empty build type is stored back as "None", so later reads of $946 match the local
            // value.
            if (buildType.length() == 0){
                $253.$954(nrindex, "None");
                buildType = "None";
            }
            // Refused only when the index has a build type other than "None" and $972 gives
            // "None"; an index of "None", or both values not "None", passes.
            if (!buildType.equals("None") && $270.$972().equals("None")){
                System.out.println("UNABLE_TO_ACTIVATE_DATABASE");
                System.out.println("BUILD_TYPE : " +
                                   $253.$946(nrindex));
                System.out.println("Server Properties : " +
                                   $270.$972());
                $892(Responses.ACTIVATE_FAILED);
                return;
            }
            System.out.println("YOU ARE ABLE TO ACTIVATE THE DATABASE");
            System.out.println("BUILD_TYPE : " +
                               $253.$946(nrindex));
            System.out.println("Server Properties : " +
                               $270.$972());
            // When $943 returns false there is no hand-off, yet the method still ends with OK.
            if ($253.$943(nrindex))
                $180.$603().$606(nrindex);
        }
        catch (ItemNotFoundException infe) {
            $892(Responses.ACTIVATE_FAILED);
            return;
        }
        catch (IOException ioe) {
            $892(Responses.ACTIVATE_FAILED);
            return;
        }
        $892(Responses.OK);
    }
}
