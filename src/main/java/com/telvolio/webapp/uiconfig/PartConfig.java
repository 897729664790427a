/*
 * Holds the PartItem entries that PartConfigParser builds, one per configItem element, in document
 * order.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

public class PartConfig {

    public List<PartItem> items;

    public PartConfig() {
        items = new ArrayList<>();
    }

    public List<PartItem> getItems() {
        return this.items;
    }

}
