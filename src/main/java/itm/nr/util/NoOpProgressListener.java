package itm.nr.util;

/**
 * Progress listener that ignores the events it receives.
 */
public class NoOpProgressListener extends ProgressCallback {
    
    /**
     * Both counts are discarded, and nothing is reported or stored.
     */
    public void update(int total, int success){
        
    }
	
}
