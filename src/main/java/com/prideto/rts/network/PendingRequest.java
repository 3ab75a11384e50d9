/*
 * Records a named request and adds itself to its connection's pending list on construction.
 */
package com.prideto.rts.network;

public strictfp class PendingRequest
{
    final NetConnection owner;
    String name;
    long sentAt;

    public PendingRequest(NetConnection owner, String name)
    {
        this.owner = owner;
        this.name = name;

        owner.pendingRequests.add(this);
    }
}
