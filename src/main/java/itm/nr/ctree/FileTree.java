package itm.nr.ctree;

import java.io.IOException;

/**
 * The tree CtreeFactory returns for a large .ct file: unlike BufferedTree it keeps only the
 * accelerator tree in memory and reads each block of the .ct file as a search reaches it.
 */
public class FileTree extends AbstractAccessTree
{
    private Query query = new Query();

    public FileTree(String stem) throws IOException
    {
	super(stem);
    }

    public boolean accepts(String name) throws IOException
    {
	query.reset();
	query.prefix = name;
	search(query);
	return query.found;
    }
}
