package itm.nr.util;

/**
 * Progress listener that ignores the events it receives.
 */
public class NoOpProgressListener extends $315 {
    
    /**
     * Both counts are discarded, and nothing is reported or stored.
     */
    public void $1158(int total, int success){
        
    }
	
}
