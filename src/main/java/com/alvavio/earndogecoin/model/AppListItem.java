/*
 * Holds one app entry as seven strings that are set once in the constructor and only read back
 * through getters. Being Serializable lets an instance be passed whole between components.
 */
package com.alvavio.earndogecoin.model;

import java.io.Serializable;

public class AppListItem implements Serializable {
    private String title, photo, link, limit, price, package_name, id;

    /**
     * Arguments are stored in the order given, with no checks, so any field may be null; limit and
     * price stay unparsed strings.
     */
    public AppListItem(String title, String photo, String link, String limit, String price, String package_name,String id) {
        this.title = title;
        this.photo = photo;
        this.link = link;
        this.limit = limit;
        this.price = price;
        this.package_name = package_name;
        this.id=id;
    }

    public String getId(){
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoto() {
        return photo;
    }

    public String getLink() {
        return link;
    }

    public String getLimit() {
        return limit;
    }

    public String getPrice() {
        return price;
    }

    public String getPackage_name() {
        return package_name;
    }
}
