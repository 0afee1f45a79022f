package itm.nr.ctree;

import java.io.File;
import java.io.IOException;

public class CtreeFactory implements CTreeConstants {
	
	public static AbstractAccessTree createCtree(String fileStem) 
		throws IOException {
		
		// choose the implementation by the size of the .ct file
		File f = new File(fileStem + ".ct");
		
		// File.length() gives 0 for a missing file, so that also takes this branch.
		if (f.length() <= 10000L) {
			return new BufferedTree(fileStem);
		} else {
			return new FileTree(fileStem);
		}
	}
}
