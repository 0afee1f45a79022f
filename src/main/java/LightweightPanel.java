/*
 * A plain Container used as a panel, optionally given a layout manager at construction.
 */
import java.awt.Container;
import java.awt.LayoutManager;

public class LightweightPanel extends Container {
    LightweightPanel() {}
    LightweightPanel(LayoutManager layoutManager) {
        setLayout(layoutManager);
    }
}
