package com.elravo.adn.huichuan;

/**
 * Loads HC ads; its listener hears the result of one load.
 */
public class HcAdLoader {

    /**
     * Generic so each ad format can deliver its own loaded type.
     */
    public interface Listener<T> {

        void onAdLoaded(T ads);

        void onError(int code, String msg);
    }
}
