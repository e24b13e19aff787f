package com.elravo.sdk.business.cache;

import java.util.ArrayList;

/**
 * The cache entities an ADN keeps for one ad.
 */
public class AdEntityList<T> extends ArrayList<AdEntity<T>> {
}
