/* Stand-in for the bug-tracking server: its start. Loads the module (constructs selroria.fts.ActivateFts)
   as the server does, then serves pages on 127.0.0.1, port fts.port
   (default 8080), with its data in the folder fts.data (default "data"). */
package com.other;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class Server
{
    public static void main(String[] args) throws Exception
    {
        new selroria.fts.ActivateFts();
        int port = Integer.parseInt(System.getProperty("fts.port", "8080"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> HttpHandler.getInstance().handle(ex));
        server.start();
        ExceptionHandler.addMessage("Serving on http://127.0.0.1:" + port + "/");
    }
}
