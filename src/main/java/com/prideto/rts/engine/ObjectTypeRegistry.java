/*
 * Builds a fixed graph of type nodes keyed by byte, creating each node once through getType and
 * linking nodes with addChild. typeList is the only store, and getType returns the same node for a
 * repeated key, so the fields and later lookups share instances. The constructor first fetches the
 * named types and then wires their children.
 */
package com.prideto.rts.engine;

import java.util.ArrayList;
import java.util.Iterator;

public strictfp class ObjectTypeRegistry
{
  ArrayList typeList;
  public Node2 airType;
  public Node2 baseType;
  public Node2 bridgeType;
  public Node2 bunkerType;
  public Node2 fieldType;
  public Node2 groundType;
  public Node2 hqType;
  public Node2 mineType;
  public Node2 navalType;
  public Node2 roadType;
  public Node2 shieldType;
  public Node2 turretType;
  public Node2 wallType;

  public ObjectTypeRegistry()
  {
    this.typeList = new ArrayList();
    this.baseType = getType((byte)1);
    this.groundType = getType((byte)2);
    this.airType = getType((byte)3);
    this.navalType = getType((byte)4);

    this.fieldType = getType((byte)10);
    this.roadType = getType((byte)11);
    this.bridgeType = getType((byte)13);
    this.wallType = getType((byte)21);

    this.shieldType = getType((byte)35);
    this.mineType = getType((byte)40);
    this.turretType = getType((byte)45);
    this.hqType = getType((byte)52);
    this.bunkerType = getType((byte)60);

    // Base and bunker receive identical child lists, and each includes itself as a child.
    Node2 node = this.baseType;
    node.addChild(node);
    node.addChild(this.airType);
    node.addChild(this.navalType);
    node.addChild(this.fieldType);
    node.addChild(this.roadType);
    node.addChild(this.bridgeType);
    node.addChild(this.wallType);
    // The hq type is turret's only child.
    this.turretType.addChild(this.hqType);
    node = this.bunkerType;
    node.addChild(node);
    node.addChild(this.airType);
    node.addChild(this.navalType);
    node.addChild(this.fieldType);
    node.addChild(this.roadType);
    node.addChild(this.bridgeType);
    node.addChild(this.wallType);
    // Key 10 is already registered, so this reuses fieldType. The same holds for keys 11, 3, 4, 13
    // and 21 below, which return roadType, airType, navalType, bridgeType and wallType.
    node = getType((byte)10);
    node.addChild(this.airType);
    node.addChild(this.navalType);
    node.addChild(this.fieldType);
    node.addChild(this.bridgeType);
    node.addChild(this.mineType);
    node = getType((byte)11);
    node.addChild(this.airType);
    node.addChild(this.fieldType);
    node.addChild(this.bridgeType);
    node.addChild(this.mineType);
    node = getType((byte)3);
    node.addChild(this.airType);
    node.addChild(this.navalType);
    node.addChild(this.fieldType);
    node.addChild(this.bridgeType);
    node = getType((byte)4);
    node.addChild(this.airType);
    node.addChild(this.navalType);
    node.addChild(this.fieldType);
    node.addChild(this.bridgeType);
    node = getType((byte)13);
    node.addChild(this.airType);
    node.addChild(this.navalType);
    node.addChild(this.fieldType);
    node.addChild(this.bridgeType);
    node = getType((byte)21);
    node.addChild(this.airType);
    node.addChild(this.navalType);
    node.addChild(this.fieldType);
    node.addChild(this.bridgeType);
    // Shield gets only field and bridge as children. Ground, mine and hq are never given children
    // here.
    node = this.shieldType;
    node.addChild(this.fieldType);
    node.addChild(this.bridgeType);
  }

  // Returns the type registered under the key, creating it on first use.
  public Node2 getType(byte key)
  {
    // A linear scan over typeList, so a duplicate key never creates a second node.
    Iterator iterator = this.typeList.iterator();
    while (iterator.hasNext())
    {
      Node2 existing = (Node2)iterator.next();
      if (existing.key == key)
        return existing;
    }
    // A missing key gets a new node, which is appended so later calls find it.
    Node2 created = new Node2();
    created.key = key;
    this.typeList.add(created);
    return created;
  }
}
