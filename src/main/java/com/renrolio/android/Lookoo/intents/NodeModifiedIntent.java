/*
 * Packs a node change into an intent and reads it back. The constructor sets the action and stores
 * three extras under private keys: the node id, the node type as its integer code, and who
 * modified it as one char. The static getters first require the intent's action to equal ACTION,
 * throwing IllegalArgumentException otherwise, then decode each extra. A null type is stored as
 * Undefined, and a modifier other than Client or Server is read back as null.
 */
package com.renrolio.android.Lookoo.intents;

import android.content.Intent;

import unnamed.MessageType;
import unnamed.NodeFiler.NodeLocation;

public class NodeModifiedIntent extends Intent
{
    public static final String ACTION = NodeModifiedIntent.class.getName() + "ACTION";
    private static final String DATA_NODEID = NodeModifiedIntent.class.getName() + "DATA_NODEID";
    private static final String DATA_NODETYPE = NodeModifiedIntent.class.getName() + "DATA_NODETYPE";
    private static final String DATA_MODBY = NodeModifiedIntent.class.getName() + "DATA_MODBY";

    // Konstruktor 
    public NodeModifiedIntent(final String nodeId, final MessageType nodeType, final NodeLocation modifiedBy)
    {
        super(ACTION);
        putExtra(DATA_NODEID, nodeId);
        // A null nodeType is written as MessageType.Undefined's code, so getNodeType never sees a
        // missing code from this constructor.
        putExtra(DATA_NODETYPE, (nodeType == null ? MessageType.Undefined : nodeType).getCode());
        // The modifier is encoded as 'c' for Client, 's' for Server and ' ' for anything else,
        // including null; getModifiedBy reverses this mapping.
        putExtra(DATA_MODBY, (char) (modifiedBy == NodeLocation.Client ? 'c' : (modifiedBy == NodeLocation.Server
                ? 's'
                : ' ')));
    }

    // Statische Methode um die Node-Id aus einem Intent zu lesen
    public static String getNodeId(final Intent intent)
    {
        if (!intent.getAction().equals(ACTION)) throw new IllegalArgumentException("Intent should be "
                + NodeModifiedIntent.class.getName() + " and not " + intent.getClass().getName());
        return intent.getStringExtra(DATA_NODEID);
    }

    public static MessageType getNodeType(final Intent intent)
    {
        if (!intent.getAction().equals(ACTION)) throw new IllegalArgumentException("Intent should be "
                + NodeModifiedIntent.class.getName() + " and not " + intent.getClass().getName());
        // The code is mapped back through MessageType.fromCode; if the extra is absent,
        // Undefined's code is used as the default.
        return MessageType.fromCode(intent.getIntExtra(DATA_NODETYPE, MessageType.Undefined.getCode()));
    }

    public static NodeLocation getModifiedBy(final Intent intent)
    {
        if (!intent.getAction().equals(ACTION)) throw new IllegalArgumentException("Intent should be "
                + NodeModifiedIntent.class.getName() + " and not " + intent.getClass().getName());
        // A missing extra defaults to ' ', which, like any char other than 'c' or 's', yields
        // null; for example 's' gives NodeLocation.Server.
        final char val = intent.getCharExtra(DATA_MODBY, ' ');
        return (val == 'c' ? NodeLocation.Client : (val == 's' ? NodeLocation.Server : null));
    }
}
