package itm.nr.admin;

import itm.nr.util.$20;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class ShowCatalogCommand extends $116
  implements $243, $20 {
    public ShowCatalogCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void $830($210 request) {
        $53 = request;
        Vector args = $53.$702();
        String name;
        try {
            name = (String)
              args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            $76("1 Syntax Error");
            $74();
            return;
        }
        // OK is sent before the name is resolved, so an unknown catalog still answers OK, with an
        // empty listing.
        $76("0 OK");
        // Use the resolved name when it refers to a known catalog
        try {
            // If anything here throws, the name is kept as given.
            String fullPath =
              itm.nr.catalog.$7.
              $42(name);
            itm.nr.catalog.$7.
              $45(fullPath);
            name = fullPath;
        } catch (Exception e) { }
        try {
            // Each entry is sent as one line. Lookup and I/O failures end the listing without an
            // error code.
            Vector contents =
              itm.nr.catalog.$7.
              $24(name);
            for (int i = 0;
              i < contents.size(); i++)
                $73((String)
                  contents.elementAt(i));
        } catch (ItemNotFoundException e) {
            // do nothing!
        } catch (IOException e) {
            // do nothing!
        }
        $74();
    }
}
