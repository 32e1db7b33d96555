/*
 * Describes a resource by id, name, url and size.
 */
package com.teldatec.userdata;

public final class ResourceDescriptor {
    public int id;
    public String url;
    public int size;
    public String name;
}
