/*
 * Mutable holder of a scan index starting at -1, a count and a done flag.
 */
package itm.nr.pdf;

class ScanState
{
    int index = -1;
    int count;
    boolean done = false;
}
