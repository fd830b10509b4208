/*
 * Holds two address arrays, links and default links, and hands out their concatenation with links
 * first. Both arrays are stored as the references given and are replaced only by non-empty arrays.
 */
package com.netease.lava.nertc.utillity.nos.core;

import java.io.Serializable;

final class NosServerData implements Serializable {

    private String[] links;
    private String[] defLinks;

    NosServerData(String[] links, String[] defLinks) {
        this.links = links;
        this.defLinks = defLinks;
    }

    /**
     * A null or empty argument keeps the current array, so an update can never clear it.
     */
    void updateLinks(String[] links) {
        if (links == null || links.length == 0) {
            return;
        }
        this.links = links;
    }

    void updateDefLinks(String[] defLinks) {
        if (defLinks == null || defLinks.length == 0) {
            return;
        }
        this.defLinks = defLinks;
    }

    /**
     * For links {a,b} and defLinks {c} this returns {a,b,c}; when both are null it returns an
     * empty array rather than null.
     */
    String[] getAvailableLinkAddresses() {
        int totalSize = (links == null ? 0 : links.length) + (defLinks == null ? 0 : defLinks.length);
        int index = 0;
        String[] res = new String[totalSize];
        if (links != null) {
            for (String l : links) {
                res[index++] = l;
            }
        }

        if (defLinks != null) {
            for (String l : defLinks) {
                res[index++] = l;
            }
        }
        return res;
    }

    int getDefLinkCount() {
        return defLinks != null ? defLinks.length : 0;
    }

    int getLinkCount() {
        return links != null ? links.length : 0;
    }
}
