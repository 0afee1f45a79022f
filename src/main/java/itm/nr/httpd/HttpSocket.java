/*
 * Declares a Socket subclass that adds no fields or methods of its own.
 */
package itm.nr.httpd;

import java.net.Socket;

public class HttpSocket extends Socket{
}
