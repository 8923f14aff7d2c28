/*
 * Holds one entry of the device tree together with its links. A node is built from its id and
 * parent id, then joined to the tree with setParent(), which records the parent and appends the
 * node to the parent's child list in one step. Depth is not stored: it is worked out from the
 * parent chain on each call, so it matches the current links.
 */
package com.symetia.treeview.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the device tree: a group, or a vehicle with its channel count, last position, online
 * and alarm state.
 */
public class Node {
    private String id;
    /**
     * Kept as given; setParent() does not compare it with the actual parent's id.
     */
    private String pId;
    private String name;
    private boolean isGroup;
    private int channelCount;
    private double lat;
    private double lng;
    private boolean isOnline;
    private boolean isAlarm;
    private boolean isExpand;
    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public Node(String id, String pId, String name, boolean isGroup) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.isGroup = isGroup;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setVehicleInfo(int channelCount, double lat, double lng) {
        this.channelCount = channelCount;
        this.lat = lat;
        this.lng = lng;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isAlarm() {
        return isAlarm;
    }

    public void setAlarm(boolean isAlarm) {
        this.isAlarm = isAlarm;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public Node getParent() {
        return parent;
    }

    /**
     * Links this node under parent.
     */
    public void setParent(Node parent) {
        this.parent = parent;
        // Each call appends this node, so a repeated call lists it twice in the children; a null
        // parent throws NullPointerException.
        parent.children.add(this);
    }

    public List<Node> getChildren() {
        // Returns the live list, so changes made by the caller change the tree.
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * Depth in the tree: 0 for a root.
     */
    public int getLevel() {
        // Recursive, one call per level: a node three links below its root returns 3.
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
