package itm.nr.admin;

/**
 * Interface for commands used by the CommandDispatcher
 */
public interface Command {

    /**
     * Each implementation sends its own status line for the request.
     */
    public void execute(NrcpRequest request);

}
