package itm.nr.admin;

import itm.nr.util.ProgressCallback;

// Passes progress values on to the underlying progress target.
class ProgressForwarder extends ProgressCallback {

    public ProgressForwarder() {

    }

    /**
     * Both values are passed on unchanged, with no range check here.
     */
    public void update(int current, int total) {
	InversionThread.setStats(current, total);
    }
}
