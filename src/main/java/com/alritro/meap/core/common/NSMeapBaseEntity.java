/*
 * Empty base type; subclasses become Serializable and share this fixed version id.
 */
package com.alritro.meap.core.common;

import java.io.Serializable;

public class NSMeapBaseEntity implements Serializable {

	private static final long serialVersionUID = -7995717179024306707L;

}
