package com.garlano.mytuner.dataprovider.db.objects;

import java.io.Serializable;

/**
 * An item that can be passed to another screen as a navigation argument.
 */
public interface NavigationEntityItem extends Serializable {
}
