package itm.nr.invert;

import itm.nr.admin.IndexFileNames;
import itm.nr.ctree.CharTreeBuilder;
import itm.nr.ctree.TermFileReader;
import itm.nr.util.FieldMap;
import itm.nr.util.NoOpProgressListener;
import itm.nr.util.ProgressCallback;
import itm.nr.util.Tokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The inverter NRServer looks for at start and the admin inversion threads create. It builds a
 * database's index from the documents its FileList.lst names: index.mv, the valid tree, index.idx
 * and index.ct. Progress goes to the callback by the phases ServerHelper.getPhaseName names:
 * 1 master vector, 2 parsing and 3 merging (reported by TermList), 4 indexing, 5 character tree.
 */
public class JavaInverter implements ItemHandler, IndexFileNames {
    /** Document paths, one DocPath record per vector; TermList postings point into it. */
    private static final String PATH_FILE = "index.pth";
    /** The url of each vector, in build order, before writeValidList sorts it into VALID_LIST. */
    private static final String URL_LIST = "index.url";
    /** The sorted urls that the valid tree, by which deletions find a document, is built from. */
    private static final String VALID_LIST = "valid.lst";
    /** The term lines "term" documents offset that index.ct is built from. */
    private static final String TERM_LIST = "index.lst";
    /** The stop-word tree's stem, built from the database's StopWord.lst. */
    private static final String STOP_WORDS = "StopWord";

    private boolean fieldStatus;
    private boolean update;
    private volatile boolean stopped;

    /**
     * @param fieldStatus the database's field status: documents are read with its Fields.lst
     * @param build true for an update inversion, which inverts the documents of the last
     * inversion (index.fl) with the ones FileList.lst adds, less those index.del takes out; a
     * whole new list (FileList.fst) replaces index.fl
     */
    public JavaInverter(boolean fieldStatus, boolean build) {
        this.fieldStatus = fieldStatus;
        this.update = build;
    }

    /**
     * Inverts the database in dir, which ends in '/'.
     */
    public void handle(ProgressCallback progress, String dir) throws Exception {
        DocumentListReader documents = new DocumentListReader(update ? updateList(dir) : dir + FILE_LIST_LST);
        // The url lists are written over without being cut, so lines left by an earlier run would
        // come back.
        new File(dir + URL_LIST).delete();
        new File(dir + VALID_LIST).delete();
        MasterVectorBuilder master = new MasterVectorBuilder(dir + PATH_FILE, dir + URL_LIST, documents.getCount());
        boolean stopWords = new File(dir + STOP_WORDS + ".lst").exists();
        if (stopWords)
            buildTree(dir + STOP_WORDS, dir + STOP_WORDS + ".lst", 1, new NoOpProgressListener());
        PathAnalyzer analyzer = new PathAnalyzer(dir, dir + STOP_WORDS, progress, stopWords);
        FieldMap fields = fieldStatus ? new FieldMap(dir + "Fields.lst") : null;
        int documentCount;
        try {
            documentCount = master.build(documents, 1, progress, 1, fields, analyzer);
            checkStopped();
        } catch (Exception e) {
            master.closeData();
            throw e;
        } finally {
            documents.close();
        }
        master.finish(dir + "index");
        master.writeValidList(dir + URL_LIST, dir + VALID_LIST, dir);
        checkStopped();
        int termCount = analyzer.buildIndex(dir + "WordList.dat");

        VectorBuilder vectors = new VectorBuilder(dir + PATH_FILE, dir + "WordList.dat", dir + "index");
        vectors.openIndex(dir + "index.idx");
        PrintStream terms = new PrintStream(dir + TERM_LIST);
        try {
            for (int n = 1; vectors.readNextTerm(); n++) {
                checkStopped();
                int offset = vectors.getIndexPosition();
                vectors.build();
                vectors.walk(0);
                vectors.reset();
                terms.println("\"" + vectors.getTerm() + "\" " + vectors.getDocumentCount() + " " + offset);
                progress.update(4, n * 100 / termCount);
            }
        } finally {
            terms.close();
            vectors.close();
        }
        buildTree(dir + "index", dir + TERM_LIST, termCount, progress);
    }

    /**
     * Writes the document list of an update to index.fl and returns its path.
     */
    private String updateList(String dir) throws IOException {
        File kept = new File(dir + INDEX_FL);
        File whole = new File(dir + FILE_LIST_FST);
        if (whole.exists()) {
            kept.delete();
            whole.renameTo(kept);
            return kept.getPath();
        }
        Vector removed = new Vector();
        Vector lines = new Vector();
        readLines(dir + INDEX_DEL, removed);
        readLines(kept.getPath(), lines);
        for (int i = lines.size() - 1; i >= 0; i--) {
            Vector fields = Tokenizer.tokenize((String)lines.elementAt(i));
            if (fields == null || fields.isEmpty() || removed.contains(fields.elementAt(0)))
                lines.removeElementAt(i);
        }
        readLines(dir + FILE_LIST_LST, lines);
        PrintStream out = new PrintStream(kept);
        for (int i = 0; i < lines.size(); i++)
            out.println(lines.elementAt(i));
        out.close();
        return kept.getPath();
    }

    private static void readLines(String path, Vector lines) throws IOException {
        if (!new File(path).exists())
            return;
        BufferedReader in = new BufferedReader(new FileReader(path));
        try {
            for (String line; (line = in.readLine()) != null; )
                lines.addElement(line);
        } finally {
            in.close();
        }
    }

    /**
     * Stops the inversion under way at its next step.
     */
    public void end() {
        stopped = true;
    }

    private void checkStopped() throws IOException {
        if (stopped)
            throw new IOException("Inversion stopped");
    }

    private void buildTree(String stem, String list, int count, ProgressCallback progress) throws Exception {
        TermFileReader reader = new TermFileReader(list, true);
        try {
            new CharTreeBuilder(stem, list, reader, 5, count, progress).build((short)1);
        } finally {
            reader.close();
        }
    }
}
