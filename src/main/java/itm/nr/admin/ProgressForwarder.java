package itm.nr.admin;

import itm.nr.util.$273;

// Passes progress values on to the underlying progress target.
class ProgressForwarder extends $273 {

    public ProgressForwarder() {

    }

    /**
     * Both values are passed on unchanged, with no range check here.
     */
    public void progress(int current, int total) {
	$181.$564(current, total);
    }
}
