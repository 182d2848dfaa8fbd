/*
 * Stand-in for com.g1.doc1.archive.RenderClientPool (the client of a commercial statement-archive
 * server, served by no registry): hands out RenderClients over the local archive folder (see
 * RenderClient); the server address, credentials and pool sizes are kept but reach no server.
 */
package com.g1.doc1.archive;

import java.net.InetAddress;
import java.util.LinkedList;

public class RenderClientPool {
    private final LinkedList<RenderClient> idle = new LinkedList<RenderClient>();

    public RenderClientPool(InetAddress host, int port, Object credentials, int minClients, int maxClients,
            int timeout) {
        initialize(host, port, credentials, minClients, maxClients, timeout);
    }

    /** Drops the idle clients, so the next ones read the archive folder afresh. */
    public synchronized void initialize(InetAddress host, int port, Object credentials, int minClients,
            int maxClients, int timeout) {
        idle.clear();
    }

    public synchronized RenderClient getNextAvailableClient() {
        return idle.isEmpty() ? new RenderClient() : idle.removeFirst();
    }

    public synchronized void release(RenderClient client) {
        if (client != null)
            idle.addLast(client);
    }
}
