package com.elravo.adn.huichuan.view.feed;

/**
 * A loaded HC feed ad.
 */
public interface FeedAd {
}
