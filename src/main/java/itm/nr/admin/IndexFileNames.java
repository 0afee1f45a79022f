package itm.nr.admin;

/** 
 * <p>Repository of file naming constants for the
 * indexing object.</p>
 *
 */
public interface IndexFileNames
{
    // file names
    String FILE_LIST_TMP = "FileList.tmp";
    String FILE_LIST_FST = "FileList.fst";
    String FILE_LIST_LST = "FileList.lst";
    String INDEX_DEL     = "index.del";
    String INDEX_MOD     = "index.mod";
    String FILE_LIST_INT = "FileList.int";
    String INDEX_FL      = "index.fl";
}
